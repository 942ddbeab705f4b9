/*
 * Edits the personal note on a favorite drug. It reads the drug name, current note and drug id
 * from the launching intent and shows the note in a text box. Save writes the new text with
 * SearchParams.updateDrugComment, opens FavoriteDrugDetailView for the same drug, and finishes.
 * FavoriteDrugDetailView closes itself when it opens this form, so saving brings back a fresh
 * summary that shows the updated note.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FavoriteDrugAddNoteForm extends TMActivity {
	String drugname;
	Button btnSave;
	String comment;
	int   drugid = 0;
	
	@Override
    public void onCreate(Bundle icicle) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favorite_drug_add_note_form);
		super.onCreate(icicle);
		// getExtras returns null when the intent carries no extras, so this form must be started
		// with drugname, comment and drugid.
		Bundle b = getIntent().getExtras();
		drugname = b.getString("drugname");
		comment = b.getString("comment");//drug note
		drugid = b.getInt("drugid");
		((TextView)findViewById(R.id.drug_name)).setText(drugname);
		InitializeFields();
    }

	@Override
	public String getTrackerPagePath() {
		return "/EditDrugNote";
	}
	
	private void InitializeFields() {
		btnSave = (Button) findViewById(R.id.save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.save){
					tracker.trackEvent("Favorite", "Edit Drug Note", "Save", 0);
					SaveComment();
					finish();
				}
			}
		});
		
		EditText editText = (EditText) findViewById(R.id.editText);
		editText.setText(comment);
		// Selection 0 puts the text cursor at the start of an existing note rather than at its
		// end.
		editText.setSelection(0);
	}
	
	private void SaveComment() {
		EditText editText = (EditText) findViewById(R.id.editText);
		String comment = editText.getText().toString();
		// The saved text is read from the box at click time, not from the comment field loaded in
		// onCreate.
		SearchParams.updateDrugComment(this, drugid, comment);
		Intent intent = new Intent(this, FavoriteDrugDetailView.class);
		intent.putExtra("drugid", drugid);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
