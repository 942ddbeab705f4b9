/*
 * Edits one medication reminder: extras from the launching Intent fill the fields, and a
 * reminderid of 0 means a new reminder while any other value means an existing one. Start, end and
 * refill dates and up to six daily taking times are chosen through picker dialogs, and each view's
 * tag holds the chosen value as a Long. A time slot counts as selected only while its tag is
 * non-null. Picking a time, or long-pressing to clear one, recounts the tagged slots into
 * timesPerDay and re-enables the slots the user may touch. Saving reads the tags back, sorts the
 * times, stores the reminder through SearchParams, schedules or resets its alarm, and finishes
 * with result code 999.
 */
package com.galretia.topmedfree;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galretia.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.ext.DatePicker;
import kankan.wheel.widget.ext.DatePickerDialog;
import kankan.wheel.widget.ext.TimePicker;
import kankan.wheel.widget.ext.TimePickerDialog;

public class FavoriteAddReminderForm extends TMActivity {
	
	/**
	 * reminderid 0 marks a new reminder; a non-zero value from the extras selects the update path
	 * on save.
	 */
	int reminderid = 0, drugid = 0;
	String drugname, dosage, sideEffect, takeTimesStr, takeTimesSA[];
	int activate, timesPerDay;
	/**
	 * Dates and take times hold the long values produced by Utility's reminder converters;
	 * takeTimes is parsed from takeTimesStr.
	 */
	long start, end, refill, takeTimes[];
	
	Button btnCancel, btnSave;
	EditText etDosage, etSideEffect;
	ToggleButton tbActivate;
	TextView tvDrugName, tvStart, tvEnd, tvRefill, tvTimesPerDay;
	TextView tvTm1, tvTm2, tvTm3, tvTm4, tvTm5, tvTm6, tvTm7, tvTm8, tvTm9, tvTm10, tvTm11, tvTm12;
	TextView[] tvTMs;
	/**
	 * Parallel to tvTMs: index i in both refers to the same slot, which lets getTimeText turn a
	 * view id back into its slot number.
	 */
	int rids[] = {
		R.id.tm1,
		R.id.tm2,
		R.id.tm3,
		R.id.tm4,
		R.id.tm5,
		R.id.tm6
	};
	
	public void onCreate(Bundle icicle) {
        // Android rejects window features once content is set, so requestFeature has to come
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_add_reminder_form);
		super.onCreate(icicle);
		// setExtraData and initFields both have to run before initValues, which uses the extras
		// and the view fields.
		setExtraData();
		initFields();
		initValues();
		setAds();
    }
	
	@Override
    public String getTrackerPagePath() {
    	return "/FavoriteAddReminder";
    }

    @Override
	public void onDestroy() {
    	super.onDestroy();
    }
	
	// The method that displays the picker.
    @Override
	protected Dialog onCreateDialog (int id) {
    	// The date cases below replace the date parts with the stored value, while the time cases
    	// keep the current hour and minute.
    	final Calendar c = Calendar.getInstance();
    	int mYear = c.get(Calendar.YEAR);
    	int mMonth = c.get(Calendar.MONTH);
    	int mDay = c.get(Calendar.DAY_OF_MONTH);
    	
    	int mHour = c.get(Calendar.HOUR_OF_DAY);
    	int mMinute = c.get(Calendar.MINUTE);
    	
    	Dialog dialog = null;
    	
    	// Each id is also the id of the TextView the picker writes into, so the listener is handed
    	// that view. Activity.showDialog calls this only the first time an id is shown and then
    	// reuses the dialog, so later openings keep the picker's previous state rather than
    	// rereading start, end or refill. Unknown ids return null.
    	switch (id) {
    	case R.id.start:
    		c.setTimeInMillis(this.start);
    		mYear = c.get(Calendar.YEAR);
    		mMonth = c.get(Calendar.MONTH);
    		mDay = c.get(Calendar.DAY_OF_MONTH);
    		TextView tv = (TextView)findViewById(id);
    		
    		dialog = new DatePickerDialog(this, new MyOnDateSetListener(tv), mYear, mMonth, mDay);
    		break;
    	case R.id.end:
    		c.setTimeInMillis(this.end);
    		mYear = c.get(Calendar.YEAR);
    		mMonth = c.get(Calendar.MONTH);
    		mDay = c.get(Calendar.DAY_OF_MONTH);
    		tv = (TextView)findViewById(id);
    		
    		dialog = new DatePickerDialog(this, new MyOnDateSetListener(tv), mYear, mMonth, mDay);
    		break;
    	case R.id.refill:
    		c.setTimeInMillis(this.refill);
    		mYear = c.get(Calendar.YEAR);
    		mMonth = c.get(Calendar.MONTH);
    		mDay = c.get(Calendar.DAY_OF_MONTH);
    		tv = (TextView)findViewById(id);
    		
    		dialog = new DatePickerDialog(this, new MyOnDateSetListener(tv), mYear, mMonth, mDay);
    		break;
    	case R.id.tm1:
    	case R.id.tm2:
    	case R.id.tm3:
    	case R.id.tm4:
    	case R.id.tm5:
    	case R.id.tm6:
    		tv = (TextView)findViewById(id);
    		
    		dialog = new TimePickerDialog(this, new MyOnTimeSetListener(tv), mHour, mMinute, false);
    		break;
    	}
    	
        return dialog;
    }

    private void setExtraData() {
    	Bundle b = getIntent().getExtras();
    	// Missing extras leave the defaults: ids stay 0 and strings stay null.
    	if (b != null) {
    		reminderid = b.getInt("reminderid");
    		drugid = b.getInt("drugid");
        	drugname = b.getString("drugname");
    		dosage = b.getString("dosage");
    		sideEffect = b.getString("sideeffect");
    		activate = b.getInt("activate");
    		start = b.getLong("start");
    		end = b.getLong("end");
    		refill = b.getLong("refill");
    		timesPerDay = b.getInt("times");
    		takeTimesStr = b.getString("taketimes");
    	}
    	
    	// An absent string gives an empty array, so initValues can loop over takeTimes without a
    	// null check.
    	if (takeTimesStr != null) {
    		takeTimes = getTakeTimes(takeTimesStr);
    	} else {
    		takeTimes = new long[0];
    	}
    }
    
	private void initFields() {
		btnCancel = (Button)findViewById(R.id.cancel);
		btnSave = (Button)findViewById(R.id.save);
		
		tvDrugName = (TextView)findViewById(R.id.drugtxt);
		etDosage = (EditText)findViewById(R.id.txt1);
		etSideEffect = (EditText)findViewById(R.id.txt2);
		
		tvStart = (TextView)findViewById(R.id.start);
		tvEnd = (TextView)findViewById(R.id.end);
		tvRefill = (TextView)findViewById(R.id.refill);
		tvTimesPerDay = (TextView)findViewById(R.id.timesperday);
		tvTm1 = (TextView)findViewById(R.id.tm1);
		tvTm2 = (TextView)findViewById(R.id.tm2);
		tvTm3 = (TextView)findViewById(R.id.tm3);
		tvTm4 = (TextView)findViewById(R.id.tm4);
		tvTm5 = (TextView)findViewById(R.id.tm5);
		tvTm6 = (TextView)findViewById(R.id.tm6);
		// tvTMs lists the six slots in the same order as rids.
		tvTMs = new TextView[] {tvTm1, tvTm2, tvTm3, tvTm4, tvTm5, tvTm6};
		
		tbActivate = (ToggleButton)findViewById(R.id.activate);
		
		// Cancel finishes without setting a result.
		btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.cancel:
                	tracker.trackEvent("Favorite", "AddReminderForm", "Cancel", 0);
                	finish();
                    break;
                }
            }
        });
		
		btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.save:
                	tracker.trackEvent("Favorite", "AddReminderForm", "Save", 0);
                	saveResultAndReturn();
                    break;
                }
            }
        });

		tvStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.start:
                	tracker.trackEvent("Favorite", "AddReminderForm", "Pickup start date", 0);	
                	showDialog(v.getId());
                    break;
                }
            }
        });
		
		tvEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.end:
                	tracker.trackEvent("Favorite", "AddReminderForm", "Pickup end date", 0);	
                	showDialog(v.getId());
                    break;
                }
            }
        });
		
		tvRefill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.refill:
                	tracker.trackEvent("Favorite", "AddReminderForm", "Pickup refill date", 0);	
                	showDialog(v.getId());
                    break;
                }
            }
        });
		
		// Each slot gets a click listener that opens its time picker and a long-click listener
		// that clears it; rid is captured per iteration so each listener knows its own slot id.
		for (int i = 0; i < tvTMs.length; i++) {
			int rid = rids[i];
			tvTMs[i].setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					if (v.getId() == rid) {
						tracker.trackEvent("Favorite", "AddReminderForm", "Pickup alert time", 0);	
                    	showDialog(v.getId());
                    }
                }	
            });
			
			tvTMs[i].setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					TextView tv = (TextView)v;
					
					// Only a selected slot is cleared: its colours and number label are restored,
					// the tag is removed, and the count and enabled slots are recomputed.
					if (v.getId() == rid && tv.getTag() != null) {
						tracker.trackEvent("Favorite", "AddReminderForm", "Cancel selection", 0);	
						
						tv.setBackgroundColor(getResources().getColor(R.color.white));
	            		tv.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
	            		tv.setTag(null);
	                	tv.setText(getTimeText(rid));
	                	setTimesPerDay(getTakeTimesSA().length);
	                	setTimesClicked();
	            		Toast.makeText(FavoriteAddReminderForm.this, 
	            				"Removed the selected time!", Toast.LENGTH_SHORT).show();
					}
					// Returning true consumes the long press even when nothing was cleared.
					return true;
				}
			});		
		}
	}

	private void initValues() {
		// Existing reminder: the date views are tagged with their longs so saveResultAndReturn can
		// read them back, and stored times fill the slots from the first onward in the selected
		// white-on-gradient style.
		if (reminderid != 0) {
			tvDrugName.setText(drugname);
			etDosage.setText(dosage);
			etSideEffect.setText(sideEffect);
			tvStart.setText(Utility.getDateStr(start));
			tvStart.setTag(start);
			tvEnd.setText(Utility.getDateStr(end));
			tvEnd.setTag(end);
			tvRefill.setText(Utility.getDateStr(refill));
			tvRefill.setTag(refill);
			tvTimesPerDay.setText("(" + timesPerDay + " times/day" + ")");
			if (activate == 1) {
				tbActivate.setChecked(true);
			} else {
				tbActivate.setChecked(false);
			}
			
			for (int i = 0; i < takeTimes.length; i++) {
				tvTMs[i].setText(Utility.getTimeStr(takeTimes[i]));
				tvTMs[i].setTag(takeTimes[i]);
				tvTMs[i].setTextColor(Color.WHITE);
				tvTMs[i].setBackgroundResource(R.color.gradient);
			}
		} else {
			//Default values
			tvDrugName.setText(drugname);
			// New reminder: only the drug name is shown, dates get defaults, and the count starts
			// at zero, which leaves only the first slot enabled.
			setDefaultStartEndRefillDate();
			setTimesPerDay(0);
		}
		// Runs in both branches so the enabled slots match timesPerDay.
		setTimesClicked();
	}

	private String getTimeText(int rid) {
		// Maps a slot's view id to its 1-based label, so tm3 gives "3"; an id not in rids falls
		// back to "1".
		int idx = 0;
		for (int i = 0; i < rids.length; i++) {
			if (rids[i] == rid) {
				idx = i;
				break;
			}
		}

		return String.valueOf(idx + 1);
	}

	private void setDefaultStartEndRefillDate() {
		// Start is today, end five days later and refill thirty days later. Each date is formatted
		// with Utility.getDateStr, then that string goes through the matching reminder converter,
		// so the stored long comes from the date string rather than the raw current time.
		Date now = new Date();
		String startStr = Utility.getDateStr(now);
		start = Utility.getReminderStartDate(startStr);
		tvStart.setText(startStr);
		tvStart.setTag(start);
		
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DATE, 5);
		String endStr = Utility.getDateStr(c.getTime());
		end = Utility.getReminderEndDate(endStr);
		tvEnd.setText(endStr);
		tvEnd.setTag(end);
		
		c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DATE, 30);
		String refillStr = Utility.getDateStr(c.getTime());
		refill = Utility.getReminderRefillDate(refillStr);
		tvRefill.setText(refillStr);
		tvRefill.setTag(refill);
	}

	private void setTimesPerDay(int times) {
		timesPerDay = times;
		tvTimesPerDay.setText("(" + timesPerDay + " times/day" + ")");
	}
	
	private void setTimesClicked() {
		// Disables every slot, then enables the first timesPerDay slots plus the next empty one so
		// times are added in order. For example, timesPerDay 2 enables slots 1 to 3. At 6 every
		// slot is enabled and there is no next slot, hence the bound check; at 0 only the first
		// slot is enabled.
		for (int i = 0; i < tvTMs.length; i++) {
			tvTMs[i].setClickable(false);
			tvTMs[i].setLongClickable(false);
		}
		
		if (timesPerDay == 0) {
			tvTMs[0].setClickable(true);
			tvTMs[0].setLongClickable(true);
			return;
		}
		
		if (timesPerDay > 0) {
			for (int i = 0; i < timesPerDay; i++) {
				tvTMs[i].setClickable(true);
				tvTMs[i].setLongClickable(true);
			}
			
			if (timesPerDay < 6) {
				tvTMs[timesPerDay].setClickable(true);
				tvTMs[timesPerDay].setLongClickable(true);
			}
		}
	}

	private long[] getTakeTimes(String timeStampStrings) {
		// Splits the stored string with Utility and converts each piece to a long.
		return Utility.arrayStringToLong(Utility.splitStringToArray(timeStampStrings));
	}
	
	private void saveResultAndReturn() {
		// Nothing is saved unless at least one time is selected.
		if (validate()) {
			dosage = etDosage.getText().toString();
			sideEffect = etSideEffect.getText().toString();
			// The tags were set from long values and so are boxed Longs; both branches of
			// initValues set all three date tags, so the casts find a value.
			start = (Long)tvStart.getTag();
			end = (Long)tvEnd.getTag();
			refill = (Long)tvRefill.getTag();
			// Times are gathered in slot order, sorted ascending as longs, turned back into
			// strings and joined, so the stored string and timesPerDay reflect the sorted selected
			// set.
			takeTimesSA = getTakeTimesSA();
			takeTimes = Utility.arrayStringToLong(takeTimesSA);
			Utility.sortLongArray(takeTimes);
			takeTimesSA = Utility.arrayLongToString(takeTimes);
			takeTimesStr = Utility.combineArrayToString(takeTimesSA);
			timesPerDay = takeTimesSA.length;
			
			if (tbActivate.isChecked()) {
				activate = 1;
			} else {
				activate = 0;
			}
				
			String url = String.format("mode=AddReminder&drugId=%d", drugid);
			trackUrl(url);
			// The local reminderid returned by addReminder shadows the field. A new reminder gets
			// an alert only when active, while an edited one has its alert reset either way.
			if (reminderid == 0) {
				long reminderid = SearchParams.addReminder(this,
						drugid,
						dosage,
						activate,
						start,
						end,
						refill,
						timesPerDay,
						takeTimesStr,
						sideEffect);
				if (activate == 1) {
					ReminderAlarms.setNextAlert(this, reminderid);
				}
			} else {
				SearchParams.updateReminder(this,
						reminderid,
						drugid,
						dosage,
						activate,
						start,
						end,
						refill,
						timesPerDay,
						takeTimesStr,
						sideEffect);
				
				ReminderAlarms.resetNextAlert(this, reminderid);
			}
			
			// Result code 999 is set only on a successful save.
			Intent intent = new Intent(this, FavoriteReminderForm.class);
			setResult(999, intent);
			finish();
		}
	}
	
	private boolean validate() {
		boolean valid = true;
	
		// timesPerDay is the count of selected slots, kept current by setTimesPerDay.
		if (timesPerDay == 0) {
			valid = false;
			Utility.raiseAlertDialog(this, 
					"Please select a taking time before saving!");
		}
		
		return valid;
	}
	
	private String[] getTakeTimesSA() {
		 // Collects the tags of selected slots in slot order as strings of their long values.
		 // Unselected slots are skipped, so the length equals the number of selected times.
		 ArrayList<TextView> tvs = new ArrayList<TextView>();
		 for (TextView tv : tvTMs) {
			 if (tv.getTag() != null) {
				 tvs.add(tv);
			 }
		 }
		 
		 String tts[] = new String[tvs.size()];
		 for (int i = 0; i < tvs.size(); i++) {
			 String time = tvs.get(i).getTag().toString();
			 tts[i] = time;
		 }
		 
		 return tts;
	}
	
	//we implement the OnDateSetListener interface by creating a
	//OnDateSetListener object and passing it to the DatePickerDialog (onCreateDialog method).
	class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {
		/**
		 * The view this listener writes into; its id decides which converter is applied.
		 */
		private TextView tv;
		
		MyOnDateSetListener(TextView tv) {
			this.tv = tv;
		}
		
		 public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
			long date;
			// The picker's month is 0-based, so 1 is added: month 0 and day 5 give "1/5/" followed
			// by the year. Any id other than start or end uses the refill converter.
			String dateStr = (monthOfYear+1) + "/" + dayOfMonth + "/" + year;
			if (tv.getId() == R.id.start) {
				date = Utility.getReminderStartDate(dateStr);
			} else if (tv.getId() == R.id.end) {
				date = Utility.getReminderEndDate(dateStr);
			} else {
				date = Utility.getReminderRefillDate(dateStr);
			}
			tv.setText(dateStr);
			tv.setTag(date);
		}
    }
	 
	//we implement the OnTimeSetListener interface by creating a
	//OnTimeSetListener object and passing it to the TimePickerDialog (onCreateDialog method).
	class MyOnTimeSetListener implements TimePickerDialog.OnTimeSetListener {
		private TextView tv;

		MyOnTimeSetListener(TextView tv) {
			this.tv = tv;
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			long hm;
			// Hours and minutes are zero-padded into "HH:mm", so 7 and 5 become "07:05". The
			// converted long becomes the tag, which marks the slot selected, and the count and
			// enabled slots are then recomputed.
			String hmStr = pad(hourOfDay) + ":" + pad(minute);
			hm = Utility.getReminderTime(hmStr);
			tv.setText(hmStr);
			tv.setTag(hm);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundResource(R.color.gradient);
			setTimesPerDay(getTakeTimesSA().length);
			setTimesClicked();
		}
    }
	 
	//Pads a number below 10 with a leading zero.
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
}
