package com.galretia.ads;

import android.util.Log;

import java.util.Map;

/**
 * The AdResponse for loading remote source described in the given parameters.
 */
class LoadAdResponse implements AdResponse {

  private static final String LOGTAG = "LoadAdResponse";

  /**
   * Loads the ad from the "ad_url" parameter into the given view. If the
   *   parameter is missing, logs an error and does nothing else.
   */
  @Override
  public void run(Map<String, String> parameters, MedAdView medAdView) {
    // Only the "ad_url" key is read; any other entries in the map are ignored.
    String adUrl = parameters.get("ad_url");

    // A missing key is logged rather than thrown, so a malformed response leaves the view
    // unchanged.
    if (adUrl == null) {
      Log.e(LOGTAG, "ERROR: src parameter not found in loadAdUrl");
    } else {
      medAdView.loadAdFromUrl(adUrl);
    }
  }
}
