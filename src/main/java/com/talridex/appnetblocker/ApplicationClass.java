package com.talridex.appnetblocker;

import android.app.Application;

public class ApplicationClass extends Application {

	/** Simple name of the activity that was created last. */
	public static String currentActivity = "";

	public static boolean appsLoaded = false;

	/** SplashActivity opens MainActivity only when no ad is awaited or the awaited ad has finished. */
	public static boolean waitForAd = false;
	public static boolean adFinished = false;
}
