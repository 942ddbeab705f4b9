/*
 * Receives a loaded bitmap, or null when loading failed, from callback-based loaders.
 */
package com.galretia.imageloader;

import android.graphics.Bitmap;

public interface ImageLoaderCallback {
  void imageLoaded(Bitmap image);
}
