/*
 * Lets the user pick a drug icon from two wheels, one of shape images and one of color swatches,
 * and returns the two chosen positions to the activity that started it. onCreate sets the layout,
 * then initFields looks up the wheels and buttons, and the two init methods give each wheel its
 * adapter and start it at position 2. Save joins the positions as "shape,color" into the "icon"
 * extra with result code 999. Cancel finishes without setting a result. Both wheels' scroll
 * listeners write the shared scrolling flag.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class FavoriteIconSelectedForm extends TMActivity {

	private WheelView shape;
	private WheelView color;
	private String icon;
	/**
	 * Shared by both wheels: set true when either one starts scrolling and false when either one
	 * stops.
	 */
	private boolean scrolling = false;
	
	Button btnCancel, btnSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.favorite_icon_selected_form);
		super.onCreate(savedInstanceState);
		
		// Must run before the two wheel calls below, because it assigns shape and color; before it
		// they are null.
		initFields();
		initImageWheel(shape, UserDrugData.shapeflags);
		initColorWheel(color, UserDrugData.colorflags);
		setAds();
	}
	
	@Override
	public String getTrackerPagePath() {
		return "/FavoriteDrugIconSeleted";
	}
	
	void initFields() {
		shape = (WheelView)findViewById(R.id.shape);
		color = (WheelView)findViewById(R.id.color);
		btnCancel = (Button) findViewById(R.id.cancel);
		btnSave = (Button) findViewById(R.id.save);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.cancel) {
					tracker.trackEvent("Favorite",
							"Add User-defined IconSelected", "Cancel", 0);
					finish();
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.save) {
					tracker.trackEvent("Favorite",
							"Add User-defined IconSelected", "Save", 0);
					saveResultAndReturn();
				}
			}
		});
	}
	
	/**
	 * The parameter hides the field of the same name, so the method works on whichever wheel is
	 * passed. The flags are drawable resource ids, since the adapter passes them to
	 * setImageResource. Starting at position 2 means Save returns 2 for this wheel if the user
	 * never moves it.
	 */
	void initImageWheel(WheelView shape, final int[] flags) {
		shape.setViewAdapter(new ImageTextAdapter(this, flags));

		shape.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		// attach wheel scroll listener
		shape.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		// set current item
		shape.setCurrentItem(2);
	}

	void initColorWheel(WheelView color, final int[] colorflags) {
		color.setViewAdapter(new ImageColorAdapter(this, colorflags));
		
		color.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		// attach wheel scroll listener
		color.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		// set current item
		color.setCurrentItem(2);
	}
	
	private void saveResultAndReturn() {
		Intent intent = new Intent(this, FavoriteAddUserdefinedForm.class);
		
		// These are wheel positions, not resource ids or colors. A shape at position 0 and a color
		// at position 4 give "0,4", and the receiver must look the values up in the same flag
		// arrays.
		icon = shape.getCurrentItem()+","+color.getCurrentItem();
		intent.putExtra("icon", icon);
		// The class named in the Intent does not route the result. The result goes back to
		// whichever activity started this one, and that activity sees code 999.
		setResult(999, intent);
		
		finish();
	}
	
	/**
	 * Each row inflates favorite_icon_selected_form_item with no text view id (0) and shows
	 * flags[index] as its image. Only the two-argument constructor sets flags.
	 */
	private class ImageTextAdapter extends AbstractWheelTextAdapter {
		private int[] flags;

		// Constructor
		protected ImageTextAdapter(Context context) {
			super(context, R.layout.favorite_icon_selected_form_item, 0);
		}

		protected ImageTextAdapter(Context context, final int[] flag) {
			this(context);
			this.flags = flag;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// super.getItem reuses cachedView or inflates the item layout; the image is then set
			// on whichever view comes back.
			View view = super.getItem(index, cachedView, parent);

			ImageView img = (ImageView) view.findViewById(R.id.item);
			img.setImageResource(flags[index]);

			return view;
		}

		@Override
		public int getItemsCount() {
			return flags.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// An empty label leaves only the image visible in each row.
			return "";
		}
	}
	
	/**
	 * Uses the same row layout as the shape adapter, but paints flags[index] as the image's
	 * background. Entries of colorflags are therefore color values rather than resource ids.
	 */
	private class ImageColorAdapter extends AbstractWheelTextAdapter {
		private int[] flags;

		// Constructor
		protected ImageColorAdapter(Context context) {
			super(context, R.layout.favorite_icon_selected_form_item, 0);
		}

		protected ImageColorAdapter(Context context, final int[] flag) {
			this(context);
			this.flags = flag;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			ImageView img = (ImageView) view.findViewById(R.id.item);
			img.setBackgroundColor(flags[index]);

			return view;
		}

		@Override
		public int getItemsCount() {
			return flags.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}
	}
}
