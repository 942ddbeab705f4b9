/*
 * Returns a cached bitmap at once while its soft reference still holds one. Otherwise it starts an
 * `AsyncTask` and returns null, and the result arrives later through that request's callback in
 * `onPostExecute`. The cache and task list are static and shared by all instances. A cache hit
 * never invokes the callback, so callers must use the returned bitmap directly when it is not
 * null.
 */
package com.galretia.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.galretia.util.StorageUtility;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Callback-based loader. Each download reports to the callback passed with its own request.
 */
public class AsyncImageLoader2 {
  private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
  private static ArrayList<DownnloadImageTask> imageTasks = new ArrayList<DownnloadImageTask>();
  private File cacheDir;
  
  public AsyncImageLoader2(Context context) {
    // Find the dir to save cached images
    if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
      cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), StorageUtility.getCacheFolder(context));
    else
      cacheDir = context.getCacheDir();
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
  }
  
  public Bitmap displayImage(String imageUrl, ImageLoaderCallback callback) {
    // A key whose bitmap was reclaimed falls through to a new download.
    if (imageCache.containsKey(imageUrl)) {
      SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
      if (softReference.get() != null) {
        return softReference.get();
      }
    }
    DownnloadImageTask imageTask = new DownnloadImageTask();
    imageTasks.add(imageTask);
    // The callback is set before `execute`, so `onPostExecute` always finds it.
    imageTask.imageCallback = callback;
    imageTask.execute(imageUrl);

    return null;
  }

  public void stopTask() {
    // As in AsyncImageLoader, every task is cancelled before the list is cleared.
    for (int i = 0; i < imageTasks.size(); i++) {
      DownnloadImageTask task = imageTasks.get(i);
      try {
        task.cancel(true);
      } catch (Exception e) {
        Log.e("ASYNC_IMAGE_LOADER", e.toString());
      }
    }
    clearCache();
  }

  /**
   * Static, so stopping any instance empties the cache and task list for all of them.
   */
  private static void clearCache() {
    if (!imageCache.isEmpty()) {
      imageCache.clear();
    }

    if (imageTasks.size() > 0) {
      imageTasks.clear();
    }
  }
  
  class DownnloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private String imageUrl;
    private ImageLoaderCallback imageCallback;
    @Override
    protected Bitmap doInBackground(String... params) {
      Bitmap bmp = null;
      imageUrl = params[0];
      // A null URL skips loading, and the callback then receives null.
      if (imageUrl != null) {
        String filename = ImageLoaderUtility.generateImageFileName(imageUrl);
        File file = new File(cacheDir, filename);
        bmp = ImageLoaderUtility.loadImageFromFileOrUrl(file, imageUrl);
        if (bmp != null) {
          // Only successes are cached, so a failed URL is fetched again on the next request.
          imageCache.put(imageUrl, new SoftReference<Bitmap>(bmp));
        }
      }
      return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      if (result != null) {
        imageCallback.imageLoaded(result);
      } else {
        // A failed load reaches the callback as null, so it can show its failed picture.
        imageCallback.imageLoaded(null);
      }
      this.cancel(true);
    }
  }
}
