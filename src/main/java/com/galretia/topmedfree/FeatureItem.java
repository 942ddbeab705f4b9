/*
 * Holds one menu tile's drawable id, label and type, plus its bound views.
 */
package com.galretia.topmedfree;

import android.widget.ImageView;
import android.widget.TextView;

public class FeatureItem {
	int resId;
	String mFeatureString;
	FeatureType mFeatureType;
	ImageView mFeatureIcon;
	TextView  mFeatureName;
}
