package com.androidsx.rateme;

import android.os.Parcelable;

/** Stand-in for the rate-me library, which is not served here: hears how the rate dialog ended. */
public interface OnRatingListener extends Parcelable {

	enum RatingAction {
		DISMISSED_WITH_CROSS,
		RATED_HIGH_OPENED_STORE,
		RATED_LOW_SENT_FEEDBACK,
		RATED_LOW
	}

	void onRating(RatingAction action, float rating);
}
