package com.galretia.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same page dots as PageIndicatorLayout, under the name the pill image screen uses.
 */
public class PageControlView extends PageIndicatorLayout {

	/**
	 * This is the only constructor, so the view is built from a layout.
	 */
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
