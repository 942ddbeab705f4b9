/*
 * Declares two `displayImage` forms: one targets a view, the other returns a bitmap and takes a
 * callback.
 */
package com.galretia.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoaderInterface {
  void displayImage(String imageUrl, ImageView imageView);
  
  Bitmap displayImage(String imageUrl, ImageLoaderCallback callback);
}
