/*
 * Maps a drug's icon string, "shapeIndex,colorIndex", onto an ImageView. The shape index selects a
 * drawable from shapeflags80, and the color index selects a background color from colorflags.
 * setImageView stores the string in the view's tag and getIcon reads it back, so the tag is how
 * the chosen icon round-trips through the view.
 */
package com.galretia.topmedfree;

import android.graphics.Color;
import android.widget.ImageView;

public class UserDrugData {
	/**
	 * Same shapes in the same order as shapeflags80, so one index (0 to 16) fits either array.
	 */
	public static int shapeflags[] = { R.drawable.bullet, R.drawable.capsule, 
			R.drawable.clover, R.drawable.diamond, R.drawable.double_circle, 
			R.drawable.gear, R.drawable.oval, R.drawable.pentagon_5, 
			R.drawable.pentagon_6, R.drawable.pentagon_7, R.drawable.pentagon_8, 
			R.drawable.rectangle, R.drawable.round, R.drawable.semi_circle, 
			R.drawable.square, R.drawable.trapezoid, R.drawable.triangle };
	
	public static int shapeflags80[] = { R.drawable.bullet_80, R.drawable.capsule_80, 
			R.drawable.clover_80, R.drawable.diamond_80, R.drawable.double_circle_80, 
			R.drawable.gear_80, R.drawable.oval_80, R.drawable.pentagon_5_80, 
			R.drawable.pentagon_6_80, R.drawable.pentagon_7_80, R.drawable.pentagon_8_80, 
			R.drawable.rectangle_80, R.drawable.round_80, R.drawable.semi_circle_80, 
			R.drawable.square_80, R.drawable.trapezoid_80, R.drawable.triangle_80 };
	
	/**
	 * Twelve colors, so valid color indexes run from 0 to 11.
	 */
	public static int colorflags[] = { Color.rgb(0, 0, 0), Color.rgb(128, 128, 128),
			Color.rgb(255, 255, 255), Color.rgb(255, 0, 0), Color.rgb(128, 0, 128),
			Color.rgb(255, 192, 203), Color.rgb(0, 128, 0), Color.rgb(255, 255, 0),
			Color.rgb(255, 165, 0), Color.rgb(165, 42, 42), Color.rgb(0, 0, 255),
			Color.rgb(64,224, 208) };
	
	// icon is "shapeIndex,colorIndex"
	public static void setImageView(ImageView img, String icon) {
		// For "3,10" this sets shapeflags80[3] and colorflags[10]. A missing comma, non-numeric
		// parts or out-of-range indexes throw instead.
		String[] icons = icon.split(",");
		img.setImageResource(shapeflags80[Integer.valueOf(icons[0])]);
		img.setBackgroundColor(colorflags[Integer.valueOf(icons[1])]);
		img.setTag(icon);		
	}
	
	public static String getIcon(ImageView img) {
		// A view that was never set reports "2,2", meaning the third shape and the third color.
		return (img.getTag() == null)? "2,2" : img.getTag().toString();
	}
}
