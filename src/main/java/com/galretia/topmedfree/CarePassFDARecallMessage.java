/*
 * Turns a recall notice given as a JSON string into fields and presents it as a GCM message. The
 * title and label are both the fixed text "FDA Recalls", the message joins the company and the
 * product description, the URL is the company release link, and the sent date is the date field.
 */
package com.galretia.topmedfree;

import android.util.Log;

import com.galretia.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CarePassFDARecallMessage extends GCMMessage {
	
    private String date;
    private String reason;
    private String company;
	private String brandName;
    private String productDescription;
    private String companyReleaseLink;
    private String photosLink;

    public CarePassFDARecallMessage (String jsonMessage) {
    	try {
    		// getString throws on the first missing key, so the fields after it stay null; the
    		// JSONException is logged rather than rethrown.
    		JSONObject object = new JSONObject (jsonMessage);
    		if (object != null) {
    			date = object.getString("date");
    			reason = object.getString("reason");
    			company = object.getString("company");
    			brandName = object.getString("brandName");
    			productDescription = object.getString("productDescription");
   			 	companyReleaseLink = object.getString("companyReleaseLink");
    			photosLink = object.getString("photosLink");
    		}
		} catch (JSONException je) {
			Log.w(TAG, je);
		}
    }
    
    @Override
    public MessageType getType() {
    	return MessageType.CAREPASS_FDA_RECALL_MESSAGE;
    }
    
    @Override
    public int getTypeValue() {
    	return MessageType.CAREPASS_FDA_RECALL_MESSAGE.getValue();
    }
    
    @Override
    public String getTitle() {
        return "FDA Recalls";
    }
    
    @Override
    public String getLabel() {
        return getTitle();
    }
    
    @Override
    public String getMessage() {
    	// E.g. company "Maker" and description "Tablets" give "Maker (Tablets)"; with no company
    	// the result starts with " (Tablets)", and with neither it is empty.
    	String message = "";
    	if (company != null) {
    		message = StringUtil.replaceString(company);
    	}
    	
    	if (productDescription != null) {
    		message += " (" + StringUtil.replaceString(productDescription) + ")";
    	}
    	
    	return message;
    } 
    
    @Override
    public String getUrl() {
    	return companyReleaseLink;
    }

    @Override
    public String getSentDate() {
        return date;
    }
    
    public String getDate() {
    	return date;
    }
    
    public String getReason() {
    	return reason;
    }
    
    public String getCompany() {
    	return company;
    }
    
	public String getBrandName() {
    	return brandName;
    }
	
	public String getProductDesc() {
    	return productDescription;
    }
	
	public String getCompanyLink() {
    	return companyReleaseLink;
    }
	
	public String getPhotoLink() {
    	return photosLink;
    }
}
