package com.google.android.ump;

/** Stand-in for Google's User Messaging Platform, which is not served here: no form is ever required. */
public interface ConsentForm {

	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
