/*
 * Stand-in for Google Mobile Ads' AdView: an ad service, not rebuilt. A plain view that shows no
 * ad; it only holds the ad area's place in the splashes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads nothing: the area stays a plain grey box. */
	public void loadAd(AdRequest adRequest) {
		setBackgroundColor(0xFF555555);
	}
}
