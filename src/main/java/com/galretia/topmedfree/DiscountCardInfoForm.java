package com.galretia.topmedfree;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Represents DiscountCardInfoForm activity.
 */
public class DiscountCardInfoForm extends TMActivity {

    /** Button to show Discount Card information.*/
    Button btnShowDiscountDetial;
    ImageButton btnDiscountDetail;
    ImageButton btnEmail;

/**
 * Android override.
 */
public void onCreate(Bundle icicle) {
	// The window feature is requested before setContentView, since Android rejects requestFeature
	// once content has been added.
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.discount_card_info);
    
    // The layout is set before the superclass runs, so anything TMActivity looks up by id already
    // exists.
    super.onCreate(icicle);
    InitializeFields();
}
/**
 * Android override.
 *
 * {@inheritDoc}
 * 
 * @see com.galretia.topmedfree.TMActivity#getTrackerPagePath()
 * @return string representing page name
 */
public String getTrackerPagePath() {
	return "/DiscountCardInstruction";
}


private void InitializeFields() {
}

/** Shares the discount card details through a chooser. */
void launchEmailForm() {
	 Intent sendIntent = new Intent(Intent.ACTION_SEND);
	 sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Your Brightleaf Savings Card");
	 			  
	  StringBuilder sb  = new StringBuilder();
	  sb.append("Here is your Brightleaf Savings Card.<br>");
	  sb.append("Group #: ");
	  sb.append("HD1005<br>");
	  sb.append("Member #: ");
	  sb.append("148585857<br>");
	  sb.append("Bin #: ");
	  sb.append("610210<br>");
	  sb.append("PCN #: ");
	  sb.append("PRX<br>");
	  sb.append("<br>");
	  sb.append("Your Brightleaf Savings Card is powered by <A href=\"www.rxportal.example\">www.rxportal.example.</a><br>");
	  sb.append("<br>"); 
	  sb.append(" * No health insurance? <br>");
	  sb.append(" * No prescription coverage? <br>");
	  sb.append(" * High copay? <br>");
	  sb.append(" * No problem! Show the card and save 10-75&#37; off prescriptions! <br>");
	  sb.append(" * The card is free and ready to use, and has no expiration date! <br>");
	  sb.append("<br>");
	  sb.append(" * Accepted by Walgreens, CVS, Walmart, Target, Kroger, RiteAid & 60,000+ participating pharmacies.<br>");
	  sb.append("<br>");
	  sb.append(" * For more information, call 555-555-0100 or visit <A href=\"www.brightleaf.example\">Brightleaf.example</A>.<br>");
	  
	 // Html.fromHtml turns the markup into styled text, so the br tags become line breaks and
	 // &#37; becomes a percent sign.
	 sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));  
	 sendIntent.setType("text/html");
	 // The chooser lets the user pick any app that accepts ACTION_SEND.
	 startActivity(Intent.createChooser(sendIntent, "SendMail"));			  
}

/** Opens the discount card screen. */
void launchDiscountDetail() {
    Intent intent = new Intent(this, DiscountCardForm.class);
    startActivity(intent);
}


}
