/*
 * Returns a cached bitmap directly, or queues the URL and returns null. One worker thread pops the
 * newest URL, loads it from the disk file or the network and caches successes. It then posts the
 * callback registered for that URL on the constructing thread's handler, passing null on failure.
 * Callbacks are stored per URL, so a second request for a pending URL replaces the first caller's
 * callback. `stopTask` clears the memory cache, deletes the disk files and interrupts the worker.
 */
package com.galretia.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.galretia.util.StorageUtility;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Same single-thread design as ImageLoader, but results go to the callback passed with each URL
 * rather than to a view.
 */
public class ImageLoader2 {
  private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
  final String TAG = "IMAGE_LOADER";
  /**
   * One callback per URL. A later `put` for an equal URL replaces the earlier callback, and
   * entries stay after delivery.
   */
  private Map<String, ImageLoaderCallback> imageCallbacks = Collections.synchronizedMap(new HashMap<String, ImageLoaderCallback>());
  private DownloadImageLoader imageLoader = new DownloadImageLoader();
  private final Handler handler = new Handler();
  private ImagesQueue imagesQueue = new ImagesQueue();
  private File cacheDir;
  
  public ImageLoader2(Context context) {
    this.imageLoader.setPriority(Thread.NORM_PRIORITY - 1);
    
    if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
      cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), StorageUtility.getCacheFolder(context));
    else
      cacheDir = context.getCacheDir();
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
  }
  
  public Bitmap displayImage(String imageUrl, ImageLoaderCallback callback) {
    if (imageCache.containsKey(imageUrl)) {
      SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
      if (softReference.get() != null) {
        return softReference.get();
      }
    }
    // The callback is stored before queuing, so the worker finds it once it pops the URL.
    imageCallbacks.put(imageUrl, callback);
    queue(imageUrl);
    
    return null;
  }
  
  public void stopTask() {
    clearCache();
    try {
      imageLoader.interrupt();
    } catch (Exception e) {
      Log.e("IMAGE_LOADER", e.toString());
    }
  }

  /**
   * Because every push runs `clean` first, at most one equal URL is ever pending, so a single
   * removal suffices.
   */
  private void queue(String url) {
    // A pending request for an equal URL is dropped, under the worker's lock, together with the
    // push.
    synchronized (imagesQueue.imagesToLoad) {
      imagesQueue.clean(url);
      imagesQueue.imagesToLoad.push(url);
      imagesQueue.imagesToLoad.notifyAll();
    }
    
    if (imageLoader.getState() == Thread.State.NEW)
      imageLoader.start();
  }
  
  private Bitmap getBitmap(String url) {
    String filename = ImageLoaderUtility.generateImageFileName(url);
    File file = new File(cacheDir, filename);
    return ImageLoaderUtility.loadImageFromFileOrUrl(file, url);
  }
  
  private void clearCache() {
    if (imageCache != null) {
      imageCache.clear();
    }
    // Deletes every file directly in `cacheDir`. When storage is mounted, this is the same folder
    // the other loaders in this package build their paths from.
    File[] files = cacheDir.listFiles();
    for (File f : files)
      f.delete();
  }

  class ImagesQueue {
    private Stack<String> imagesToLoad = new Stack<String>();

    public void clean(String url) {
      for (int j = 0; j < imagesToLoad.size(); j++) {
        if (imagesToLoad.get(j).equals(url)) {
          imagesToLoad.remove(j);
        }
      }
    }
  }
  
  class DownloadImageLoader extends Thread {
    public void run() {
      try {
        while (true) {
          // The empty check is repeated under the lock before waiting, matching the locked push
          // and `notifyAll` in `queue`. After waking, the loop re-evaluates the stack rather than
          // popping straight away.
          if (imagesQueue.imagesToLoad.size() == 0) {
            synchronized (imagesQueue.imagesToLoad) {
              if (imagesQueue.imagesToLoad.size() == 0)
                imagesQueue.imagesToLoad.wait();
            }
          } else {
            String imageUrl;
            synchronized (imagesQueue.imagesToLoad) {
              // The newest URL is taken first.
              imageUrl = imagesQueue.imagesToLoad.pop();
            }

            final Bitmap bmp = getBitmap(imageUrl);
            final ImageLoaderCallback imageCallback = imageCallbacks.get(imageUrl);
            if (bmp != null) {
              imageCache.put(imageUrl, new SoftReference<Bitmap>(bmp));
            }

            // The post happens even when `bmp` is null, so the callback also learns of failures.
            handler.post(new Runnable() {
              @Override
              public void run() {
                imageCallback.imageLoaded(bmp);
              }
            });
          }
          
          if (Thread.interrupted())
            break;
        }
      } catch (InterruptedException e) {
        // An interrupt during `wait` ends the worker thread after logging.
        Log.w(TAG, e);
      }
    }
  }
}
