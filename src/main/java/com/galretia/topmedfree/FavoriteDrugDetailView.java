/*
 * Adds the user's note to the drug summary screen. updateProduct also looks up the favorite by
 * drug id and keeps its comment. updateFields then shows that comment, shortened, under a "My
 * Note:" heading. Tapping the note area passes drugname, comment and drugid to
 * FavoriteDrugAddNoteForm and closes this screen.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretia.util.Utility;

public class FavoriteDrugDetailView extends SectionDetailView {
	String comment;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		LinearLayout favoriteNote = (LinearLayout) findViewById(R.id.favoriteLayout);
		// The favorite note area is made visible here, so only this subclass shows it.
		favoriteNote.setVisibility(View.VISIBLE);
		favoriteNote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.favoriteLayout){
					tracker.trackEvent("Favorite", "Drug Summary", "Drug note", 0);
					ShowComment();
				}
			}
		});
	}

	@Override
	public String getTrackerPagePath() {
		return "/DrugSummaryWithNote";
	}
	
	void ShowComment() {
		Intent intent = new Intent(this, FavoriteDrugAddNoteForm.class);
		intent.putExtra("drugname", drugname);
		intent.putExtra("comment", comment);
		intent.putExtra("drugid", drugid);
		startActivity(intent);
		// Finishing here means the note form's Save starts a new summary that reloads the note,
		// instead of returning to this one with the old text.
		finish();
	}
	
	void updateFields() {
		super.updateFields();
		TextView tvComment = (TextView) findViewById(R.id.comment);
		// The note is cut to a display length of 25 by Utility.getDisplayStringByLength, so long
		// notes show only in part.
		String commentText = Utility.getDisplayStringByLength(this.comment, 25);
		String myNote = "My Note:\n" + commentText;
		tvComment.setText(myNote);
	}
	
	void updateProduct() {
		super.updateProduct();
		Product prod = SearchParams.getProductByDrugId(this, drugid);
		// comment is set here and later read by updateFields and ShowComment.
		comment = prod.comment;
	}
}
