/*
 * Stand-in for the ad service's request: the app builds one for AdView.loadAd, which sends it
 * nowhere.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
