/*
 * List adapter for pill search results, built on AlternateColorArrayAdapter. newView inflates a
 * row once and keeps its image view in a ViewHolder stored as the view's tag, so reused rows skip
 * the lookup. For each position it fills the text from the Pill, converts shape, color and score
 * ids to names using the parallel PillIdData arrays, shows a detail icon only for identifier
 * source id 1, and loads a small image when online.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretia.imageloader.AsyncImageLoader;
import com.galretia.imageloader.ImageLoader;
import com.galretia.phpjson.Pill;
import com.galretia.util.Utility;

import java.util.Arrays;
import java.util.List;

public class PillIdSearchResultArrayAdapter extends
		AlternateColorArrayAdapter<Pill> {
	/**
	 * This is the same list passed to super, so positions here match the base adapter's items.
	 */
	private List<Pill> items;
	AsyncImageLoader asyncImgLoader;
	ImageLoader imageLoader; 
	LayoutInflater mInflater;
	AlertDialog alertDialog;
	Context mctx;
	
	public PillIdSearchResultArrayAdapter(Context context,
			int textViewResourceId, List<Pill> items_) {
		super(context, textViewResourceId, items_);
		this.items = items_;
		asyncImgLoader = new AsyncImageLoader(context);
		imageLoader = new ImageLoader(context);
		mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		mctx = context;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;		
		// On the first inflate the holder is created and stored in the tag. A reused row gets it
		// back from the tag.
		if (view == null) {
			// Not reusing a view, initialize from scratch			
			view = mInflater.inflate(R.layout.pill_id_result_item, parent, false);			
			
			holder = new ViewHolder(mctx);
			holder.imageView = (ImageView) view
					.findViewById(R.id.imageid);
			view.setTag(holder);
		} else {	
			holder = (ViewHolder) view.getTag();
		}
		
		displayTextItem(view, position);
		displayDetailImage(view, position);
		displayImageItem(holder, position);
		
		return view;
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	public AsyncImageLoader getAsyncImageLoader() {
		return asyncImgLoader;
	}

	private void displayTextItem(View view, int position) {
		TextView txt = (TextView) view.findViewById(R.id.txt);

        TextView drugCode = (TextView) view.findViewById(R.id.drugCode);
		TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		TextView txt2 = (TextView) view.findViewById(R.id.txt2);
		TextView txt3 = (TextView) view.findViewById(R.id.txt3);
		TextView txt4 = (TextView) view.findViewById(R.id.txt4);
		Pill pill = items.get(position);
		SearchParams.getPillById(getContext(), pill);
		// The names are written back onto the Pill object itself, so every bind of this row sets
		// them again.
		pill.setShapeName(getNameById(PillIdData.shapeNames, PillIdData.shapes, pill.getShapeId()));
		pill.setColorName(getNameById(PillIdData.colorNames, PillIdData.colors, pill.getColorId()));
		pill.setScoringName(getNameById(PillIdData.scoreNames, PillIdData.scores, pill.getScoringId()));
		// Numbering starts at 1, so position 0 shows "1. " followed by the drug name.
		txt.setText((position + 1) + ". " + pill.getDrugName());

        // The code is joined into the format string, and the code type then fills the %s. A type
        // "X" with code "123" gives "X Code: 123".
        String format = "%s Code: " + pill.getCode();
        drugCode.setText(String.format(format, pill.getCodeType()));
		
		txt1.setText("Shape: " + pill.getShapeName());
		txt2.setText("Color: " + pill.getColorName());
		txt3.setText("Score: " + pill.getScoringName());
		txt4.setText("Imprint: " + pill.getImprint());
	}

	/**
	 * Three outcomes: no image shows noimage, no connection shows nointernet, and otherwise the
	 * view is tagged with the small-image URL and loaded.
	 */
	private void displayImageItem(ViewHolder holder, int position) {

		holder.imageName = items.get(position).getImageName();		
		if (holder.hasImage()) {
			if (Utility.isInternetConnected(getContext())) {
				holder.imageView.setTag(holder.getSmallImageUrl());
				imageLoader.displayImage(holder.getSmallImageUrl(), holder.imageView, R.drawable.loadingimage, R.drawable.noimage );
			} else {
				holder.imageView.setImageResource(R.drawable.nointernet);
			}
		} else {
			holder.imageView.setImageResource(R.drawable.noimage);
		}		
	}
	
	/**
	 * names and values are parallel arrays. The id is converted to a string and looked up in
	 * values, and the name at the same index is returned. With values {"3","7"}, id 7 gives
	 * names[1]. An id that is missing gives index -1, so the exception is caught and logged and ""
	 * is returned.
	 */
	private String getNameById(String[] names, String[]values, int id) {
		String name = "";
		try {
			name = names[Arrays.asList(values).indexOf(String.valueOf(id))];
		} catch(Exception e) {
			Log.e("PILL_ID", "getNameById()", e);
		}
		return name;
	}
	
	private void displayDetailImage(View view, int position) {
		// Source id 1 is the only case where the detail icon is visible, the same rule
		// PillIdSearchImageForm uses for its details link.
		int identifiersourceid = items.get(position).getIdentifierSourceId();
		ImageView imageDetail = (ImageView) view.findViewById(R.id.imagedetail);
		
		if (identifiersourceid == 1) {
			imageDetail.setVisibility(View.VISIBLE);
		} else {
			imageDetail.setVisibility(View.GONE);
		}
	}
}
