package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: no network, placeholder ads. */
public class AdSize {

	private final int heightDp;

	AdSize(int heightDp) {
		this.heightDp = heightDp;
	}

	/** A banner as wide as given, in the 320 x 50 proportion, at most 90 dp high. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
		return new AdSize(Math.min(90, widthDp * 50 / 320));
	}

	public int getHeightInPixels(Context context) {
		return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
	}
}
