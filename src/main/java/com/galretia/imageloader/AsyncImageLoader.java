/*
 * Shows images in `ImageView`s, using one `AsyncTask` per request. The in-memory cache of soft
 * references and the task list are static, so every instance shares them. `displayImage` looks up
 * the cache by its URL argument. On a miss, the task fetches whatever URL is in the view's tag,
 * first from a disk file named from the URL's hash, then over the network. `stopTask` cancels
 * every recorded task and empties both the cache and the list.
 */
package com.galretia.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.galretia.topmedfree.R;
import com.galretia.util.StorageUtility;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
  private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
  /**
   * Every download adds an entry here, and the list only shrinks when `stopTask` runs.
   */
  private static ArrayList<DownnloadImageTask> imageTasks = new ArrayList<DownnloadImageTask>();
  private File cacheDir;
  
  public AsyncImageLoader(Context context) {
    // Find the dir to save cached images
    if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
      cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), StorageUtility.getCacheFolder(context));
    else
      cacheDir = context.getCacheDir();
    // The cache folder is on external storage when it is mounted, otherwise in the app's internal
    // cache. It is created if missing.
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
  }
  
  public void displayImage(String imageUrl, ImageView imageView) {
    // A key whose bitmap was reclaimed falls through to a fresh download.
    if (imageCache.containsKey(imageUrl) && imageCache.get(imageUrl).get() != null) {
      imageView.setImageBitmap(imageCache.get(imageUrl).get());
    } else {
      // The placeholder remains if the task yields no bitmap.
      imageView.setImageResource(R.drawable.loadingimage);
      DownnloadImageTask imageTask = new DownnloadImageTask();
      imageTasks.add(imageTask);
      imageTask.execute(imageView);
    }
  }
  
  public void stopTask() {
    // Every task is cancelled before the task list is cleared.
    for (int i = 0; i < imageTasks.size(); i++) {
      DownnloadImageTask task = imageTasks.get(i);
      try {
        task.cancel(true);
      } catch (Exception e) {
        Log.e("ASYNC_IMAGE_LOADER", e.toString());
      }
    }
    this.clear();
  }

  /**
   * Both collections are static, so this clears them for every instance.
   */
  private void clear() {
    if (!imageCache.isEmpty()) {
      imageCache.clear();
    }
    
    if (imageTasks.size() > 0) {
      imageTasks.clear();
    }
  }
  
  class DownnloadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
    private ImageView gView;
    
    @Override
    protected Bitmap doInBackground(ImageView... params) {
      Bitmap bmp = null;
      ImageView imageView = params[0];
      // The view's tag, not `displayImage`'s URL, selects what is loaded. An untagged view gets
      // null and keeps its placeholder.
      if (imageView.getTag() != null) {
        bmp = getBitmap(imageView.getTag().toString());
        if (bmp != null) {
          // Only successful loads are cached, keyed by the tag string. A failure is retried on the
          // next request.
          imageCache.put(imageView.getTag().toString(), new SoftReference<Bitmap>(bmp));
        }
      }
      // The view is kept for `onPostExecute`, which runs on the UI thread.
      gView = imageView;
      return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      if (result != null) {
        gView.setImageBitmap(result);
        gView = null;
      }
      this.cancel(true);
    }

    /**
     * The file name is the URL's `hashCode` plus ".JPG". A missing or unreadable file triggers a
     * download that saves to it.
     */
    private Bitmap getBitmap(String url) {
      String filename = ImageLoaderUtility.generateImageFileName(url);
      File file = new File(cacheDir, filename);
      return ImageLoaderUtility.loadImageFromFileOrUrl(file, url);
    }
  }
}
