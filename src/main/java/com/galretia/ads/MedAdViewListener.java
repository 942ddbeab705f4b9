package com.galretia.ads;

/**
 * Callbacks for one MedAdView's fetch and click events; the view calls them from its web view
 * client and touch handling.
 */
public interface MedAdViewListener {

	/**
	 * Called when the ad view has begun fetching an ad.
	 */
	public void onStartFetchAd();
	
	/**
	 * Called when the ad view has finished fetching an ad, and successfully
	 * received content.
	 */
	public void onFinishFetchAd();
	
	/**
	 * Called when an ad failed to fetch.
	 */
	public void onAdFetchFailure();
	
	/**
	 * Called when an ad was clicked by the user.
	 */
	public void onClickAd();
	
}
