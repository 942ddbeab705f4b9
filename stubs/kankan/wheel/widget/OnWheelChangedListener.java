// Stand-in for the android-wheel library's OnWheelChangedListener (not served by any Maven registry).
package kankan.wheel.widget;

/**
 * Told whenever the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
