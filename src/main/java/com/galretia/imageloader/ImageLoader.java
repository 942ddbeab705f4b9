/*
 * Displays images in `ImageView`s using a single background worker thread fed by a stack, so the
 * most recent request is loaded first. `displayImage` serves the static memory cache. When a key
 * is known but its bitmap was reclaimed, it rereads the disk file. Otherwise it queues the request
 * and shows the default resource. The worker pops requests, loads from disk or network, caches
 * successes and posts the result to the handler. The result is applied only if the view's tag
 * still equals the URL.
 */
package com.galretia.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.galretia.util.StorageUtility;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ImageLoader {
  /**
   * Static, so every instance shares the same cache; `stopTask` on any instance empties it.
   */
  private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
  private DownloadImageLoader imageLoader = new DownloadImageLoader();
  /**
   * The no-argument `Handler` binds to the constructing thread's `Looper`, so posted view updates
   * run on that thread.
   */
  private final Handler handler = new Handler();
  private ImagesQueue imagesQueue = new ImagesQueue();
  private File cacheDir;
  /**
   * Each `displayImage` call overwrites these. The worker reads `resFailedId` when its post runs,
   * so the most recent call's value applies.
   */
  private int resDefId;
  private int resFailedId;
  
  public ImageLoader(Context context) {
    // The worker runs one step below normal thread priority.
    this.imageLoader.setPriority(Thread.NORM_PRIORITY - 1);
    
    if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
      cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), StorageUtility.getCacheFolder(context));
    else
      cacheDir = context.getCacheDir();
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
  }
  
  public void displayImage(String url, ImageView imageView, int resDefId, int resFailedId) {
    this.resDefId = resDefId;
    this.resFailedId = resFailedId;
    if (imageCache.containsKey(url)) {
      if (imageCache.get(url) != null && imageCache.get(url).get() != null) {
        imageView.setImageBitmap(imageCache.get(url).get());
      } else {
        // The key is known but its bitmap was reclaimed: only the disk file is tried, with no
        // download. If that fails, the view keeps whatever it already showed.
        String filename = ImageLoaderUtility.generateImageFileName(url);
        File file = new File(cacheDir, filename);
        Bitmap bmp = ImageLoaderUtility.loadImageFromFile(file);
        if (bmp != null) {
          imageCache.put(url, new SoftReference<Bitmap>(bmp));
          imageView.setImageBitmap(bmp);
        }
      }
    } else {
      queue(url, imageView);
      imageView.setImageResource(this.resDefId);
    }
  }
  
  /**
   * Once interrupted, the worker thread ends. Because `queue` starts it only in state `NEW`, this
   * instance loads nothing after `stopTask`.
   */
  public void stopTask() {
    clearCache();
    try {
      imageLoader.interrupt();
    } catch (Exception e) {
      Log.e("IMAGE_LOADER", e.toString());
    }
  }

  private void clearCache() {
    imageCache.clear();
  }
  
  private void queue(String url, ImageView imageView) {
    // An older pending request for the same view is dropped, so a recycled view loads only its
    // latest URL; this happens under the worker's lock, together with the push.
    ImageToLoad p = new ImageToLoad(url, imageView);
    synchronized (imagesQueue.imagesToLoad) {
      imagesQueue.clean(imageView);
      imagesQueue.imagesToLoad.push(p);
      imagesQueue.imagesToLoad.notifyAll();
    }
    
    // A `Thread` can be started only once, so it is started on the first request only.
    if (imageLoader.getState() == Thread.State.NEW)
      imageLoader.start();
  }
  
  private Bitmap getBitmap(String url) {
    String filename = ImageLoaderUtility.generateImageFileName(url);
    File file = new File(cacheDir, filename);
    return ImageLoaderUtility.loadImageFromFileOrUrl(file, url);
  }  
  
  class ImageToLoad {
    public String url;
    public ImageView imageView;

    public ImageToLoad(String u, ImageView i) {
      url = u;
      imageView = i;
    }
  }

  class ImagesQueue {
    private Stack<ImageToLoad> imagesToLoad = new Stack<ImageToLoad>();

    /**
     * Views are compared by reference. The index advances only when nothing was removed, so
     * consecutive matches are all dropped.
     */
    public void clean(ImageView image) {
      for (int j = 0; j < imagesToLoad.size();) {
        if (imagesToLoad.get(j).imageView == image) {
          imagesToLoad.remove(j);
        } else
          ++j;
      }
    }
  }
  
  class DownloadImageLoader extends Thread {
    public void run() {
      try {
        while (true) {
          // Size is checked again under the lock before waiting. Pushes also happen under that
          // lock and call `notifyAll`, so a request pushed between the two checks is not missed.
          if (imagesQueue.imagesToLoad.size() == 0)
            synchronized (imagesQueue.imagesToLoad) {
              if (imagesQueue.imagesToLoad.size() == 0)
                imagesQueue.imagesToLoad.wait();
            }
          // After waking, the stack may still be empty, and the loop goes around again.
          if (imagesQueue.imagesToLoad.size() != 0) {
            ImageToLoad photoToLoad;
            synchronized (imagesQueue.imagesToLoad) {
              // `pop` takes the newest request, so a view's latest URL is served before older
              // queued work.
              photoToLoad = imagesQueue.imagesToLoad.pop();
            }
            
            final Bitmap bmp = getBitmap(photoToLoad.url);
            if (bmp != null) {
              imageCache.put(photoToLoad.url, new SoftReference<Bitmap>(bmp));
            }
            
            Object tag = photoToLoad.imageView.getTag();
            // Views are expected to carry their URL as a `String` tag. A view whose tag has since
            // changed to another URL is left untouched.
            if (tag != null && ((String) tag).equals(photoToLoad.url)) {
              final ImageToLoad photoToLoad1 = photoToLoad;
              handler.post(new Runnable() {
                @Override
                public void run() {
                  if (bmp != null) {
                    photoToLoad1.imageView.setImageBitmap(bmp);
                  } else { 
                    photoToLoad1.imageView.setImageResource(resFailedId);
                  }
                }
              });
            }
          }
          // `Thread.interrupted` clears the flag and ends the loop after the current item.
          if (Thread.interrupted())
            break;
        }
      } catch (InterruptedException e) {
      }
    }
  }
}
