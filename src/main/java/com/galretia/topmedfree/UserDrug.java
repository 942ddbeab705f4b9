/*
 * Plain holder for one user drug's id, name, ingredient, form, firm and icon string.
 */
package com.galretia.topmedfree;

public class UserDrug {
	int drugid;
	String name;
	String ingred;
	String form;
	String firm;
	String icon;
	
	public UserDrug() {
	}
	
	public UserDrug(int drugid, String name,String ingred,String form,String firm,String icon) {
		this.drugid = drugid;
		this.name = name;
		this.ingred = ingred;
		this.form = form;
		this.firm = firm;
		this.icon = icon;
	}
}
