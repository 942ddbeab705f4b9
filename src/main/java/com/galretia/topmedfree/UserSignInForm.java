/*
 * Signs the user in with the server, or lets them go on without registering, and then opens Home.
 * The sign-in button (after validateForm and a connection check) and the Register Later link both
 * start the base class's long task, and the isRegisterLater flag, set only by the link, decides
 * what doLongTask and afterLongTask do. Sign-in encodes the credentials and runs PhpFuncLogin,
 * keeping its result for afterLongTask, which stores the returned id and goes Home or shows the
 * errors. Register Later instead reuses getGlobalUserId under the name '[Anonymous]'.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretia.phpfunc.PhpFuncLogin;
import com.galretia.util.Base64Coder;
import com.galretia.util.Utility;

import java.util.ArrayList;

public class UserSignInForm extends DefaultProgressDialogActivity {
    private TextView tvForgot, tvRegister, tvRegisterLater;
    private EditText etUserName, etPwd;
    private Button btnSig;
    private CheckBox cbAutosignin;
	private PhpFuncLogin loginFunc;
	private boolean result;
	/**
	 * Once the Register Later link sets this flag it is never cleared, so every later long task in
	 * this activity takes the anonymous path.
	 */
	private boolean isRegisterLater = false;
	/**
	 * Written only on the Register Later path; the sign-in path in afterLongTask uses its own
	 * local userId.
	 */
	private int userId = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_user_signin);
		// Set before super.onCreate runs, so the base class already sees false during its own
		// setup.
		this.autoFetchFlag = false;
		super.onCreate(savedInstanceState);
		setupViews();
        // Must follow setupViews, whose text views get listeners here; btnSig is looked up inside
        // initalizeFields itself.
        initalizeFields();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public String getTrackerPagePath() {
		return "/UserSignIn";
	}
	
    void setupViews() {
    	String t = "Forgot password?";
		tvForgot = (TextView) findViewById(R.id.forgottxt);
		tvForgot.setText(Html.fromHtml("<u>"+t+"</u>"));
		tvForgot.setTextColor(Color.BLUE);
		
		t = "Don't have an iPharmacy account? Tap here to register.";
		tvRegister = (TextView) findViewById(R.id.registertxt);
		tvRegister.setText(Html.fromHtml("<u>"+t+"</u>"));
		tvRegister.setTextColor(Color.BLUE);
		
		etUserName = (EditText) findViewById(R.id.username);
		etPwd = (EditText) findViewById(R.id.pwd);
		// Ensure that the font is set as default font.
		etPwd.setTypeface(Typeface.DEFAULT);
		
		tvRegisterLater = (TextView) findViewById(R.id.registerlater);
		tvRegisterLater.setText(Html.fromHtml("<u>Register Later</u>"));

		cbAutosignin = (CheckBox) findViewById(R.id.autosignin);
    }
    
	void initalizeFields() {
		btnSig = (Button) findViewById(R.id.btnSig);
		btnSig.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.btnSig) {
					tracker.trackEvent("User", "User Sign In", "Sign in", 0);
					// The connection is checked after the tracker event, so offline taps are
					// logged too; the field checks come later, inside launchSignin.
					if (Utility.isInternetConnected(UserSignInForm.this))
						launchSignin();
					else
						Utility.raiseAlertDialog(UserSignInForm.this, 
								"Unable to connect to MedConnections. The internet connection appears to be offline.");
				}
			}
		});
		tvForgot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.forgottxt) {
					tracker.trackEvent("User", "User Sign In", "Forgot password", 0);
					if (Utility.isInternetConnected(UserSignInForm.this))
						launchForgot();
					else
						Utility.raiseAlertDialog(UserSignInForm.this, 
								"Unable to connect to MedConnections. The internet connection appears to be offline.");
				}
			}
		});
		tvRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.registertxt) {
					tracker.trackEvent("User", "User Sign In", "Register", 0);
					launchUserRegistration();
				}
			}
		});
		tvRegisterLater.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.registerlater) {
					tracker.trackEvent("User", "User Sign In", "RegisterLater", 0);
					// Register Later skips validateForm and the connection check, because its long
					// task never calls the server.
					isRegisterLater = true;
					startLongTask();
				}
			}
		});		
	}
	
	void launchSignin() {
		if (validateForm()) {
			this.startLongTask();
		}
	}
	
    void launchUserRegistration() {
    	Intent i = new Intent(this, UserRegistrationInfoForm.class);
    	startActivity(i);
    	// Finishing here keeps a single form on the stack, since the registration form's sign-in
    	// link also starts a new copy of this screen and finishes itself.
    	finish();
    }
    
    void launchHome() {
		Intent newActivity = new Intent(this, Home.class);
		startActivity(newActivity);
		finish();
	}

    void launchForgot() {
    	// Opens the address from the SEND_PWD_URL string resource outside this app through
    	// Utility.startExternalActivity.
    	Utility.startExternalActivity(this, getString(R.string.SEND_PWD_URL));
    }
    
	boolean validateForm() {
		boolean validated = false;
		String userName, pwd;
		
		userName = etUserName.getText().toString();
		pwd = etPwd.getText().toString();

		ArrayList<Object> errorMessages = new ArrayList<Object>();
		// Only emptiness is checked, so a username made of spaces passes and the server decides
		// whether the credentials are right.
		if (userName.length() == 0) {
			String errorMessage = "Please enter Username.";
			errorMessages.add(errorMessage);
		}
		if (pwd.length() == 0) {
			String errorMessage = "Please enter Password.";
			errorMessages.add(errorMessage);
		}
		if (errorMessages.size() == 0) {
			validated = true;
		}
		else {
			// Both missing fields are reported together, giving two messages when both boxes are
			// empty.
			this.launchSignInFail(errorMessages);
		}

		return validated;
	}
	
	void launchSignInSuccess(String successMsg, int userId) {
		Toast.makeText(this, 
				"Sign in succeeded!", Toast.LENGTH_LONG).show();
		// Same order as after registration: the id goes to SharedPreferences, then storeToGlobal
		// runs, and then Home opens and this screen finishes.
		UserSettings.storeUserId(this, userId);
		storeToGlobal(etUserName.getText().toString(), userId);
		launchHome();
	}
	
	void launchSignInFail(ArrayList<Object> errorMessages) {
		if (errorMessages != null) {
			Toast.makeText(this, "Sign in failed!", Toast.LENGTH_LONG).show();
			LinearLayout errorView = (LinearLayout) findViewById(R.id.errorInfo);
			TextView errorMsg = (TextView) findViewById(R.id.error_msg);
			String errorTxt = "";
			// Builds '* ' lines joined by newlines, with no trailing newline; a server rejection
			// arrives here as a one-item list.
			for (int i=0; i<errorMessages.size(); i++) {
				if (i == errorMessages.size()-1) {
					errorTxt += ("* " + errorMessages.get(i).toString());
				}
				else {
					errorTxt += ("* " + errorMessages.get(i).toString() + "\n");
				}
			}
			errorMsg.setText(errorTxt);
			errorView.setVisibility(View.VISIBLE);
		}
	}
	
	public void doLongTask() {
		if (isRegisterLater) {
			// Makes no network call: the id already held globally is reused, and result and
			// loginFunc are left as they were.
			userId = this.getGlobalUserId();
		}
		else {
			String userName = etUserName.getText().toString();
			String pwd = etPwd.getText().toString();

			// The credentials pass through Base64Coder.encodeString before they are handed to
			// PhpFuncLogin.
			String encryptedUserName = Base64Coder.encodeString(userName);
			String encryptedPwd = Base64Coder.encodeString(pwd);
			
	        loginFunc = new PhpFuncLogin(this, encryptedUserName, encryptedPwd, true);
	        result = loginFunc.execute();	
		}
	}
	
	public void afterLongTask() {
		// Any exception thrown while reading the login reply or switching screens is caught and
		// its text shown in a toast, leaving the user on this screen.
		try {
			if (isRegisterLater) {
				// The anonymous path records '[Anonymous]' with the reused id and goes straight to
				// Home.
				storeToGlobal("[Anonymous]", userId);
				launchHome();
			}
			else {
				if (result) {
					String successMsg = loginFunc.getLoginInfo().getResultMsg();
					int userId = loginFunc.getLoginInfo().getUserId();
					launchSignInSuccess(successMsg, userId);
		        }
		        else {
		        	// On failure, a getErrorMsg toast comes first, then the server's result
		        	// message in the error panel, and otherwise a generic toast.
		        	if (loginFunc.getErrorMsg() != null)
		        		Toast.makeText(this, loginFunc.getErrorMsg(), Toast.LENGTH_SHORT).show();
		        	else if ((loginFunc.getLoginInfo() != null) && 
		        			(loginFunc.getLoginInfo().getResultMsg() != null)) {
		        		ArrayList<Object> errors = new ArrayList<Object>();
		        		errors.add(loginFunc.getLoginInfo().getResultMsg());
		        		launchSignInFail(errors);
		        	}
		        	else {
		        		Toast.makeText(this, "Unknown exception. " +
		        				"Please try again or report to info@company.example!", 
		        				Toast.LENGTH_SHORT).show();
		        	}
		
		        }
			}
		}catch(Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
    public String getDialogMessage() {
    	return "Signing in...";
	}
	
	/**
	 * Passes the change on to the superclass and does nothing more.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
}
