/*
 * Lookup tables for the pill identification filters, plus helpers that build drug image URLs. Each
 * code array (shapes, colors, scores) has the same length as its names array (26, 28 and 5
 * entries), and the two are kept in matching order so that one index picks a code and its display
 * name. The URL helpers format R.string.DRUG_IMAGE_URL with an image id and a size code.
 */
package com.galretia.topmedfree;

import android.content.Context;

public class PillIdData 
{
	/**
	 * Codes are strings in display order, not sorted; entry i pairs with shapeNames entry i.
	 */
	public static String[] shapes =
	{
		"25",
		"19",
		"21",
		"27",
		"23",
		"30",
		"4",
		"8",
		"2",
		"3",
		"5",
		"6",
		"9",
		"10",
		"13",
		"14",
		"15",
		"16",
		"17",
		"18",
		"20",
		"22",
		"26",
		"29",
		"31",
		"33",
		};

	public static String[] shapeNames =
	{
		"Round",
		"Oblong",
		"Oval",
		"Square",
		"Rectangular",
		"Triangular (3-sided)",
		"Bullet",
		"Diamond",
		"Apple",
		"Bow-tie",
		"Characters",
		"Clover",
		"Double circle",
		"D-shaped/U-shaped",
		"Heart",
		"Heptagonal (7-sided)",
		"Hexagonal (6-sided)",
		"Kidney",
		"Modified rectangle",
		"Not applicable",
		"Octagonal (8-sided)",
		"Pentagonal (5-sided)",
		"Shield",
		"Trapezoid",
		"T-shaped",
		"Tear",
	};    
	
	/**
	 * Entry i pairs with colorNames entry i; adding or moving one entry means changing both arrays
	 * together.
	 */
	public static String[] colors =
	{ 
		"16",
		"6",
		"17",
		"3",
		"12",
		"10",
		"8",
		"14",
		"1",
		"2",
		"4",
		"5",
		"7",
		"9",
		"11",
		"13",
		"15",
		"18",
		"19",
		"20",
		"21",
		"22",
		"23",
		"24",
		"25",
		"26",
		"27",
		"28",

	};
	
	public static String[] colorNames =
	{        
		"White",
		"Clear",
		"Yellow",
		"Blue",
		"Pink",
		"Orange",
		"Green",
		"Red",
		"Beige",
		"Black",
		"Blue-green",
		"Brown",
		"Gray",
		"Maroon",
		"Peach",
		"Purple",
		"Rust",
		"Yellow-orange",
		"Red-orange",
		"Opaque",
		"Red-brown",
		"Amber",
		"Pink-orange",
		"Red-pink",
		"Green-yellow",
		"Tan",
		"Opalescent",
		"Orange-brown",
	};
	
	/**
	 * Entry i pairs with scoreNames entry i.
	 */
	public static String[] scores =
	{
		"1",
		"2",
		"3",
		"4",
		"5",
	};
	
	public static String[] scoreNames =
	{
		"Not applicable",
		"None",
		"Scored",
		"Multi-segmented",
		"Notched",
	};
	
    public static String getSmallImageUrl(Context ctx, String imageId)
    {
    	// The format takes the image id first and the size code second; this method passes "sm",
    	// the others "me" and "lg".
    	String ImageUrl = ctx.getString(R.string.DRUG_IMAGE_URL);
    	return String.format(ImageUrl, imageId, "sm");
    }

    public static String getMediumImageUrl(Context ctx, String imageId)
    {
    	String ImageUrl = ctx.getString(R.string.DRUG_IMAGE_URL);
    	return String.format(ImageUrl, imageId, "me");
    }

    public static String getLargeImageUrl(Context ctx, String imageId)
    {
    	String ImageUrl = ctx.getString(R.string.DRUG_IMAGE_URL);
    	return String.format(ImageUrl, imageId, "lg");
    }    
}
