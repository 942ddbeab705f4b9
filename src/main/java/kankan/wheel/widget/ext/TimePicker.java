/*
 * Shows a 24-hour time as two wheels, hours 0 to 23 and cyclic minutes 0 to 59, inflated from a
 * layout. A Calendar holds the chosen time. Each wheel's change listener writes its index into
 * that calendar and reports the calendar's hour and minute to a single OnTimeChangedListener. On
 * every measure pass the wheels are re-selected from the calendar, so after layout the calendar
 * decides what is shown. The setCurrentHour and setCurrentMinute path moves a wheel directly and
 * reports the wheel positions instead.
 */
package kankan.wheel.widget.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import java.util.Calendar;

import kankan.wheel.R;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimePicker extends LinearLayout {
	
	private int visibleItems = 5;

	private WheelView hours;
	private WheelView mins;

	/**
	 * Starts at the current time from Calendar.getInstance(); only its hour and minute fields are
	 * read or written here.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * The wheel listeners call this without a null check; init installs a no-op, so it stays
	 * non-null unless a caller passes null to setOnTimeChangedListener.
	 */
	private OnTimeChangedListener mOnTimeChangedListener;
	private boolean is24HourView = true;
	
	// Listeners
	private OnWheelChangedListener onHoursChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView hours, int oldValue, int newValue) {
			// The hour adapter starts at 0, so the index equals the hour: index 14 stores 14.
			calendar.set(Calendar.HOUR_OF_DAY, newValue);
			mOnTimeChangedListener.onTimeChanged(TimePicker.this,
					getHourOfDay(), getMinute());
		}
	};

	private OnWheelChangedListener onMinsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView mins, int oldValue, int newValue) {
			calendar.set(Calendar.MINUTE, newValue);
			mOnTimeChangedListener.onTimeChanged(TimePicker.this,
					getHourOfDay(), getMinute());
		}
	};
	
	public TimePicker(Context context) {
		super(context);
		init(context);
	}
	
	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setOnTimeChangedListener(OnTimeChangedListener onChangeListener) {
		mOnTimeChangedListener = onChangeListener;
	}	
	

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before findViewById, because the hour and minute wheels come from the layout
		// attached to this view.
		inflater.inflate(R.layout.time_picker, this, true);
		hours = (WheelView) findViewById(R.id.hour);
		mins = (WheelView) findViewById(R.id.minute);
				
		hours.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
		hours.setVisibleItems(visibleItems);
		hours.addChangingListener(onHoursChangedListener);

		mins.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
		mins.setVisibleItems(visibleItems);
		// Cyclic lets the minute wheel scroll past 59 back to 00.
		mins.setCyclic(true);
		mins.addChangingListener(onMinsChangedListener);
		
		// The default listener lets the wheel listeners call back unconditionally before any
		// caller registers one.
		OnTimeChangedListener no_op_listener =new OnTimeChangedListener(){
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {			
			}			
		};
		setOnTimeChangedListener(no_op_listener);
	}
	
	
	public void setHourOfDay(int hour) {
		hours.setCurrentItem(hour);
	}
	
	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);					
	}	
	
	public void setMinute(int minute) {
		mins.setCurrentItem(minute);
	}
	
	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}	
	

	/**
     * Set the currently displayed hour in 24 hour mode, in the range of 0-23.
     * 
     * @param currentHour The current hour.
     */
    public void setCurrentHour(Integer currentHour) {
        if (currentHour == getCurrentHour()) {
            return;
        }
        setHourOfDay(currentHour);
        onTimeChanged();
    }

    /**
     * @return The current hour in the range (0-23).
     */
    public Integer getCurrentHour() {
        // The wheel index is the hour itself, because the adapter starts at 0.
        return hours.getCurrentItem();
    }
    
    /**
     * Set the currently displayed minute.
     * 
     * @param currentMinute The current minute.
     */
    public void setCurrentMinute(Integer currentMinute) {
        if (currentMinute == getCurrentMinute()) {
            return;
        }
        setMinute(currentMinute);
        onTimeChanged();
    }

    /**
     * @return The current minute.
     */
    public Integer getCurrentMinute() {
        return mins.getCurrentItem();
    }
    
    /**
     * The argument is ignored; the view always uses 24 hour mode.
     * 
     * @param is24HourView Ignored.
     */
    public void setIs24HourView(boolean is24HourView) {
    	//hack: always set to true
    	this.is24HourView = true;
    }
       
    /**
     * @return true if this is in 24 hour view else false.
     */
    public boolean is24HourView() {
        return is24HourView;
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Re-selects the wheel items from the calendar after each measure; a calendar at 09:05
		// selects hour item 9 and minute item 5.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setHourOfDay(getHourOfDay());
		setMinute(getMinute());
	}
	
    private void onTimeChanged() {
        // Sends a selection event, then reports the wheel positions rather than the calendar
        // fields.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(),
                    getCurrentMinute());
        }
    }

	public interface OnTimeChangedListener {

		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}
}
