/*
 * Collects registration details, checks them locally, and registers the user with the server
 * before opening Home. The Create account button runs validateForm and, when online,
 * startLongTask. The base class is then expected to call doLongTask, which builds a
 * PhpFuncRegister from the current form values and keeps its outcome in result and userRegFunc,
 * and then afterLongTask, which reads them. On success the returned user id is stored and Home
 * opens. Field errors from validateForm or from the server are listed in the errorInfo panel by
 * launchRegistrationFail, and the text links open the terms page, the privacy page or sign-in.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galretia.phpfunc.PhpFuncRegister;
import com.galretia.util.AppSettings;
import com.galretia.util.Base64Coder;
import com.galretia.util.PhoneInfo;
import com.galretia.util.Utility;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UserRegistrationInfoForm extends ProgressDialogActivity {
	Button btnCreateAccount;
	TextView terms, and, privacy, signIn;
	Spinner spProfession, spAge, spGender;
	EditText etUserName, etEmail;
	EditText etPwd, etConPwd;
	CheckBox cb1, cb2;
	/**
	 * Set in doLongTask and read in afterLongTask; it stays null until the first registration
	 * attempt runs.
	 */
	PhpFuncRegister userRegFunc;
	/**
	 * Boolean outcome of userRegFunc.execute(), kept so that afterLongTask can choose its branch.
	 */
	boolean result;
	
	/*
	 * Local part, '@', then one or more dot-separated alphanumeric domain labels.
	 */
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]" +
    		"{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_reg_info);
		super.onCreate(savedInstanceState);
		// setupViews must run before initializeFields, because the listeners are attached to the
		// views that setupViews looks up.
		setupViews();
		initializeFields();
		// Keeps the soft keyboard hidden when the screen opens, even though the form starts with
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public String getTrackerPagePath() {
		return "/UserRegistration";
	}

	void setupViews() {
		String t = "Terms";
		terms = (TextView) findViewById(R.id.terms);
		// Html.fromHtml turns the u tag into an underline span, so each link label shows as
		// underlined blue text.
		terms.setText(Html.fromHtml("<u>"+t+"</u>"));
		terms.setTextColor(Color.BLUE);
		and = (TextView) findViewById(R.id.and);
		and.setText(" & ");
		t = "Privacy";
		privacy = (TextView) findViewById(R.id.privacy);
		privacy.setText(Html.fromHtml("<u>"+t+"</u>"));
		privacy.setTextColor(Color.BLUE);
		
		t = "Already have an iPharmacy account? Tab here to sign in.";
		signIn = (TextView) findViewById(R.id.signintxt);
		signIn.setText(Html.fromHtml("<u>"+t+"</u>"));
        signIn.setTextColor(Color.BLUE);
        btnCreateAccount = (Button) findViewById(R.id.btnCreateAccount);
        etUserName = (EditText) findViewById(R.id.userName);
        etEmail = (EditText) findViewById(R.id.email);
        etPwd = (EditText) findViewById(R.id.pwd);
        etConPwd = (EditText) findViewById(R.id.conPwd);
        spProfession = (Spinner) findViewById(R.id.profession);
        spAge = (Spinner) findViewById(R.id.age);
        spGender = (Spinner) findViewById(R.id.gender);
        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        
        // Ensure that the font of these two EditText are by default.
        etPwd.setTypeface(Typeface.DEFAULT);
        etConPwd.setTypeface(Typeface.DEFAULT);
	}
	
	void initializeFields() {
		terms.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.terms) {
					tracker.trackEvent("User", "User Registration", "Terms", 0);
					launchUserRegistrationTerms();
				}
			}
		});
		privacy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.privacy) {
					tracker.trackEvent("User", "User Registration", "Privacy", 0);
					launchUserRegistrationPrivacy();
				}
			}
		});
		signIn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.signintxt) {
					tracker.trackEvent("User", "User Registration", "Sign in", 0);
					launchUserSignIn();
				}
			}
			
		});
		btnCreateAccount.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// validateForm runs before the tracker event, so a failed check logs nothing and
				// shows its own errors; the connection check is reached only with a valid form.
				if (v.getId() == R.id.btnCreateAccount && validateForm()) {
					tracker.trackEvent("User", "User Registration", "Create account", 0);
					if (Utility.isInternetConnected(UserRegistrationInfoForm.this))
						launchCreateAccount();
					else
						Utility.raiseAlertDialog(UserRegistrationInfoForm.this, 
								"Unable to connect to MedConnections. The internet connection appears to be offline.");
				}
			}
		});
	}
	
	void launchCreateAccount() {
		// Starts the background registration only if validateForm passes again at this point.
		if (validateForm()) {
			this.startLongTask();
		}
	}
	
	void launchRegistrationSuccess(String successMsg, int userId) {
		Toast.makeText(this, 
				"Registration succeed!", Toast.LENGTH_LONG).show();
		// The id is written to SharedPreferences first, then passed with the typed username to
		// storeToGlobal, and only then does Home start and this screen finish.
		UserSettings.storeUserId(this, userId);
		storeToGlobal(etUserName.getText().toString(), userId);
		launchHome();
	}
	
	void launchRegistrationFail(ArrayList<Object> errorMessages) {
		// A null list does nothing at all, while an empty list still shows the toast and reveals
		// an empty panel.
		if (errorMessages != null) {
			Toast.makeText(this, "Registration failed!", Toast.LENGTH_LONG).show();
			LinearLayout errorView = (LinearLayout) findViewById(R.id.errorInfo);
			TextView errorMsg = (TextView) findViewById(R.id.error_msg);
			String errorTxt = "";
			// Each message gets a '* ' prefix and all but the last end with a newline, so the list
			// ["Too short", "Bad e-mail"] becomes '* Too short\n* Bad e-mail' with no trailing
			// newline.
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
	
	/**
	 * Returns true only when every check passes; otherwise it reports the problems itself, so
	 * callers just stop on false.
	 */
	boolean validateForm() {
		boolean validated = false;
		String userName, email, pwd, conPwd;
		long selProfessionId, selAgeId, selGenderId;
		
		userName = etUserName.getText().toString();
		email = etEmail.getText().toString();
		pwd = etPwd.getText().toString();
		conPwd = etConPwd.getText().toString();
		selProfessionId = spProfession.getSelectedItemId();
		selAgeId = spAge.getSelectedItemId();
		selGenderId = spGender.getSelectedItemId();
		
		ArrayList<Object> errorMessages = new ArrayList<Object>();
		// With the agreement box unchecked, only the alert is shown: no field is checked and the
		// error panel is left as it was.
		if (!cb2.isChecked()) {
			Utility.raiseAlertDialog(this, "Must agree MedConnections registration terms to register!");
			validated = false;
		}
		else {
			// Length bounds are inclusive: 3 to 20 characters for the username and 6 to 20 for
			// both password fields, so 'ab' fails and 'abc' passes.
			if (userName.length() < 3) {
				String errorMessage = "The Username you entered is too short.";
				errorMessages.add(errorMessage);
			}
			else if (userName.length() > 20) {
				String errorMessage = "The Username you entered is too long.";
				errorMessages.add(errorMessage);
			}
			if (!checkEmail(email)) {
				String errorMessage = "The E-mail address you entered is not valid.";
				errorMessages.add(errorMessage);
			}
			if (pwd.length() < 6 ) {
				String errorMessage = "The Password you entered is too short.";
				errorMessages.add(errorMessage);
			}
			else if (pwd.length() > 20) {
				String errorMessage = "The Password you entered is too long.";
				errorMessages.add(errorMessage);
			}
			if (conPwd.length() < 6) {
				String errorMessage = "The Confirm password you entered is too short.";
				errorMessages.add(errorMessage);
			}
			else if (conPwd.length() > 20) {
				String errorMessage = "The Confirm password you entered is too long.";
				errorMessages.add(errorMessage);
			}
			// The mismatch check runs on its own, so '12345' against '12346' gives three messages:
			// both fields too short plus not consistent.
			if (!pwd.equals(conPwd)) {
				String errorMessage = "The Password and Confirm password you entered" +
						" are not consistent.";
				errorMessages.add(errorMessage);
			}
			// Item id 0 is the 'none' entry of each spinner, and doLongTask turns the selected
			// positions into the ids it sends.
			if (selProfessionId == 0) {
				String errorMessage = "The Profession field cannot be 'none'.";
				errorMessages.add(errorMessage);
			}
			if (selAgeId == 0) {
				String errorMessage = "The Age field cannot be 'none'.";
				errorMessages.add(errorMessage);
			}
			if (selGenderId == 0) {
				String errorMessage = "The Gender field cannot be 'none'.";
				errorMessages.add(errorMessage);
			}
			// All messages are collected first, so the panel lists every problem at once instead
			// of stopping at the first one.
			if (errorMessages.size() == 0) {
				validated = true;
			}
			else {
				this.launchRegistrationFail(errorMessages);
			}
		}
		
		return validated;
	}

	void launchUserRegistrationTerms() {
		Intent i = new Intent(this, UserRegistrationTermsPrivacyForm.class);
		// UserRegistrationTermsPrivacyForm reads this extra to choose between the terms URL and
		// the privacy URL; this form is not finished, so it stays on the back stack.
		i.putExtra("isTerms", true);
		startActivity(i);
	}
	
	void launchUserRegistrationPrivacy() {
		Intent i = new Intent(this, UserRegistrationTermsPrivacyForm.class);
		i.putExtra("isTerms", false);
		startActivity(i);
	}
	
	void launchUserSignIn() {
		Intent i = new Intent(this, UserSignInForm.class);
		startActivity(i);
		// finish() removes this form, so Back from the sign-in screen does not return here.
		finish();
	}
	
	void launchHome() {
		Intent newActivity = new Intent(this, Home.class);
		startActivity(newActivity);
		finish();
	}
	
	private boolean checkEmail(String email) {
	    return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	/**
	 * Runs as the long task and rereads the form fields itself, so it sends whatever is on screen
	 * when it starts.
	 */
	public void doLongTask() {
		String userName = etUserName.getText().toString();
		String email = etEmail.getText().toString();
		String pwd = etPwd.getText().toString();
		int selProfessionId = (int) spProfession.getSelectedItemId();
		// The profession position indexes UserRegistrationData.profession and that entry plus one
		// is sent; age and gender send their position plus one, so age position 2 becomes '3'.
		String professionId = String.valueOf(UserRegistrationData.profession[selProfessionId]+1L);
		int selAgeId = (int) spAge.getSelectedItemId();
		String ageId = String.valueOf(selAgeId+1);
		int selGenderId = (int) spGender.getSelectedItemId();
		String genderId = String.valueOf(selGenderId+1);
		// A checked box sends '0' and an unchecked box sends '1'.
		String cb1Value = (cb1.isChecked()) ? "0":"1";
		int platform = PhoneInfo.getPlatform();
		String version = PhoneInfo.getVersion();
		String appId = "AND00001";
		String appVersionCode = AppSettings.getAppVersionCode(this);
		String appVersionName = AppSettings.getAppVersionName(this);

		// Username, e-mail and password pass through Base64Coder.encodeString before going to
		// PhpFuncRegister; the other values are sent as they are.
		String encryptedUserName = Base64Coder.encodeString(userName);
		String encryptedEmail = Base64Coder.encodeString(email);
		String encryptedPwd = Base64Coder.encodeString(pwd);

        userRegFunc = new PhpFuncRegister(this, encryptedUserName, encryptedEmail, encryptedPwd, professionId, ageId, 
        		genderId, cb1Value, platform, version, appId, appVersionCode, appVersionName, true);
        result = userRegFunc.execute();
	}
	

	/**
	 * Expects doLongTask to have run first, because every branch dereferences userRegFunc.
	 */
	public void afterLongTask() {
        
		// A successful reply must carry register info; without it a generic toast is shown and the
		// user stays on the form.
		if (result) {
			if (userRegFunc.getRegisterInfo() != null) {
				String successMsg = userRegFunc.getRegisterInfo().getMessage();
				int userId = userRegFunc.getRegisterInfo().getUserId();
				launchRegistrationSuccess(successMsg, userId);
			}
			else {
				Toast.makeText(this, "Unknown exception. " +
						"Please try again or report to info@company.example!", Toast.LENGTH_SHORT).show();
			}
        }
        else {
        	// On failure, a message from getErrorMsg comes first, then the server's list of field
        	// errors shown in the panel, and otherwise a generic toast.
        	if (userRegFunc.getErrorMsg() != null)
        		Toast.makeText(this, userRegFunc.getErrorMsg(), Toast.LENGTH_SHORT).show();
        	else if ( userRegFunc.getRegisterInfo() != null && 
        			userRegFunc.getRegisterInfo().getErrorInfo() != null) {
        		ArrayList<Object> errors = userRegFunc.getRegisterInfo().getErrorInfo().getErrorMsg();
        		launchRegistrationFail(errors);
        	}
        	else {
        		Toast.makeText(this, "Unknown exception. " +
        				"Please try again or report to info@company.example!", Toast.LENGTH_SHORT).show();
        	}

        }
	}
	
	/**
	 * Only passes the change on to the superclass; no views are rebuilt here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
