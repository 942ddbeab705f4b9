/*
 * Entry screen that offers registration, sign-in or continuing anonymously, and sends an
 * already-known user straight to Home. onCreate connects Tapjoy with the paid or free credentials
 * and checks for a stored user id. It then wires the three buttons and shows a test-mode label
 * when applicable. Register and sign-in open their own forms only when the internet is reachable.
 * The register-later button calls startLongTask; the doLongTask override stores a global user id
 * in the userId field, and the afterLongTask override records it as "[Anonymous]" and opens Home.
 * Back always asks for confirmation before killing the process.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galretia.util.AppSettings;
import com.galretia.util.StorageUtility;
import com.galretia.util.Utility;
import com.tapjoy.TapjoyConnect;

public class UserLoadingForm extends DefaultProgressDialogActivity {
	Button btnSig;	
	Button btnReg;
	
	String paidAppID = "YOUR_PAID_APP_ID";
	String paidSecretKey = "YOUR_PAID_SECRET_KEY";
	String freeAppID = "YOUR_FREE_APP_ID";
	String freeSecretKey = "YOUR_FREE_SECRET_KEY";
	
	/**
	 * Written by doLongTask and read by afterLongTask; onCreate uses its own local userId.
	 */
	int userId = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.user_reg);
        super.onCreate(savedInstanceState);

        // The paid flag picks which pair of Tapjoy credentials is used for the connection.
        if (AppSettings.isPaid(this)) {
        	TapjoyConnect.requestTapjoyConnect(this, paidAppID, paidSecretKey);
        } else {
        	TapjoyConnect.requestTapjoyConnect(this, freeAppID, freeSecretKey);
        }
        
        // check if the user if already logged in
        int userId = UserSettings.retrieveUserId(this);
        if (userId > 0) {
        	// launchHome finishes this activity, but onCreate still runs the field setup below.
        	launchHome();        	
        }  
        
        initalizeFields();
        
        testEnterLoadingPage();
        
        // check if the app is in test mode
        testMode();
    }
	
	@Override
	public String getTrackerPagePath() {
		return "/AppUserSignIn";
	}
	
	/**
	 * Back is consumed: with a repeat count of 0 it asks before exiting. Other keys are passed on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        { 
        	// Held or repeated Back events are swallowed without opening another dialog.
        	if (event.getRepeatCount() == 0)
        		dialog();
        	return true;
        } 
		return super.onKeyDown(keyCode, event);
    }
	
	protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Are you sure to exit?");
        
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The storage cache is cleared before the process is killed, since nothing after
                // killProcess runs.
                StorageUtility.getInstance(UserLoadingForm.this).clearCache();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();            	 
            }
        });
        
        builder.create().show();
    }
	
	void initalizeFields() {	
		btnReg = (Button)findViewById(R.id.btnReg);	
		btnSig = (Button)findViewById(R.id.btnSig);
		
		btnReg.setOnClickListener(new Button.OnClickListener() {
			/**
			 * navigate to the user registration form 
			 */
			public void onClick(View v) {				
				// Each button listener is attached to a single button, so this id check always
				// matches that button.
				if(v.getId() == R.id.btnReg) {
					tracker.trackEvent("User", "App User Sign In", "Register", 0);

					// Without a connection, an alert is shown and the registration form is not
					// opened.
					if (Utility.isInternetConnected(UserLoadingForm.this)) {
						launchUserRegistrationForm();
					} else {
						Utility.raiseAlertDialog(UserLoadingForm.this, "Unable to connect to MedConnections. The internet connection appears to be offline.");
					}
										
				}	
			}			
		});		
		
		btnSig.setOnClickListener(new Button.OnClickListener() {
			/**
			 * navigate to the user sign in form
			 */
			public void onClick(View v) {
				if(v.getId() == R.id.btnSig){
					tracker.trackEvent("User", "App User Sign In", "Sign in", 0);

					// Same connectivity gate as registration, so sign-in never opens offline.
					if (Utility.isInternetConnected(UserLoadingForm.this)) {
						launchUserSignInForm();
					} else {
						Utility.raiseAlertDialog(UserLoadingForm.this, "Unable to connect to MedConnections. The internet connection appears to be offline.");
					}					
				}		           		
			}			
		});
	}
	
	void launchUserRegistrationForm() {
		Intent intent = new Intent(this, UserRegistrationInfoForm.class);
		startActivity(intent);
	}	
	
	void launchUserSignInForm() {
		Intent intent = new Intent(this, UserSignInForm.class);
		startActivity(intent);
	}	
	
	void launchHome() {
		Intent intent = new Intent(this,Home.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from Home does not return
		// here.
		finish();
	}
	
	void testEnterLoadingPage() {
		// test page layout
		Button btnRegLater = (Button)findViewById(R.id.btnRegisterLater);
		// The button is made visible unconditionally, so every user who reaches the setup code can
		// skip registration.
		btnRegLater.setVisibility(Button.VISIBLE);
		btnRegLater.setOnClickListener(new Button.OnClickListener() {
			/**
			 * continue anonymously without registering
			 */
			public void onClick(View v) {				
				if(v.getId() == R.id.btnRegisterLater) {
					// Starts the anonymous path that ends in afterLongTask.
					startLongTask();					
				}	
			}			
		});		
	}
	
	void testMode() {
		// Only in test mode is the marker label shown; otherwise it keeps its layout visibility.
		if (Utility.isTestMode(this)) {
			TextView tvTestMode = (TextView)findViewById(R.id.testMode);
			tvTestMode.setVisibility(TextView.VISIBLE);
		}
	}

	@Override
	public String getDialogMessage() {
		return null;
	}

	/**
	 * Runs as the long task; its result is consumed by afterLongTask.
	 */
	@Override
	public void doLongTask() {
		userId = getGlobalUserId();		
	}

	@Override
	public void afterLongTask() {
		storeToGlobal("[Anonymous]", userId);
		launchHome();
	}
}
