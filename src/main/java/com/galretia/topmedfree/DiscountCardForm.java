/*
 * Shows the user's discount card number: onCreate lays out the screen and calls startLongTask. The
 * base class then calls doLongTask, which records a tracking URL and asks a web helper for this
 * device's card id, and afterLongTask, which writes that id into the card text view. Two further
 * methods send the card details through a share chooser and open the card info screen.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galretia.phpjson.PhpJsonGetRxCardId;
import com.galretia.util.AppSettings;

public class DiscountCardForm extends ProgressDialogActivity {
	ImageButton btnEmail;
	ImageButton btnDiscountDetail;
	/**
	 * Stays 0 when the lookup fails, and that value is shown as PHM000000.
	 */
	int m_RxCardId = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        // Window features must be requested before setContentView, and the platform throws if the
        // order is reversed.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.discount_card);
		super.onCreate(icicle);
		
		InitializeFields();
		startLongTask();
    }
    
	public String getTrackerPagePath() {
		return "/DiscountCard";
	}

    public void beforeLongTask() {
    	
    }

    public void doLongTask() {
		String url = String.format("mode=discountcard&userId=%d", getGlobalUserId());
		trackUrl(url);
		
		int deviceId = AppSettings.getDeviceId(this);
		m_RxCardId = getRxCardId(deviceId);
    }
    
    /**
     * Returns 0 when execute reports failure, so callers can't tell a failed request from an id of
     * 0.
     */
    int getRxCardId(int deviceId) {
    	PhpJsonGetRxCardId phpJson = new PhpJsonGetRxCardId(this, deviceId);
		if (phpJson.execute()) {
			return phpJson.getCardId();
		}
		return 0;
    }
    
    /**
     * %06d pads with zeros, so id 1234 becomes PHM001234; ids longer than six digits are printed
     * in full.
     */
    public void afterLongTask() {
    	((TextView)findViewById(R.id.cardId)).setText(String.format("PHM%06d", m_RxCardId));
    }
	
	private void InitializeFields()
	{
	}
	
	void launchEmailForm() {
		// ACTION_SEND with Intent.createChooser lets the user pick which app sends the message.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, "Your Honest Discounts Card");

		String htmlBody = "Here is your Honest Discount Card."
			+ "<br>Group #: HD1005"
			+ "<br>Member #: 148585857"
			+ "<br>Bin #: 610210"
			+ "<br>PCN #: PRX"
			+ "<br><br>Your Honest Discounts Card is powered by <A href=\"www.cardpartner.example\">www.cardpartner.example.</a>"
			+ "<br><br> * No health insurance? "
			+ "<br> * No prescription coverage? "
			+ "<br> * High copay? "
			+ "<br> * No problem! Show the card and save 10-75&#37; off prescriptions! "
			+ "<br> * The card is free and ready to use, and has no expiration date! "
			+ "<br><br> * Accepted by Walgreens, CVS, Walmart, Target, Kroger, RiteAid & 60,000+ participating pharmacies."
			+ "<br><br> * For more information, call 555-555-0100 or visit <A href=\"www.rxsavings.example\">RxSavings.example</A>."
			+ "<br>";
		// Html.fromHtml turns the markup into styled text, so breaks and links are kept in
		// EXTRA_TEXT.
		CharSequence htmlBodyText = Html.fromHtml(htmlBody);
		i.putExtra(Intent.EXTRA_TEXT, htmlBodyText);
		i.setType("text/html");
		startActivity(Intent.createChooser(i, "SendMail"));
	}
	
	void launchDiscountDetail() {
		Intent intent = new Intent(this, DiscountCardInfoForm.class);
		startActivity(intent);
	}
}
