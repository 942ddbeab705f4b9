package kankan.wheel.widget.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Horizontal row of three wheels (year, month, day) backed by one Calendar; wheel index and
 * calendar value differ by a fixed offset per wheel.
 */
public class DatePicker1 extends LinearLayout {

	private int visibleItems = 5;

	private WheelView years;
	private WheelView months;
	private WheelView days;

	private Calendar calendar = Calendar.getInstance();

	private OnDateChangedListener mOnDateChangedListener;

	// Listeners
	private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Wheel index 0 is year 2012, so index 3 stores 2015; the adapter covers 2012 to ten years
			// past the current year. Feb 29 turned to a non-leap year gives Feb 28.
			setKeepingDay(wheel.getContext(), Calendar.YEAR, newValue + 2012);
			// No listener is called if none was given via init or setOnDateChangedListener.
			if (mOnDateChangedListener != null)
				mOnDateChangedListener.onDateChanged(DatePicker1.this,
						getYear(), getMonth(), getDayOfMonth());
			// Re-syncs the month and day wheels with the calendar.
			setMonth(getMonth());
			setDay(getDayOfMonth());
		}
	};

	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Wheel index equals the zero-based Calendar month: index 0 is January. Jan 31 turned
			// to February gives Feb 28.
			setKeepingDay(wheel.getContext(), Calendar.MONTH, newValue + 1 -1);
			if (mOnDateChangedListener != null)
				mOnDateChangedListener.onDateChanged(DatePicker1.this,
						getYear(), getMonth(), getDayOfMonth());
			setMonth(getMonth());
			setDay(getDayOfMonth());
		}
	};

	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Wheel index 0 is day 1, so index 14 stores the 15th.
			calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
			if (mOnDateChangedListener != null)
				mOnDateChangedListener.onDateChanged(DatePicker1.this,
						getYear(), getMonth(), getDayOfMonth());
			// Rebuilds the day range for the current month, e.g. 28 or 29 for February, 31 for
			// July.
			days.setViewAdapter(new NumericWheelAdapter(wheel.getContext(), 1,
					calendar.getActualMaximum(Calendar.DATE), "%02d"));
		}
	};

	
	/**
	 * Sets the year or month. A day past the new month's end is kept at its last day, so the month
	 * does not roll over, and the day wheel is sized to the new month.
	 */
	private void setKeepingDay(Context context, int field, int value) {
		int day = getDayOfMonth();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(field, value);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
		days.setViewAdapter(new NumericWheelAdapter(context, 1,
				calendar.getActualMaximum(Calendar.DATE), "%02d"));
	}

	public DatePicker1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setOnDateChangedListener(OnDateChangedListener onChangeListener) {
		this.mOnDateChangedListener = onChangeListener;
	}	

	public DatePicker1(Context context) {
		this(context, null);
	}
	
	private void init(Context context) {
		years = new WheelView(context);
		// Widths and margins are raw pixels, not density-scaled.
		LinearLayout.LayoutParams lparams_year =new LinearLayout.LayoutParams(80, LayoutParams.WRAP_CONTENT);
		lparams_year.setMargins(0, 0, 16, 0);
		years.setLayoutParams(lparams_year);
		
		years.setViewAdapter(new NumericWheelAdapter(context, 2012, calendar.get(Calendar.YEAR) + 10));
		years.setVisibleItems(visibleItems);
		years.addChangingListener(onYearsChangedListener);
		addView(years);

		months = new WheelView(context);
		LinearLayout.LayoutParams lparams_month =new LinearLayout.LayoutParams(60, LayoutParams.WRAP_CONTENT);
		lparams_month.setMargins(0, 0, 16, 0);
		months.setLayoutParams(lparams_month);
		months.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
		months.setVisibleItems(visibleItems);
		months.addChangingListener(onMonthsChangedListener);
		addView(months);
		
		days = new WheelView(context);
		days.setLayoutParams(new LinearLayout.LayoutParams(60, LayoutParams.WRAP_CONTENT));
		// Day range is sized from the month current at construction; it is rebuilt whenever a
		// wheel moves.
		int maxday_of_month = calendar.getActualMaximum(Calendar.DATE);

		days.setViewAdapter(new NumericWheelAdapter(context, 1, maxday_of_month, "%02d"));
		days.setVisibleItems(visibleItems);
		days.addChangingListener(onDaysChangedListener);
		addView(days);
	}
	
	
	/**
	 * Initialize
	 * 
	 * @param year
	 *            year
	 * @param monthOfYear
	 *            month
	 * @param dayOfMonth
	 *            day
	 * @param onDateChangedListener
	 *            onDateChangedListener
	 */
	public void init(int year, int monthOfYear, int dayOfMonth,
			OnDateChangedListener onDateChangedListener) {
		// monthOfYear here is zero-based as Calendar expects, unlike getMonth which returns 1 to
		// 12.
		this.calendar.set(year, monthOfYear, dayOfMonth);
		this.mOnDateChangedListener = onDateChangedListener;
	}

	/**
	 * Update the current date.
	 * 
	 * @param year
	 *            The year.
	 * @param month
	 *            The month which is <strong>starting from zero</strong>.
	 * @param dayOfMonth
	 *            The day of the month.
	 */
	public void updateDate(int year, int month, int dayOfMonth) {
		// month is zero-based here; setMonth below then takes the one-based value from getMonth.
		this.calendar.set(year, month, dayOfMonth);
		setYear(year);
		setMonth(getMonth());
		setDay(getDayOfMonth());
	}
	
	public void setYear(int year){
		// Years outside the adapter's range give an index outside it.
		years.setCurrentItem(year - 2012);
	}
	
	public int getYear(){
		return calendar.get(Calendar.YEAR);
	}
	
	public void setMonth(int month){
		// Takes a one-based month: 1 selects index 0.
		months.setCurrentItem(month - 1);
	}
	
	public int getMonth(){
		// Returns 1 to 12, matching the month wheel labels.
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	public void setDay(int day) {
		days.setCurrentItem(day - 1);		
	}	
	
	/**
	 * Get day of month (between 1 and 31)
	 * 
	 * @return day of month (between 1 and 31)
	 */
	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Maps Calendar.SUNDAY to SATURDAY to short names; any other value returns null.
	 */
	public static String getDayOfWeek(int day_of_week) {
		String result = null;
		switch(day_of_week) {
			case Calendar.SUNDAY:
				result = "Sun";
				break;
			case Calendar.MONDAY:
				result = "Mon";
				break;
			case Calendar.TUESDAY:
				result = "Tue";
				break;
			case Calendar.WEDNESDAY:
				result = "Wed";
				break;
			case Calendar.THURSDAY:
				result = "Thu";
				break;
			case Calendar.FRIDAY:
				result = "Fri";
				break;
			case Calendar.SATURDAY:
				result = "Sat";
				break;
		}
		
		return result;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Pushes the calendar into the wheels on each measure, so the wheels show dates set before
		// layout.
		setYear(getYear());
		setMonth(getMonth());
		setDay(getDayOfMonth());
	}	
	
	/**
	 * The callback used to indicate the user changes the date.
	 */
	public interface OnDateChangedListener {

		/**
		 * Called upon a date change.
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (1-12).
		 * @param dayOfMonth
		 *            The day of the month that was set.
		 */
		void onDateChanged(DatePicker1 view, int year, int monthOfYear,
				int dayOfMonth);
	}


}
