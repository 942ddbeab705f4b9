// Stand-in for the android-wheel library's WheelViewAdapter (not served by any Maven registry).
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views a WheelView shows.
 */
public interface WheelViewAdapter {
	/**
	 * Lacks the library's getEmptyItem and data-set observer methods.
	 */
	int getItemsCount();

	/**
	 * Returns the view for the item at index; convertView is an earlier item view that may be
	 * reused, or null.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
