/*
 * Shows reminder rows from a cursor and lets a tap on a row's schedule area switch that reminder
 * on or off. bindView reads columns 1 to 9 and stores {activate, reminderid} as the tag of the
 * indicator image. The click listener added in getView passes that image to setActivate.
 * setActivate flips the flag, saves it through SearchParams, schedules or cancels the alarm
 * through ReminderAlarms, then requeries and redraws. getData loads rows with either the filtered
 * or the unfiltered query.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretia.util.Utility;

public class FavoriteReminderAdapter extends SearchListAdapter {
	public FavoriteReminderAdapter(SearchParams searchParams) {
		super(searchParams);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener is attached after super.getView, so it sees the image whose tag bindView
        // has just set. setOnClickListener replaces any listener left on a reused row.
        View view = super.getView(position, convertView, parent);

        final ImageView ivActivate = (ImageView)view.findViewById(R.id.activate);
        final LinearLayout activateLayout = (LinearLayout) view.findViewById(R.id.scheduleItem);
        activateLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (v.getId() == R.id.scheduleItem) {
					setActivate(ivActivate);
				}
			}
		});
        
        return view;
    }
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View result = LayoutInflater.from(context).inflate(
				R.layout.favorite_reminder_result_item, parent, false);
		return result;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view == null) {
			return;
		}

		String drugname = cursor.getString(1);
		int activate = cursor.getInt(2);
		String dosage;
		// A null dosage or note becomes "". getUpdatedText then shows it as "None".
		if (cursor.getString(3) != null)
			dosage = cursor.getString(3);
		else
			dosage = "";

		String sideeffect;
		if (cursor.getString(4) != null)
			sideeffect = cursor.getString(4);
		else
			sideeffect = "";

		String start = Utility.getDateStr(cursor.getLong(5));
		String end = Utility.getDateStr(cursor.getLong(6));
		// Column 8 is a single stored string of take times. getTakeTimeString runs it through four
		// Utility steps to get the displayed text.
		String taketimes = getTakeTimeString(cursor.getString(8));
		int reminderid = cursor.getInt(9);

		TextView txt = (TextView) view.findViewById(R.id.txt);
		TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		TextView txt2 = (TextView) view.findViewById(R.id.txt2);
		TextView tvDates = (TextView) view.findViewById(R.id.takedates);
		TextView tvTimes = (TextView) view.findViewById(R.id.taketimes);
		ImageView ivActivate = (ImageView) view.findViewById(R.id.activate);

		txt.setText(drugname);
		txt1.setText("Dosage: " + this.getUpdatedText(dosage));
		txt2.setText("Note: " + this.getUpdatedText(sideeffect));
		tvDates.setText("Schedule: " + start + " - " + end);
		tvTimes.setText("Taking time: " + taketimes);
		if (activate == 1) {
			ivActivate.setImageResource(R.drawable.ic_indicator_on);
		} else {
			ivActivate.setImageResource(R.drawable.ic_indicator_off);
		}
		// setActivate reads this array by position: index 0 is the flag and index 1 is the
		// reminder id.
		ivActivate.setTag(new int[] { activate, reminderid });
	}

    /**
     * Null, "" or whitespace-only text such as "  " becomes "None". Any other text is returned as
     * is, without trimming.
     */
    private String getUpdatedText(String txt) {
    	if (txt == null || txt.trim().length() == 0) {
    		return "None";
    	}
    	return txt;
    }
    
    private void setActivate(ImageView ivActivate) {
    	int[] tag = (int[])ivActivate.getTag();
    	int activate = tag[0];
    	int reminderid = tag[1];
    	// The toast reports the new state, so a flag of 1 means the reminder is being switched
    	// off.
    	if (activate == 1) {
    		Toast.makeText(mSearchParams.mCtx, "The schedule of this item is off", Toast.LENGTH_SHORT).show();
    	} else {
    		Toast.makeText(mSearchParams.mCtx, "The schedule of this item is on", Toast.LENGTH_SHORT).show();
    	}
    	
    	// XOR with 1 turns 1 into 0 and 0 into 1.
    	activate ^= 1;
    	// The tag is updated at once, so a second tap before the rebind toggles from the new
    	// value.
    	ivActivate.setTag(new int[]{activate, reminderid});
    	
    	updateActiviateFromDB(reminderid, activate);
    }
    
    /**
     * Order matters: the database is written first, then the alarm is set or cancelled, then the
     * requery. The rebind then reads the saved flag.
     */
    private void updateActiviateFromDB(int reminderid, int activate) {
    	SearchParams.updateReminderActiviate(mSearchParams.mCtx, reminderid, activate);
    	
    	if (activate == 1) {
    		ReminderAlarms.setNextAlert(mSearchParams.mCtx, reminderid);
    	} else {
    		ReminderAlarms.removeAlertOnce(mSearchParams.mCtx, reminderid);
    	}
    	
    	mSearchParams.mCursor.requery();
		notifyDataSetChanged();
    }
    
    private String getTakeTimeString(String oldTimeStampString) {
		String[] ott = Utility.splitStringToArray(oldTimeStampString);
		long[] taketimes = Utility.arrayStringToLong(ott);

		String[] dtt = Utility.getTimeStrArray(taketimes);
		return Utility.combineArrayToString(dtt);
	}
	
    @Override
    public String convertToString(Cursor cursor) {
    	return cursor.getString(1);
    }
        
    @Override
	public int getData() {
    	Cursor cursor;
    	if (mLastSearch != null) {
    		// The search text is wrapped for both patterns, so "asp" becomes "%asp%". The third
    		// argument is mPage*PAGE_SIZE as text; mPage 2 with a PAGE_SIZE of 50 gives "100".
    		String[] args = {"%"+mLastSearch+"%", "%"+mLastSearch+"%", ""+mPage*SearchParams.PAGE_SIZE};
    		cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, args);
    	}
    	else {
    		String[] args = {""+mPage*SearchParams.PAGE_SIZE};
    		cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
    	}
    	
    	PopulateDrugList(cursor);
		changeCursor(cursor);
        notifyDataSetChanged();
		
        // Returns the number of rows the new cursor holds.
        return cursor.getCount();
    }
}
