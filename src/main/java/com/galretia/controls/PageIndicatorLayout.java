package com.galretia.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galretia.topmedfree.R;

/**
 * Row of page dots with the current page lit. Given to a ScrollLayout as its callback, it lights
 * the dot of each page the layout snaps to.
 */
public class PageIndicatorLayout extends LinearLayout implements ScrollLayout.ScrollToScreenCallback {

	private int count = 0;

	public PageIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes effect at the next generatePageControl; the dots already drawn stay as they are.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Draws count dots, the one at currentIndex lit.
	 */
	public void generatePageControl(int currentIndex) {
		// Every call rebuilds the dots, so the old set is cleared first.
		removeAllViews();
		// 4 dips of margin on every side, rounded to the nearest pixel: 6 pixels at density 1.5.
		int margin = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			// An index outside 0..count-1 lights no dot.
			dot.setImageResource(i == currentIndex ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, margin);
			addView(dot, lp);
		}
	}

	public void callback(int currentIndex) {
		generatePageControl(currentIndex);
	}
}
