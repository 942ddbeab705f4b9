// Stand-in for the android-wheel library's NumericWheelAdapter (not served by any Maven registry).
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Items are the numbers minValue to maxValue, written with format when one is given (e.g.
 * "%02d").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
