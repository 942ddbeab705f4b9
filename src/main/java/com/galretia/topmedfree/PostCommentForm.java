/*
 * Lets the user write a comment on one drug and post it to the server. onCreate reads the drug
 * name, user id and drug id from the launching intent, then wires the fields. Save stays disabled
 * until the text has non-blank content. On a click it checks connectivity, and SaveComment then
 * posts the trimmed text with an anonymous flag in a background task. Success opens the drug's
 * comments screen and closes this form; failure re-enables Save for another try.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galretia.phpjson.PhpJsonPostComment;
import com.galretia.util.Utility;

public class PostCommentForm extends TMActivity {
	EditText editText;
	Button btnSave;
	CheckBox cbAnonymous;
	
	String drugname;
	int userid = 0;
	int drugid = 0;
	String comment;
		
	@Override
	public void onCreate(Bundle icicle) {
		// A window feature must be requested before content is set, or requestFeature throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post_comment_form);
		super.onCreate(icicle);
		
		Bundle b = getIntent().getExtras();
		// The extras must be present; a missing user or drug id reads as 0.
		drugname = b.getString("drugname");
		userid = b.getInt("userid");
		drugid = b.getInt("drugid");
		
		TextView lblHeader = (TextView)findViewById(R.id.drug_name);
		lblHeader.setText(drugname);
		
		InitializeFields();
	}
	
	@Override
	public String getTrackerPagePath() { return "/PostDrugComment"; }
	
	private void InitializeFields() {
		cbAnonymous = (CheckBox)findViewById(R.id.as_anony);
		
		btnSave = (Button)findViewById(R.id.save);
		btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The listener is attached only to Save, so this id check always passes.
            	if (v.getId() == R.id.save) {
        			if (!Utility.isInternetConnected(PostCommentForm.this)) {
        				Utility.raiseAlertDialog(PostCommentForm.this, "No internet connection!");
        			} else {
        				tracker.trackEvent("Drugs", "Post Drug Comment", "Save", drugid);
        				SaveComment();
        			}
            	}
            }
        });
		// Save starts disabled because the field starts empty; comment is still null here, which
		// setText shows as empty text.
		btnSave.setEnabled(false);
		
		editText = (EditText)findViewById(R.id.editText);
		editText.setText(comment);
		editText.setSelection(0);
		
		editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, matching the trimmed text that SaveComment
				// sends.
				String textInEditText = s.toString().trim();
				
				if(textInEditText.equals("")) {
			    	btnSave.setEnabled(false);
				} else {
					btnSave.setEnabled(true);
				}						
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});
	}
	
	/**
	 * The post runs in the background, with Save disabled until the request returns; the result
	 * is shown on the UI thread.
	 */
	private void SaveComment() {
		comment = editText.getText().toString().trim();
		// The anonymous choice travels to the server as 1 or 0.
		int anony = cbAnonymous.isChecked()? 1 : 0;
		tracker.trackEvent("Drugs", "Drug Comment", "Post Comment Ok", 0);
		PhpJsonPostComment jsonFunc = new PhpJsonPostComment(this, drugid, userid, comment, anony);
		// Save is disabled before the request starts, so a second tap cannot post the same comment
		// twice while it is in flight.
		btnSave.setEnabled(false);
		new PhpJsonTask(jsonFunc) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Toast.makeText(PostCommentForm.this, "Post succeeded.", Toast.LENGTH_LONG).show();
					// The comments screen is started before this form finishes, so going back from
					// it skips the form.
					launchViewCommentsForm();
					finish();
				} else {
					Toast.makeText(PostCommentForm.this, "Post comment failed.", Toast.LENGTH_LONG).show();
					btnSave.setEnabled(true);
				}
			}
		}.execute();
	}
	
	void launchViewCommentsForm() {
		Intent intent = new Intent(PostCommentForm.this, SectionCommentsView.class);
		intent.putExtra("drugid", drugid);
        startActivity(intent);
	}
	
}
