/*
 * Lets the user scan a barcode or type a label code and a product code, looks the pair up over the
 * network, and opens a screen that depends on how many drugs match. performSearch checks the
 * connection and the input, copies both codes into fields and starts the long task. doLongTask
 * runs searchDrugList, which fills druglist, and afterLongTask routes on its length, so the two
 * must run in that order. The scan button only launches the capture activity and reads no result
 * here.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.galretia.phpjson.PhpJsonNdcSearch1;
import com.galretia.util.Utility;

public class BarcodeScannerForm  extends DefaultProgressDialogActivity{

	Button btnScan;
	Button btnSearch;
	
	EditText etLabelCode;
	EditText etProductCode;
	
	String labelCode;
	String productCode;
	
	int[] druglist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before setContentView, and super.onCreate runs after the
        // layout is set, the order the other forms keep.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scanner_form);
    	super.onCreate(savedInstanceState);
        initializeFields();
    }
    
    @Override
	public String getTrackerPagePath(){
        return "/BarcodeScanner";
    }
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
	
    private void initializeFields() {
    	etLabelCode = (EditText) findViewById(R.id.labelCode);
    	etProductCode = (EditText) findViewById(R.id.productCode);
    	
    	btnScan = (Button) findViewById(R.id.btnScan);
    	btnSearch = (Button) findViewById(R.id.btnSearch);
    	
        btnScan.setOnClickListener(new android.view.View.OnClickListener() {
        	public void onClick(View v) {
        		if (v.getId() == R.id.btnScan){
        			tracker.trackEvent("Scanner", "Scanner", "Scan", 0);
        			performScan();
        		}
			}
        });
        
        btnSearch.setOnClickListener(new android.view.View.OnClickListener() {
        	public void onClick(View v) {
        		if (v.getId() == R.id.btnSearch){
        			tracker.trackEvent("Scanner", "Scanner", "Search", 0);
    				performSearch();
        		}
			}
        });
	}
 
    private void performScan(){
    	Intent intent = new Intent(this, CaptureActivity.class);
    	startActivity(intent);
    }
    
    private void performSearch(){
    	if (Utility.isInternetConnected(this)){
    		if (validate()){
	    		// The codes are copied into fields on the UI thread so doLongTask works from plain
	    		// strings instead of reading the views.
	    		labelCode = etLabelCode.getText().toString();
	    		productCode = etProductCode.getText().toString();
	    		startLongTask();
    		}
        }else{
        	Utility.raiseAlertDialog(this, "No internet connection!");
        }
    }

	
	private void searchDrugList(String labelCode, String productCode){
		Log.d("Product code", productCode);
        PhpJsonNdcSearch1 phpJson = new PhpJsonNdcSearch1(this, labelCode, productCode);
        // A failed lookup leaves an empty array rather than a stale list, so afterLongTask shows
        // the not-found alert.
        if (phpJson.execute()){
        	druglist = phpJson.getDrugIdList();
        }else{
            druglist = new int[0];
        }			
	}
	
	/**
	 * Both checks always run, so both toasts can appear at once; e.g. a label code of " 12 " trims
	 * to length 2 and fails the minimum of 4, and the product code needs at least 3 characters.
	 */
	private boolean validate()
	{
		boolean ret=true;
		String labelCode = etLabelCode.getText().toString();
		String productCode = etProductCode.getText().toString();
		if(labelCode ==null || labelCode.trim().length()<4)
		{
			Toast.makeText(this, "Invalid Label Code!", Toast.LENGTH_SHORT).show();
			ret = false;
		}
		
		if(productCode ==null || productCode.trim().length()<3)
		{
			Toast.makeText(this, "Invalid Product Code!", Toast.LENGTH_SHORT).show();
			ret = false;
		}
		return ret;
	}
	
	public void doLongTask() {
		searchDrugList(labelCode, productCode);
	}
	
	public void afterLongTask() {
		String message;
		// Zero matches raise an alert; exactly one opens its detail only when its identifier
		// source is 1; two or more pass the whole id array to the list form.
		if (druglist.length > 0) {
			if (druglist.length == 1) {
				int drugid = druglist[0];
				int identifiersourceid = SearchParams.getIdentifierSourceIdByDrugId(this, drugid);
				if (identifiersourceid == 1) {
					Intent intent1 = new Intent(this, SectionDetailView.class);
					intent1.putExtra("drugid", drugid);
					startActivity(intent1);
				}else{
					Utility.raiseAlertDialog(this, "Drug detail coming soon.");
				}
			} else {
				Intent i = new Intent (this, NDCDrugSearchForm.class);
				i.putExtra("druglist", druglist);
				startActivity(i);
			}
		}else{
			message = "Sorry. The bar code does not match any entry in iPharmacy NDC library. Please search by drug name instead.";
			Utility.raiseAlertDialog(this, message);
		}
	}

	@Override
	public String getDialogMessage() {
		return null;
	}
}
