/*
 * PreferenceActivity base that only wires the bottom radio menu to the five main screens. It
 * registers no exception handler, starts no analytics and holds no user id.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.RadioGroup;

public class TMPreferenceActivity extends PreferenceActivity
{
    private Context mContext;
    private RadioGroup radioGroup;

    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The menu is found only if main_radio is already in the content view at this point. A
		// subclass that sets its layout after super.onCreate gets no listener.
		initMenu();
	}
    
	private void initMenu()
    {
        mContext=this;
        radioGroup = (RadioGroup)findViewById(R.id.main_radio);
        if (radioGroup != null) {
        	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Each choice starts a new activity without finishing this one, so this screen
                    // stays on the back stack.
                    switch(checkedId){
                        case R.id.radio_button0:
                        	mContext.startActivity(new Intent(mContext,Home.class));
                            break;
                        case R.id.radio_button1:
                            mContext.startActivity(new Intent(mContext,MyMedsForm.class));
                            break;
                        case R.id.radio_button2:
                            mContext.startActivity(new Intent(mContext,PillIdSearchForm.class));
                            break;
                        case R.id.radio_button3:
                            mContext.startActivity(new Intent(mContext,DiscountForm.class));
                            break;
                        case R.id.radio_button4:
                            mContext.startActivity(new Intent(mContext,InfoForm.class));
                            break;
                    }
                }
            });
        }        
        
    }
}
