package kankan.wheel.widget.ext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import kankan.wheel.R;

/**
 * Dialog holding the wheel TimePicker with Set and Cancel; Set hands the picked 24-hour hour and
 * minute to the listener.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		TimePicker.OnTimeChangedListener {

	private final TimePicker mTimePicker;
	private final OnTimeSetListener mCallback;

	/**
	 * The callback used to indicate the user is done filling in the time.
	 */
	public interface OnTimeSetListener {

		/**
		 * @param hourOfDay
		 *            The hour that was set (0-23).
		 */
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	public TimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context);
		mCallback = callBack;

		setIcon(R.drawable.ic_dialog_time);
		setButton(BUTTON_POSITIVE, "Set", this);
		// The cast picks the listener overload over setButton(int, CharSequence, Message). A null
		// listener means Cancel only dismisses the dialog.
		setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);

		View view = LayoutInflater.from(context).inflate(R.layout.time_picker_dialog, null);
		setView(view);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(is24HourView);
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
		mTimePicker.setOnTimeChangedListener(this);
		// The title is filled from the picker's own values, so it matches what the wheels show.
		updateTitle(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
	}

	public void onClick(DialogInterface dialog, int which) {
		// With no listener, Set only closes the dialog.
		if (mCallback != null) {
			mTimePicker.clearFocus();
			mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
					mTimePicker.getCurrentMinute());
		}
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateTitle(hourOfDay, minute);
	}

	private void updateTitle(int hourOfDay, int minute) {
		// Always zero-padded 24-hour, even when the wheels show 12-hour: hour 7, minute 5 gives
		// "07:05".
		setTitle(String.format("%02d:%02d", hourOfDay, minute));
	}
}
