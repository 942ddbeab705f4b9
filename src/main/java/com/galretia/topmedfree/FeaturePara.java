/*
 * Bundles a page count, column count and items per page: phone gives two pages of nine in three
 * columns, tablet one page of fifteen.
 */
package com.galretia.topmedfree;

public class FeaturePara {

	private int pageCount;
	private int columnNumber;
	private int appPageSize;
	
	public FeaturePara(int pCount, int cNumber, int pSize)
	{
		pageCount = pCount;
		columnNumber = cNumber;
		appPageSize = pSize;
	}
	
	static public FeaturePara getPhoneFeature()
	{
		return new FeaturePara(2, 3, 9);
	}
	
	static public FeaturePara getTabletFeature()
	{
		return new FeaturePara(1, 3, 15);
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public int getColumnNumber() {
		return columnNumber;
	}
	
	public int getAppPageSize() {
		return appPageSize;
	}
}
