// Stand-in for the ZXing Barcode Scanner client's CaptureActivity (not served by any Maven
// registry): this machine has no camera, so in place of the picture the screen takes the digits a
// camera would read (a UPC-A code "3" + 10-digit NDC + check digit, or a 10/11-digit NDC), looks
// them up with SearchParams.getDrugIdByNDCCode and goes on as the barcode form does with its
// matches: one opens the drug summary (or says "Drug detail coming soon."), several open the NDC
// list, none shows the no-match alert. Back closes it with RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretia.topmedfree.NDCDrugSearchForm;
import com.galretia.topmedfree.SearchParams;
import com.galretia.topmedfree.SectionDetailView;
import com.galretia.util.Utility;

public class CaptureActivity extends Activity {

	EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView text = new TextView(this);
		text.setText("Camera not available: type the barcode digits");
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		layout.addView(text);
		etCode = new EditText(this);
		etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(etCode);
		Button btnRead = new Button(this);
		btnRead.setText("Read");
		btnRead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleDecode(etCode.getText().toString().trim());
			}
		});
		layout.addView(btnRead);
		setContentView(layout);
		setResult(RESULT_CANCELED);
	}

	private void handleDecode(String code) {
		int[] druglist = SearchParams.getDrugIdByNDCCode(this, code);
		if (druglist.length == 1 && SearchParams.getIdentifierSourceIdByDrugId(this, druglist[0]) == 1) {
			startActivity(new Intent(this, SectionDetailView.class).putExtra("drugid", druglist[0]));
		} else if (druglist.length == 1) {
			Utility.raiseAlertDialog(this, "Drug detail coming soon.");
		} else if (druglist.length > 1) {
			startActivity(new Intent(this, NDCDrugSearchForm.class).putExtra("druglist", druglist));
		} else {
			Utility.raiseAlertDialog(this, "Sorry. The bar code does not match any entry in iPharmacy NDC library. Please search by drug name instead.");
		}
	}
}
