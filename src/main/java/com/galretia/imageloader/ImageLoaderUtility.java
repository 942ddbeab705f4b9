package com.galretia.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galretia.util.RestHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageLoaderUtility {
  final static String TAG = "IMAGE_LOADER";
  
  /*
   * Load Image from url or file
   */
  public static Bitmap loadImageFromFileOrUrl(File file, String url) {
    Bitmap bmp;
    // A decodable disk copy is used first. Only when that fails is the URL fetched, overwriting
    // the file.
    if ((bmp = loadImageFromFile(file)) == null) {
      bmp = loadImageFromUrl(url, file);
      
    }
    
    return bmp;
  }
  
  /*
   * Load image from File. If return Bitmap is null, It shows that image doesn't exist
   */
  public static Bitmap loadImageFromFile(File file) {
    return decodeFile(file);
  }
  
  /*
   * Load image from Url and Save to File.
   * If return Bitmap is null, It shows that image cannot be found by url
   */
  public static Bitmap loadImageFromUrl(String imageUrl, File file) {
    Bitmap bmp = null;
    InputStream is = null;
    OutputStream os = null;
    try {
      // The image is fetched with a POST carrying fixed form parameters.
      RestHttpClient client = new RestHttpClient(imageUrl);
      client.addParam("username", "aaa");
      client.addParam("password", "bbb");
      
      is = client.executeInputStream(RestHttpClient.RequestMethod.POST);
      os = new FileOutputStream(file);
      // A read error ends the copy with an exception, and the partial file is removed below.
      copyStream(is, os);
      os.close();
      os.flush();
      is.close();
      bmp = decodeFile(file);
    } catch (Exception e) {
      Log.w("IMAGE_LOADER", e);
      try {
        if (os != null) {
          os.close();
          file.delete();
        }
        if (is != null) {
          is.close();
        }
      } catch (IOException e1) {
      }
    }
    return bmp;
  }
  
  public static void copyStream(InputStream is, OutputStream os) throws IOException {
    try {
      byte[] bytes = new byte[1024];
      int count = 0;
      while (true) {
        count = is.read(bytes, 0, bytes.length);
        if (count == -1)
          break;
        os.write(bytes, 0, count);
      }
    } catch (Exception ex) {
      Log.w("IMAGE_LOADER", ex);
      throw ex;
    }
  }
  
  /**
   * Returns null on any failure, including a missing file. The decoded image is downsampled so
   * both sides stay at least 150 pixels.
   */
  private static Bitmap decodeFile(File file) {
    InputStream stream = null;
    Bitmap bitmap;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;

      stream = new FileInputStream(file);
      BitmapFactory.decodeStream(stream, null, options);

      // Find the correct scale value. It should be the power of 2.
      int width_tmp = options.outWidth, height_tmp = options.outHeight;
      int scale = 1;
      
      final int REQUIRED_WIDTH = 150, REQUIRED_HEIGTH = 150;
      
      while (true) {
        // Halving stops before either side would drop below 150. For example, 1000x800 gives scale
        // 4 (250x200), since one more halving would make 125x100.
        if (width_tmp / 2 < REQUIRED_WIDTH || height_tmp / 2 < REQUIRED_HEIGTH) {
          break;
        }
        width_tmp /= 2;
        height_tmp /= 2;
        scale *= 2;
      }
      stream.close();
      
      // Decode with inSampleSize
      BitmapFactory.Options options2 = new BitmapFactory.Options();
      // With inJustDecodeBounds on a non-image, outWidth is -1, so scale stays 1.
      options2.inSampleSize = scale;
      stream = new FileInputStream(file);
      bitmap = BitmapFactory.decodeStream(stream, null, options2);
      stream.close();
    }  catch (Exception e) {
      Log.w(TAG, "File not found:" + e.toString());
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e1) {
        }
      }
      bitmap = null;
    }
    return bitmap;
  }
  
  public static String generateImageFileName(String url) {
    // The name comes from String.hashCode, so two URLs with equal hashes share one file. Names can
    // start with "-", e.g. "-12345.JPG".
    String filename = String.valueOf(url.hashCode());
    filename = filename + ".JPG";
    return filename;
  }
}
