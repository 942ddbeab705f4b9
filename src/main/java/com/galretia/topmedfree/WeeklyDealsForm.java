package com.galretia.topmedfree;

/**
 * Shows the weekly deals page the way BeWellForm shows the wellness page.
 */
public class WeeklyDealsForm extends BeWellForm {

	public String getTrackerPagePath() {
		return "/WeeklyDeals";
	}

	protected int getLayoutId() {
		return R.layout.weekly_deals;
	}

	protected int getUrlId() {
		// Only the layout, the URL resource and the tracker path differ from BeWellForm.
		return R.string.WEEKLY_DEAL_URL;
	}
}
