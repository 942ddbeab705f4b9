package com.galretia.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same horizontal pager as ScrollLayout, under the name the pill image screen uses.
 */
public class MyViewGroup extends ScrollLayout {

	/**
	 * This is the only constructor, so the view is built from a layout.
	 */
	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
