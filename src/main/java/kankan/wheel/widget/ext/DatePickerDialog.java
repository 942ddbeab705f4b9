package kankan.wheel.widget.ext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import kankan.wheel.R;

/**
 * Dialog holding the wheel DatePicker with Set and Cancel; Set hands the picked date to the
 * listener with the month starting from zero, as Calendar counts it.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		DatePicker1.OnDateChangedListener {

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	/**
	 * The callback used to indicate the user is done filling in the date.
	 */
	public interface OnDateSetListener {

		/**
		 * @param monthOfYear
		 *            The month that was set (0-11).
		 */
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * @param monthOfYear
	 *            The initial month, starting from zero.
	 */
	public DatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context);
		mCallBack = callBack;

		setIcon(R.drawable.ic_dialog_time);
		setButton(BUTTON_POSITIVE, "Set", this);
		// The cast picks the listener overload over setButton(int, CharSequence, Message). A null
		// listener means Cancel only dismisses the dialog.
		setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);

		View view = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
		setView(view);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
		mDatePicker.init(year, monthOfYear, dayOfMonth, this);
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
		// Set here so the title shows the starting date before any wheel moves.
		updateTitle();
	}

	public void onClick(DialogInterface dialog, int which) {
		// With no listener, Set only closes the dialog.
		if (mCallBack != null) {
			// getMonth gives 1-12.
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
					mDatePicker.getMonth() - 1, mDatePicker.getDayOfMonth());
		}
	}

	public void onDateChanged(DatePicker1 view, int year, int monthOfYear, int dayOfMonth) {
		updateTitle();
	}

	/**
	 * Title such as "Sat, 12/12/2026" (month/day/year).
	 */
	private void updateTitle() {
		// The month is shown as getMonth gives it (1-12), without the -1 applied for the listener.
		setTitle(DatePicker1.getDayOfWeek(mDatePicker.getDayOfWeek()) + ", "
				+ mDatePicker.getMonth() + "/" + mDatePicker.getDayOfMonth() + "/"
				+ mDatePicker.getYear());
	}
}
