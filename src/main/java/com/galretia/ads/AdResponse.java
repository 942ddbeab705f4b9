package com.galretia.ads;

import java.util.Map;

/**
 * The interface for responding to an AdResponse.
 */
interface AdResponse {
  /**
   * Called with the parameters of one response and the view it applies to; each implementation
   * decides which keys it reads.
   */
  public void run(Map<String, String> parameters, MedAdView medAdView);
}
