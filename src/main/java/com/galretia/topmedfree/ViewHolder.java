package com.galretia.topmedfree;

import android.content.Context;
import android.widget.ImageView;

/**
 * Row holder for image rows: the image view and the name of the image it shows.
 */
public class ViewHolder {
	String imageName;
	ImageView imageView;
	private final Context ctx;

	public ViewHolder(Context ctx) {
		this.ctx = ctx;
	}

	public String getSmallImageUrl() {
		return PillIdData.getSmallImageUrl(ctx, imageName);
	}

	public boolean hasImage() {
		// A blank or whitespace-only name counts as no image.
		return imageName != null && imageName.trim().length() > 0;
	}
}
