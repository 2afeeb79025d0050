package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's banner, which is not served here: a load with an ad unit
 * id shows a plain placeholder banner; a load without one fails.
 */
public class AdView extends TextView {

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 224, 130));
		setTextColor(Color.BLACK);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Loads asynchronously, as the SDK does, and reports to the listener on the main thread. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (TextUtils.isEmpty(adUnitId) || adSize == null) {
				adListener.onAdFailedToLoad(new LoadAdError(1, "Missing ad unit id or ad size"));
			} else {
				setText("Ad");
				setHeight(adSize.getHeightInPixels(getContext()));
				adListener.onAdLoaded();
			}
		});
	}
}
