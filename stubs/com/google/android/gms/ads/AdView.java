/*
 * Stand-in for the ad service's banner view: the app only places it in its layouts. It shows
 * nothing and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No ad, so no height.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}
}
