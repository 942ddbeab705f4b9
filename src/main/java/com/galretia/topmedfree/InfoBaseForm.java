/*
 * Base for the info screens: hides the title bar and inflates info_form before the parent
 * onCreate, so subclasses can find its views straight after super.onCreate.
 */
package com.galretia.topmedfree;

import android.os.Bundle;
import android.view.Window;

public class InfoBaseForm extends TMActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.info_form);
		super.onCreate(savedInstanceState);
		
	}
	
	

}
