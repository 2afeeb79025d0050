package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK, which is not served here: no network, placeholder ads. */
public class MobileAds {

	/** There is no ad network here to set up. */
	public static void initialize(Context context) {
	}
}
