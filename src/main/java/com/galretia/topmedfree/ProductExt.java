/*
 * Adds rating, digg and comment counts to a product, starting from a copy of a base product's
 * fields. setID, DEAClassificationID and comment are not copied, and the new counts start at zero
 * or null.
 */
package com.galretia.topmedfree;

public class ProductExt extends Product {    
    String averageRating;
    int ratingCount;
    int diggCount;
    int commentCount;
    
	public ProductExt(Product p) {
		drugid = p.drugid;
	    activeingred = p.activeingred;
	    classid = p.classid;
	    classname = p.classname;
	    companyname = p.companyname;
	    drugname = p.drugname;
	    form = p.form;
	    missedSections = p.missedSections;
	}
}
