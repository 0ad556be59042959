/*
 * Stand-in for the ad service's banner view: the app places it in its layouts and hands it a
 * request. It shows nothing and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// No ad service here.
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No ad, so no height.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}
}
