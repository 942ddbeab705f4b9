/*
 * Supplies one page of a fixed menu of feature tiles to an Android list or grid view. The
 * constructor builds the full menu once through initFeatures, whose contents depend on the device
 * check and the price-comparison setting. It then slices out the page given by pageNo and the page
 * size with getFeatures. The BaseAdapter methods read only that slice. getView binds each tile's
 * icon and label into a recycled or newly inflated app_item layout.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretia.util.AppInfoExt;
import com.galretia.util.AppSettings;

import java.util.ArrayList;

public class FeatureAdapter extends BaseAdapter {
	/**
	 * Items per page; also the divisor that getFeatures uses to decide whether a page is full.
	 */
	public int APP_PAGE_SIZE;
	private Context mContext;
	private ArrayList<FeatureItem> mFeatureList; 
	/**
	 * Full menu in display order; mFeatureList holds only the current page taken from it.
	 */
	private ArrayList<FeatureItem> mList;
	
	public FeatureAdapter(Context c, int pageSize, int pageNo)
	{
		mContext = c;
		APP_PAGE_SIZE = pageSize;
		// Order matters: getFeatures reads both mList and APP_PAGE_SIZE, so they must be set
		// first.
		mList = initFeatures();
		mFeatureList = getFeatures(pageNo);
	}
	
	
	
	@Override
	public int getCount() {
		return mFeatureList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFeatureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		FeatureItem appItem = mFeatureList.get(position);
		
		// Reuses convertView when the view recycles a row; otherwise inflates a fresh app_item
		// layout.
		if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.app_item, null);
        }

		// The looked-up views are stored on the item itself, then filled from its drawable id and
		// label.
		appItem.mFeatureIcon = (ImageView)v.findViewById(R.id.ivAppIcon);
		appItem.mFeatureName = (TextView)v.findViewById(R.id.tvAppName);
		appItem.mFeatureIcon.setImageResource(appItem.resId);
		appItem.mFeatureName.setText(appItem.mFeatureString);
		
		return v;
	}
	
	/**
	 * Returns the items from index pageNo*APP_PAGE_SIZE up to the page end, or null when the page
	 * would start past the last item.
	 */
	private ArrayList<FeatureItem> getFeatures(int pageNo)
	{
		ArrayList<FeatureItem> featureList = null;
		int start = pageNo * APP_PAGE_SIZE;
		
		if ( start >= mList.size() )
		{
			featureList = null;
		}
		else
		{
			int end = 0;
			// A full page is taken only when integer division shows enough items beyond this page;
			// otherwise the page runs to the list end. With 12 items and size 9, page 0 gives
			// indexes 0 to 8 (12/9=1 > 0) and page 1 gives 9 to 11.
			if ( (mList.size() / APP_PAGE_SIZE) > pageNo )
			{
				end  = start + APP_PAGE_SIZE;
			}
			else
			{
				end = mList.size();
			}
			
			featureList = new ArrayList<FeatureItem>(end - start);
			for (int i=start; i<end; i++ )
			{
				featureList.add(mList.get(i));
			}
		}
		
		return featureList;
	}
	
	/**
	 * Builds the menu in display order. The Pharmacies tile is left out when AppInfoExt.isKindle()
	 * holds, and Compare Rx Price is added only when AppSettings.goodRxIsOn is true, so the list
	 * holds 10 to 12 items.
	 */
	private ArrayList<FeatureItem> initFeatures()
	{

		ArrayList<FeatureItem> list = new ArrayList<FeatureItem>();
		
		FeatureItem item = new FeatureItem();
		item.resId = R.drawable.medication_reminder_2;
		item.mFeatureString = "My Meds Reminder";
		item.mFeatureType = FeatureType.MyMedications;
		list.add(item);
		
		FeatureItem item2 = new FeatureItem();
		item2.resId = R.drawable.rx_card;
		item2.mFeatureString = "Discount Card";
		item2.mFeatureType = FeatureType.DiscountCard;
		list.add(item2);

		FeatureItem item3 = new FeatureItem();
		item3.resId = R.drawable.pill_identifier;
		item3.mFeatureString = "Pill Identifier";
		item3.mFeatureType = FeatureType.PillIdentifier;
		list.add(item3);

		FeatureItem item4 = new FeatureItem();
		item4.resId = R.drawable.drug_search;
		item4.mFeatureString = "Drug Search";
		item4.mFeatureType = FeatureType.DrugSearch;
		list.add(item4);
		
		if ( !AppInfoExt.isKindle() )
		{
			FeatureItem item5 = new FeatureItem();
			item5.resId = R.drawable.pharmacy;
			item5.mFeatureString = "Pharmacies";
			item5.mFeatureType = FeatureType.Pharmacy;
			list.add(item5);
		}
		
		FeatureItem item6 = new FeatureItem();
		item6.resId = R.drawable.bewell;
		item6.mFeatureString = "Berkeley Wellness";
		item6.mFeatureType = FeatureType.BeWell;
		list.add(item6);
		
		FeatureItem item7 = new FeatureItem();
		item7.resId = R.drawable.fda_news;
		item7.mFeatureString = "Recalls & Alerts";
		item7.mFeatureType = FeatureType.News;
		list.add(item7);
		
		if (AppSettings.goodRxIsOn(mContext))
		{
			FeatureItem item8 = new FeatureItem();
			item8.resId = R.drawable.best_price;
			item8.mFeatureString = "Compare Rx Price";
			item8.mFeatureType = FeatureType.BestPrice;
			list.add(item8);
		}		
		
		FeatureItem item9 = new FeatureItem();
		item9.resId = R.drawable.settings;
		item9.mFeatureString = "Settings";
		item9.mFeatureType = FeatureType.Settings;
		list.add(item9);
		
		FeatureItem item10 = new FeatureItem();
		item10.resId = R.drawable.barcode_reader;
		item10.mFeatureString = "Barcode Scanner";
		item10.mFeatureType = FeatureType.Scanner;
		list.add(item10);
		
		FeatureItem item11 = new FeatureItem();
		item11.resId = R.drawable.faq;
		item11.mFeatureString = "FAQ";
		item11.mFeatureType = FeatureType.FAQ;
		list.add(item11);
		
		FeatureItem item12 = new FeatureItem();
		item12.resId = R.drawable.about;
		item12.mFeatureString = "Information";
		item12.mFeatureType = FeatureType.About;
		list.add(item12);
		
		return list;
	}
}
