// Stand-in for the android-wheel library's AbstractWheelTextAdapter (not served by any Maven
// registry).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are inflated from a layout (or are plain TextViews) and carry the
 * text of getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning "make a plain TextView in code". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	/** No resource: no item layout, or no text view inside the item layout. */
	protected static final int NO_RESOURCE = 0;

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		// Text that does not fit is cut off here; the library's adapter ends it with an ellipsis.
		view.setLines(1);
	}

	private TextView getTextView(View view, int textResource) {
		if (view == null) {
			return null;
		}
		if (textResource == NO_RESOURCE) {
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(textResource);
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}
}
