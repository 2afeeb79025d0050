package com.talridex.appnetblocker;

public class AppOpenManager {

	/** True while an app-open ad covers the screen; SplashActivity waits for it to end. */
	public static boolean isShowingAd = false;
}
