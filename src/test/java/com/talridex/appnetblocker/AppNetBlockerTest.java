/*
 * Robolectric tests that run the splash screen, the app list, search, saved selection, the privacy
 * page, the ads, the VPN switch with FirewallService, and the rate dialog, with shadows in place
 * of the system. setUp resets the static state the app shares across activities and installs three
 * apps, Alpha, Bravo and Charlie, both in the shadow package manager and in
 * MainActivity.installedApps, so each test starts with those three rows. Helpers build
 * MainActivity and run its queued main-thread work, reach a row's checkbox and the switch, and
 * turn the service intent MainActivity sent into a started FirewallService. ShadowVpnBuilder.last
 * holds what the last established VPN was built with.
 */
package com.talridex.appnetblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppNetBlockerTest {

	/**
	 * The Robolectric application, used for shadows, preferences, strings and assets.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The app keeps its state in statics, which outlive one test.
		SplashActivity.mainLaunched = false;
		SplashActivity.showAds = false;
		ApplicationClass.appsLoaded = false;
		MainActivity.savedSelection = null;
		MainActivity.selectedPackageNames = null;
		FirewallService.running = false;
		// With no prepare result, VpnService.prepare gives null, meaning permission is already
		// granted, so the switch starts the service directly.
		ShadowVpnBuilder.last = null;
		ShadowVpnService.setPrepareResult(null);
		// Setting the list directly, instead of waiting for the splash loader, fixes the rows of
		// MainActivity to exactly these three in this order.
		MainActivity.installedApps = new ArrayList<>();
		for (String label : new String[]{"Alpha", "Bravo", "Charlie"}) {
			MainActivity.installedApps.add(install(label));
		}
	}

	/**
	 * Registers a package named com.example. plus the lowercased label, e.g. "Bravo" gives
	 * com.example.bravo, with a blue icon; the app only becomes a row if the caller also adds the
	 * returned info to installedApps.
	 */
	static ApplicationInfo install(String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example." + label.toLowerCase();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.installPackage(info);
		packageManager.setApplicationIcon(info.packageName, new ColorDrawable(Color.BLUE));
		return info.applicationInfo;
	}

	/**
	 * Polls up to 500 times 10 ms, about 5 s of real time, running main-looper work in between so
	 * the loader's results get delivered; on timeout it returns quietly and later assertions fail.
	 */
	static void awaitAppsLoaded() throws InterruptedException {
		for (int i = 0; i < 500 && !ApplicationClass.appsLoaded; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * setup runs create, start, resume and visible; idling then runs posted work such as ad loads.
	 */
	private MainActivity main() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * row is an adapter position, while getChildAt counts visible children, hence the subtraction;
	 * only rows on screen can be reached.
	 */
	private CheckBox checkBox(Activity activity, int row) {
		ListView list = activity.findViewById(R.id.app_list);
		return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.selected);
	}

	private SwitchCompat vpnSwitch(Activity activity) {
		return activity.findViewById(R.id.vpn_switch_sc);
	}

	/**
	 * Robolectric records a started service without running it, so this checks the target class
	 * and then runs onCreate and onStartCommand with flags 0 and start id 1.
	 */
	private ServiceController<FirewallService> startedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FirewallService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(FirewallService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void splashHidesActionBarLoadsSortedAppsAndOpensMainOnce() throws Exception {
		// Installed without a row of its own: the splash must read it from the package manager.
		install("delta");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.getSupportActionBar().isShowing());
		awaitAppsLoaded();
		List<String> labels = new ArrayList<>();
		for (Object info : MainActivity.installedApps) {
			labels.add(((ApplicationInfo) info).loadLabel(app.getPackageManager()).toString());
		}
		// The order is case-insensitive, which puts "delta" before "Internet Blocker", the app
		// itself; a plain String order would put it last.
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "delta", "Internet Blocker"), labels);

		// Nothing starts before time passes; 5 s of looper time opens MainActivity.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second splash opens nothing even after 10 s, since MainActivity is opened once; the
		// reset of SplashActivity.mainLaunched in setUp lets each test see the first opening.
		Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void listShowsIconLabelAndSavedSelection() {
		// The saved selection lives in PreferencesStore under the key
		// MainActivity.ACTION_STOP_SERVICE; saving com.example.bravo must check row 1 only.
		new PreferencesStore(app).putList(MainActivity.ACTION_STOP_SERVICE, new ArrayList<>(Arrays.asList("com.example.bravo")));
		MainActivity activity = main();
		ListView list = activity.findViewById(R.id.app_list);
		assertEquals(3, list.getChildCount());
		for (int row = 0; row < 3; row++) {
			View view = list.getChildAt(row);
			assertEquals(new String[]{"Alpha", "Bravo", "Charlie"}[row], ((TextView) view.findViewById(R.id.app_label)).getText().toString());
			assertTrue(((ImageView) view.findViewById(R.id.app_icon)).getDrawable() instanceof ColorDrawable);
			assertEquals(row == 1, checkBox(activity, row).isChecked());
		}
	}

	@Test
	public void checkboxSelectsAndSelectAllToggles() {
		MainActivity activity = main();
		checkBox(activity, 2).performClick();
		checkBox(activity, 0).performClick();
		// getSelection keeps click order, charlie before alpha; getSelectedPackageNames below
		// follows list order.
		assertEquals(Arrays.asList("com.example.charlie", "com.example.alpha"), activity.appAdapter.getSelection());
		checkBox(activity, 2).performClick();
		assertEquals(Arrays.asList("com.example.alpha"), activity.appAdapter.getSelection());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("com.example.alpha", "com.example.bravo", "com.example.charlie"),
				activity.appAdapter.getSelectedPackageNames());
		assertTrue(checkBox(activity, 1).isChecked());
		// A second select-all when all rows are selected clears the selection.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.appAdapter.getSelection().isEmpty());
		assertFalse(checkBox(activity, 0).isChecked());
	}

	@Test
	public void searchScrollsToFirstMatchingPackage() {
		MainActivity activity = main();
		List<Integer> scrolledTo = new ArrayList<>();
		// The replacement list records positions instead of scrolling; the search listener uses
		// whatever appList holds.
		activity.appList = new ListView(activity) {
			@Override
			public void smoothScrollToPositionFromTop(int position, int offset, int duration) {
				scrolledTo.add(position);
			}
		};
		SearchView search = activity.findViewById(R.id.search_view);
		for (String query : new String[]{"CH", "CHARL", "nomatch", "", "bRaV"}) {
			search.setQuery(query, false);
		}
		// Five queries give three scrolls: case is ignored, "CHARL" adds no second scroll to row
		// 2, "nomatch" scrolls nowhere, the empty query goes to row 0 and "bRaV" to row 1.
		assertEquals(Arrays.asList(2, 0, 1), scrolledTo);
	}

	@Test
	public void selectionSurvivesRestart() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		checkBox(first.get(), 1).performClick();
		first.pause().stop().destroy();
		// Clearing the in-memory copy forces the second activity to read the stored selection.
		MainActivity.savedSelection = null;
		// An app installed since shifts the rows; the selection keeps to its app.
		MainActivity.installedApps.add(0, install("Aardvark"));

		MainActivity second = main();
		// Bravo moved from row 1 to row 2 behind Aardvark, and its box moved with it.
		assertTrue(checkBox(second, 2).isChecked());
		assertFalse(checkBox(second, 1).isChecked());
	}

	@Test
	public void privacyPolicyOpensBundledPage() throws Exception {
		MainActivity activity = main();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_privacy));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

		PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
		// The policy screen's whole content view is the WebView, so it is the first child of
		// android.R.id.content.
		WebView webView = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/Privacy_Policy_Internet_Blocker.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(new String(app.getAssets().open("Privacy_Policy_Internet_Blocker.html").readAllBytes()).contains("Privacy Policy"));
	}

	@Test
	public void consentAllowsBannerSizedAndShownOnLoad() {
		MainActivity activity = main();
		LinearLayout container = activity.findViewById(R.id.adContainerView);
		assertEquals(1, container.getChildCount());
		assertEquals(container, activity.bannerView.getParent());
		assertEquals(View.VISIBLE, activity.bannerView.getVisibility());
		// Screen width in dp, truncated, as the banner size is derived from it; the container's
		// height must equal that banner's height in pixels.
		int widthDp = (int) (app.getResources().getDisplayMetrics().widthPixels / app.getResources().getDisplayMetrics().density);
		assertEquals(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp).getHeightInPixels(activity),
				container.getLayoutParams().height);
	}

	@Test
	public void interstitialLoadsOnResumeAndShowsOnToggle() {
		// Makes MainActivity load an interstitial; clicking the switch shows it, after which the
		// reference is cleared and interstitialReady is set.
		SplashActivity.showAds = true;
		MainActivity activity = main();
		assertNotNull(activity.interstitialAd);
		vpnSwitch(activity).performClick();
		assertNull(activity.interstitialAd);
		assertTrue(activity.interstitialReady);
	}

	@Test
	public void switchStartsFirewallForSelectedAppsOnly() {
		MainActivity activity = main();
		checkBox(activity, 0).performClick();
		checkBox(activity, 2).performClick();
		// Charlie is removed after being selected, so the saved selection still lists it while the
		// VPN lets in only alpha.
		shadowOf(app.getPackageManager()).deletePackage("com.example.charlie");
		vpnSwitch(activity).performClick();

		assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_firewall_started)));
		assertEquals(Arrays.asList("com.example.alpha", "com.example.charlie"), new PreferencesStore(app).getList(MainActivity.ACTION_STOP_SERVICE));
		startedService();
		assertTrue(FirewallService.isRunning());
		assertEquals(Arrays.asList("com.example.alpha"), ShadowVpnBuilder.last.allowedApplications);
		assertEquals(Arrays.asList("0.0.0.0/0"), ShadowVpnBuilder.last.routes);

		// While it runs, the selection is locked.
		checkBox(activity, 1).performClick();
		// While the service runs a click cannot check a box, and select-all only shows the stop
		// notice.
		assertFalse(checkBox(activity, 1).isChecked());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
		assertEquals(activity.getString(R.string.service_stop_info), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("com.example.alpha", "com.example.charlie"), activity.appAdapter.getSelection());
	}

	@Test
	public void firewallAsksVpnPermissionFirst() {
		// A prepare intent means permission is missing: the switch must ask first, go back off on
		// cancel, ask again with request code 15 and start the service only on RESULT_OK.
		ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
		MainActivity activity = main();
		checkBox(activity, 1).performClick();
		vpnSwitch(activity).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(vpnSwitch(activity).isChecked());
		vpnSwitch(activity).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(15, request.requestCode);
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		startedService();
		assertEquals(Arrays.asList("com.example.bravo"), ShadowVpnBuilder.last.allowedApplications);
	}

	@Test
	public void firewallWithNothingSelectedTakesNoTraffic() {
		vpnSwitch(main()).performClick();
		startedService();
		// With nothing selected the service starts but never establishes a VPN, so no app's
		// traffic is taken.
		assertNull(ShadowVpnBuilder.last);
	}

	@Test
	public void switchOffStopsFirewallAndReportsState() throws Exception {
		MainActivity activity = main();
		checkBox(activity, 0).performClick();
		vpnSwitch(activity).performClick();
		ServiceController<FirewallService> service = startedService();

		vpnSwitch(activity).performClick();
		// Idling delivers the stop broadcast to the service's receiver and the state broadcast
		// back to the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_firewall_stopped)));
		assertFalse(FirewallService.isRunning());
		assertFalse(ShadowVpnBuilder.last.established.getFileDescriptor().valid());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// vpnRunning is private, hence the reflection.
		Field vpnRunning = MainActivity.class.getDeclaredField("vpnRunning");
		vpnRunning.setAccessible(true);
		assertFalse((Boolean) vpnRunning.get(activity));
	}

	@Test
	public void rateDialogOnFifthStartUntilRated() {
		MainActivity activity = main();
		SwitchCompat vpnSwitch = vpnSwitch(activity);
		// Each on-off pair is one start: starts 1 to 4 raise RATE_ME_COUNTER to 1..4 with no
		// dialog, the fifth resets it to 0 and shows the dialog. Round 0 closes with the cross,
		// leaving APP_RATED false so the cycle repeats; round 1 presses Rate, setting APP_RATED.
		for (int round = 0; round < 2; round++) {
			for (int start = 1; start <= 4; start++) {
				vpnSwitch.performClick();
				vpnSwitch.performClick();
				assertEquals(start, SettingsPrefs.getInt(app, "RATE_ME_COUNTER", -1));
			}
			assertNull(ShadowDialog.getLatestDialog());
			vpnSwitch.performClick();
			vpnSwitch.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, SettingsPrefs.getInt(app, "RATE_ME_COUNTER", -1));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			ArrayList<View> found = new ArrayList<>();
			// First the cross, which is no rating; then the rate button.
			dialog.getWindow().getDecorView().findViewsWithText(found, round == 0 ? "\u2715" : "Rate", View.FIND_VIEWS_WITH_TEXT);
			found.get(found.size() - 1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(round == 1, SettingsPrefs.getBoolean(app, "APP_RATED", false));
			// Clears the recorded dialog so the next check sees only a new one.
			ShadowDialog.reset();
		}
		// Once rated, six more starts show no dialog.
		for (int start = 0; start < 6; start++) {
			vpnSwitch.performClick();
			vpnSwitch.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
