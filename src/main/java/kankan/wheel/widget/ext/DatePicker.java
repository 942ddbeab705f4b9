package kankan.wheel.widget.ext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The year, month and day wheel picker that DatePickerDialog holds; the wheels themselves are
 * DatePicker1's.
 */
public class DatePicker extends DatePicker1 {

	/**
	 * Both constructors only pass through; all behaviour comes from DatePicker1.
	 */
	public DatePicker(Context context) {
		super(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
