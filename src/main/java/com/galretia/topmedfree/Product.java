/*
 * Holds one drug's catalog fields and copies them to and from Intent extras so a product can pass
 * between screens. bundleProduct writes eight fields under fixed keys, and unbundleProduct reads
 * the same keys back. classid, DEAClassificationID and comment are not carried.
 */
package com.galretia.topmedfree;

import android.content.Intent;

public class Product {
	int drugid;
	String drugname;
	String activeingred;
	int classid;
	String classname;
	String companyname;
	String form;
	int DEAClassificationID;
	String comment;
	String missedSections;
	String setID;
	
	public Product() {
	}
	
	public String toString() {
		// Null fields print as "null".
		return drugname + " " + activeingred;
	}
	
	/**
	 * txt must already be lowercase and both fields non-null; e.g. "asp" matches drug name
	 * "Aspirin" by prefix, or any ingredient containing "asp".
	 */
	public boolean contains(String txt) {
		return ((drugname.toLowerCase().startsWith(txt)) || (activeingred.toLowerCase().contains(txt)));
	}
	
	public static Product getProduct(Intent b) {
        Product pr = new Product();
        pr.unbundleProduct(b);
        return pr;
	}

	public void unbundleProduct(Intent b) {
		// A missing drug id becomes 0 and missing strings become null.
		drugid = b.getIntExtra("drugid", 0);
        drugname = b.getStringExtra("drugname");
        classname = b.getStringExtra("classname");
        companyname = b.getStringExtra("companyname");
        activeingred = b.getStringExtra("activeingred");
        form = b.getStringExtra("form");
        setID = b.getStringExtra("setID");
        missedSections = b.getStringExtra("missedSections");
    }
	
	void bundleProduct(Intent b) {
    	b.putExtra("drugid", drugid);
    	b.putExtra("drugname", drugname);
    	b.putExtra("classname", classname);
    	b.putExtra("companyname", companyname);
    	b.putExtra("activeingred", activeingred);
    	b.putExtra("form", form);
    	b.putExtra("setID", setID);
    	b.putExtra("missedSections", missedSections);
    }
}
