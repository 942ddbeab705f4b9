// Stand-in for the ZXing Barcode Scanner client's CaptureActivity (not served by any Maven
// registry): this machine has no camera, so the screen only says so; Back closes it with
// RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Camera not available");
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		setContentView(text);
		setResult(RESULT_CANCELED);
	}
}
