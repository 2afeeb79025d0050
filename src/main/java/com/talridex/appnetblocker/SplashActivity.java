/*
 * Launch screen that decides for this session whether ads show, and loads the installed-app list
 * for MainActivity. It compares the current time with a limit decoded from remoteConfigBlob and,
 * once past it, turns on showAds through a rollChance roll. A background task fetches the
 * installed applications into MainActivity.installedApps and sorts them. After that task finishes,
 * a delayed runnable opens MainActivity and closes this screen, unless an app-open ad is showing
 * or still awaited.
 */
package com.talridex.appnetblocker;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class SplashActivity extends AppCompatActivity {
	/**
	 * 5000 ms, counted from when the app list finishes loading, not from onCreate.
	 */
	private final int splashDelayMs = 5000;
	long startTime;
	long remoteLimit;

	public static String sessionKey = "";

	public static String remoteConfigBlob = ";49:323:79493";
	public static boolean showAds = false;

	public static boolean mainLaunched = false;

	PackageManager packageManager;


	/**
	 * nextInt(100) gives 0 to 99 and roll <= level passes, so a level of 60 succeeds on the 61
	 * values 0 to 60, about 61% of the time.
	 */
	public boolean rollChance(int level) {
		//level - chance in (0-100)
		int roll = (new Random()).nextInt(100);
		if (roll <= level) {
			return true;
		} else
			return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		ApplicationClass.currentActivity = getClass().getSimpleName();
		getSupportActionBar().hide();

		startTime = System.currentTimeMillis();
		// The time goes through encode and decode and comes back unchanged. If a parse fails,
		// remoteLimit stays 0, and the comparison below then always passes.
		sessionKey = StringScrambler.encode("" + startTime);
		try {
			startTime = Long.parseLong(StringScrambler.decode(sessionKey));
			remoteLimit = Long.parseLong(StringScrambler.decode(remoteConfigBlob));
		} catch (Exception ignored) {
		}
		try {

			if (startTime >= remoteLimit) {
				showAds = rollChance(60);
			}
		} catch (Exception e) {
			showAds = false;
		}


		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				packageManager = getPackageManager();
				// Runs off the main thread. The sort calls loadLabel for both sides of every
				// comparison and orders the apps by label, ignoring case.
				MainActivity.installedApps = packageManager
				.getInstalledApplications(PackageManager.GET_META_DATA);
				Collections.sort(MainActivity.installedApps, new Comparator<ApplicationInfo>() {
					public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
						return lhs.loadLabel(packageManager).toString().compareToIgnoreCase(
						rhs.loadLabel(packageManager).toString());
					}
				});

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Set before the delayed launch is scheduled.
			ApplicationClass.appsLoaded=true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The static mainLaunched flag prevents a second launch. It is set even when
					// the ad check below blocks the start, and this runnable is not rescheduled.
					if (!mainLaunched && !AppOpenManager.isShowingAd) {
						mainLaunched = true;

						if(ApplicationClass.waitForAd==false ||  ApplicationClass.adFinished) {
							Intent i = new Intent(SplashActivity.this, MainActivity.class);
							startActivity(i);
							finish();
						}
					}
				}
			}, splashDelayMs);
			}

		}.execute();
	}
}
