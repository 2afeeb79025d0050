package com.google.android.ump;

/** Stand-in for Google's User Messaging Platform, which is not served here: no form is ever required. */
public class ConsentRequestParameters {

	public static class Builder {

		/** With no form to show, the age tag changes nothing here. */
		public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
