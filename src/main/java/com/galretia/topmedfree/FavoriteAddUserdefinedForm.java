/*
 * Adds or edits a user-defined drug: extras fill the fields, and a drugid of 0 means a new entry.
 * Tapping the icon area opens FavoriteIconSelectedForm for a result, and a 999 result carries the
 * chosen icon back into the image view. Saving requires a non-blank name, then either inserts the
 * drug under an id from SearchParams.getCurrentUserDrugId or updates the existing id, and finishes
 * with result code 999.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galretia.util.Utility;

public class FavoriteAddUserdefinedForm extends TMActivity {
	int drugid = 0;
	String drugname, icon, ingred, form, firm;
	
	Button btnCancel, btnSave;
	EditText etDrugName, etIngred, etForm, etFirm;
	ImageView ivDrugIcon;
	LinearLayout iconLayout;
	
	public void onCreate(Bundle icicle) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_add_userdefined_form);
		super.onCreate(icicle);
		
		Bundle b = getIntent().getExtras();
    	if (b != null) {
    		drugid = b.getInt("drugid");
        	drugname = b.getString("drugname");
        	icon = b.getString("icon");
        	ingred = b.getString("ingred");
    		form = b.getString("form");
    		firm = b.getString("firm");
    	}
    	
		initFields();
		initValues();
		setAds();
    }
	
	@Override
    public String getTrackerPagePath() {
    	return "/FavoriteAddUserdefined";
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 999 is acted on, and the request code is not checked; a missing extras
		// bundle leaves the current icon in place.
		if (resultCode == 999) {
			Bundle b = data.getExtras();
			if (b != null) {
				icon = b.getString("icon");
				UserDrugData.setImageView(ivDrugIcon, icon);
			}
		}
	}
	
	private void initFields() {
		btnCancel = (Button)findViewById(R.id.cancel);
		btnSave = (Button)findViewById(R.id.save);
		
		etDrugName = (EditText)findViewById(R.id.txt);
		etIngred = (EditText)findViewById(R.id.txt1);
		etForm = (EditText)findViewById(R.id.txt2);
		etFirm = (EditText)findViewById(R.id.txt3);
		
		ivDrugIcon = (ImageView)findViewById(R.id.drugicon);
		
		iconLayout = (LinearLayout)findViewById(R.id.iconLayout);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.cancel:
                	tracker.trackEvent("Favorite", "Add User-defined Drug", "Cancel", 0);
            		finish();
                    break;
                }
            }
        });
		
		btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.save:
                	tracker.trackEvent("Favorite", "Add User-defined Drug", "Save", 0);
                	saveResultAndReturn();
                    break;
                }
            }
        });
		
		iconLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.iconLayout:
                	tracker.trackEvent("Favorite", "Add User-defined Drug", "IconSeleted", 0);	
            		launchIconSeletedForm();
                    break;
                }
            }
        });
    }
	
	private void initValues() {
		// Only an existing drug is filled in; a new one keeps the fields as the layout defines
		// them.
		if (drugid != 0) {
			etDrugName.setText(drugname);
			etIngred.setText(ingred);
			etForm.setText(form);
			etFirm.setText(firm);
			UserDrugData.setImageView(ivDrugIcon, icon);
		}
	}
	
	private void saveResultAndReturn() {
		if (validate()) {
			drugname = etDrugName.getText().toString();
			ingred = etIngred.getText().toString();
			form = etForm.getText().toString();
			firm = etFirm.getText().toString();
			// The icon is read back from the image view through UserDrugData, not taken from the
			// icon field.
			icon = UserDrugData.getIcon(ivDrugIcon);
			
			// A new drug takes its id from SearchParams before being added; otherwise the existing
			// id is updated.
			if (drugid == 0) {
				drugid = SearchParams.getCurrentUserDrugId(this);
				SearchParams.addUserDrug(this, drugid, drugname, icon, ingred, form, firm);
			} else {
				SearchParams.updateUserDrug(this, drugid, drugname, icon, ingred, form, firm);
			}
	
			Intent intent = new Intent(this, FavoriteUserdefinedForm.class);
			setResult(999, intent);
			finish();
		}
	}
	
	private void launchIconSeletedForm() {
        Intent intent = new Intent(this, FavoriteIconSelectedForm.class);
        // Uses request code 1; the answer arrives in onActivityResult.
        startActivityForResult(intent, 1);
    }
	
	private boolean validate() {
		boolean valid = true;
		
		String drugName = etDrugName.getText().toString();
		
		// Blank or whitespace-only names raise an alert, and the save then does nothing.
		if (drugName == null || drugName.trim().length() == 0) {
			valid = false;
			Utility.raiseAlertDialog(this, 
					"Please enter drug name!");
		}
		
		return valid;
	}
}
