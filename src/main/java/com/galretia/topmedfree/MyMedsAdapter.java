/*
 * List adapter for the user's saved medications, backed by a paged cursor query. getData picks
 * either the search query or the full query, swaps in the new cursor and returns its row count.
 * bindView fills each row from fixed column positions, and getView adds click listeners on top.
 * Tapping the clock opens the reminder form for that row. Tapping the indicator flips the
 * reminder's on/off flag, writes it to the database, sets or clears the alarm and requeries the
 * shared cursor.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MyMedsAdapter extends AlternateColorSearchListAdapter {

	public MyMedsAdapter(SearchParams sp) {
		super(sp);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class creates or recycles the row and binds it; listeners are set again on
		// every call so a recycled row acts on its new position.
		View v = super.getView(position, convertView, parent);
		// position is copied to a final local so the anonymous listener can capture it.
		final int p = position;

		TextView ivClock = (TextView) v.findViewById(R.id.clock);
		ivClock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.clock) launchAddReminderForm(p);
			}
		});

		final ImageView ivActivate = (ImageView) v.findViewById(R.id.activate);
		ivActivate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The ImageView itself is passed because its tag carries the activate flag and the
				// reminder id stored in bindView.
				if (v.getId() == R.id.activate) setActivate(ivActivate);
			}
		});

		return v;
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_meds_result_item, parent, false);
		return view;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		if (view != null) {
			// 0: _id (_id in search table)
			// 1: MEDNAME
			// 2: INGRED
			// 3: _id (_id in table mymeds)
			// 4: DOSAGE
			// 5: SIDEEFFECT
			// 6: activate or not
			// 7: start_date
			// 8: end_date
			// 9: interval
			// 10: taketimes
			// 11: refill_date

			String name = cursor.getString(1);
			String ingred = cursor.getString(2);
			// A reminder id of 0 hides the on/off indicator below; any other id shows it, drawn
			// from the activate value.
			int reminderid = cursor.getInt(3);

			// A null or empty dosage or note is shown as "None".
			String dosage = "None";
			if (!TextUtils.isEmpty(cursor.getString(4)))
				dosage = cursor.getString(4);
			String note = "None";
			if (!TextUtils.isEmpty(cursor.getString(5)))
				note = cursor.getString(5);

			int activate = cursor.getInt(6);

			TextView txt = (TextView) view.findViewById(R.id.txt);
			TextView txt1 = (TextView) view.findViewById(R.id.txt1);
			TextView txt2 = (TextView) view.findViewById(R.id.txt2);
			TextView txt3 = (TextView) view.findViewById(R.id.txt3);
			txt.setText(name);
			txt1.setText(ingred);
			txt2.setText("Dosage: " + dosage);
			txt3.setText("Note: " + note);
			ImageView ivActivate = (ImageView) view.findViewById(R.id.activate);

			if (reminderid == 0) {
				ivActivate.setVisibility(View.GONE);
			}

			else {
				ivActivate.setVisibility(View.VISIBLE);
				if (activate == 1)
					ivActivate.setImageResource(R.drawable.ic_indicator_on);
				else
					ivActivate.setImageResource(R.drawable.ic_indicator_off);
			}

			// The tag holds {activate, reminderid} for setActivate to read on a tap; it is set
			// even when the indicator is hidden.
			ivActivate.setTag(new int[] { activate, reminderid });
		}
	}

	@Override
	public String convertToString(Cursor cur) {
		// Text filtering matches on column 1, the drug name.
		return cur.getString(1);
	}

	@Override
	public int getData() {

		Cursor c;

		// which query depends on search or not
		if (mLastSearch != null) {
			// The search text is wrapped in % for SQL LIKE and bound to both LIKE arguments; the
			// last argument is mPage * PAGE_SIZE, so with a page size of 20, page 2 binds "40".
			String[] args = new String[] { "%" + mLastSearch + "%",
					"%" + mLastSearch + "%", mPage * SearchParams.PAGE_SIZE + "" };
			c = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt,
					args);

		} else {
			String[] args = new String[] { mPage * SearchParams.PAGE_SIZE + "" };
			c = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt,
					args);
		}

		// PopulateDrugList runs on the new cursor before changeCursor makes that cursor the
		// adapter's data.
		PopulateDrugList(c);

		changeCursor(c);
		notifyDataSetChanged();

		return c.getCount();
	}

	// **************************************************//
	// private implementation

	private void launchAddReminderForm(int position) {
		// getItem returns the adapter's cursor moved to this position, so every read below comes
		// from that row.
		Cursor cur = (Cursor) getItem(position);

		// 0: _id (_id in search table)
		// 1: MEDNAME
		// 2: INGRED
		// 3: _id (_id in table mymeds)
		// 4: DOSAGE
		// 5: SIDEEFFECT
		// 6: activate or not
		// 7: start_date
		// 8: end_date
		// 9: interval
		// 10: taketimes
		// 11: refill_date

		int drugid = cur.getInt(0);
		String drugName = cur.getString(1);
		int reminderid = cur.getInt(3);
		String dosage = "";
		// A null dosage or note becomes an empty string, so the form never receives null for these
		// extras.
		if (cur.getString(4) == null) {
			dosage = "";
		} else {
			dosage = cur.getString(4);
		}

		String note = "";
		if (cur.getString(5) == null) {
			note = "";
		} else {
			note = cur.getString(5);
		}

		int activate = cur.getInt(6);
		long start_date = cur.getLong(7);
		long end_date = cur.getLong(8);
		int times = cur.getInt(9);
		String taketimes = cur.getString(10);
		long refill_date = cur.getLong(11);

		Intent intent = new Intent(mSearchParams.mCtx,
				FavoriteAddReminderForm.class);
		intent.putExtra("drugid", drugid);
		intent.putExtra("drugname", drugName);
		intent.putExtra("activate", activate);
		intent.putExtra("dosage", dosage);
		intent.putExtra("sideeffect", note);
		intent.putExtra("start", start_date);
		intent.putExtra("end", end_date);
		intent.putExtra("times", times);
		intent.putExtra("taketimes", taketimes);
		intent.putExtra("reminderid", reminderid);
		intent.putExtra("refill", refill_date);

		// The context is cast to Activity, so the adapter must be built with an Activity context
		// or this cast fails.
		Activity act = (Activity) mSearchParams.mCtx;
		act.startActivityForResult(intent, 1);
	}

	private void setActivate(ImageView ivActivate) {
		int[] tag = (int[]) ivActivate.getTag();
		int activate = tag[0];
		int reminderid = tag[1];

		// The toast names the state after the flip: a current value of 1 reports that the schedule
		// is now off.
		if (activate == 1)
			Toast.makeText(mSearchParams.mCtx, "The schedule of this item is off", Toast.LENGTH_SHORT)
					.show();
		else
			Toast.makeText(mSearchParams.mCtx, "The schedule of this item is on", Toast.LENGTH_SHORT)
					.show();

		// XOR with 1 turns 0 into 1 and 1 into 0.
		activate ^= 1;

		// The new tag is stored right away, so a second tap flips from the new state.
		ivActivate.setTag(new int[] { activate, reminderid });
		updateActiviateFromDB(reminderid, activate);
	}

	private void updateActiviateFromDB(int reminderid, int activate) {
		SearchParams.updateReminderActiviate(
				mSearchParams.mCtx, reminderid, activate);
		// Turning the reminder on schedules its next alert; turning it off removes the pending
		// one.
		if (activate == 1) {
			ReminderAlarms.setNextAlert(mSearchParams.mCtx, reminderid);
		} else {
			ReminderAlarms.removeAlertOnce(mSearchParams.mCtx, reminderid);
		}
		// Requerying the shared cursor reloads the rows, so bindView redraws the indicator from
		// the saved value.
		mSearchParams.mCursor.requery();
		notifyDataSetChanged();
	}

}
