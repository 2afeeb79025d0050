package com.google.android.ump;

import android.app.Activity;

/** Stand-in for Google's User Messaging Platform, which is not served here: no form is ever required. */
public class ConsentInformation {

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	private boolean canRequestAds;

	/** The update always succeeds: no form is required, so ads may be requested from then on. */
	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		canRequestAds = true;
		onSuccess.onConsentInfoUpdateSuccess();
	}

	public boolean canRequestAds() {
		return canRequestAds;
	}
}
