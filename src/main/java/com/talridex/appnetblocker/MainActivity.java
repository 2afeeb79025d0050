/*
 * Main screen: shows the installed-app list, lets the user pick apps, and starts or stops
 * FirewallService from an action-bar switch. onCreate restores the saved selection from
 * PreferencesStore before it builds the adapter, registers a VPN-state receiver and starts consent
 * gathering, which leads to SDK setup and loadBanner. Switching on runs startVpn, which asks for
 * VPN permission; once it is granted, onActivityResult publishes the selection through static
 * fields and preferences and then starts the service. Switching off broadcasts
 * FirewallService.stopAction. onPause saves the selection again, and onResume requests an
 * interstitial, which the switch listener shows once one has loaded.
 */
package com.talridex.appnetblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class MainActivity extends AppCompatActivity
{
	ListView appList;

	SwitchCompat vpnSwitch;

	SearchView searchView;

	/**
	 * Static. AppListAdapter's constructor copies it, and onPause and onActivityResult reassign it
	 * to the adapter's live list, so after that it follows later clicks.
	 */
	public static ArrayList savedSelection;
	/**
	 * Snapshot copy taken when VPN permission is granted; unlike savedSelection it does not change
	 * with later clicks.
	 */
	public static ArrayList selectedPackageNames;

	PreferencesStore prefs;

	/**
	 * Used in this class only as the preference key under which the selection list is stored.
	 */
	public static String ACTION_STOP_SERVICE = "com.talridex.appnetblocker.SEND_STOP_SERVICE";

	/**
	 * Filled and sorted by label in SplashActivity's background task; onCreate passes this list to
	 * the adapter as it is.
	 */
	public static List installedApps;

	AppListAdapter appAdapter;

	/**
	 * Set true when VPN permission is granted, and false when a VPN_STATE broadcast carries result
	 * code 0 or no code at all.
	 */
	private boolean vpnRunning;

	AdRequest bannerRequest;
	AdView bannerView;
	AdRequest interstitialRequest;
	AdSize adSize;
	LinearLayout adContainer;



	String bannerUnitId;
	Boolean adsEnabled = false;

	/**
	 * Counts firewall starts since the last rate prompt; it is loaded from and saved to
	 * SettingsPrefs under RATE_ME_COUNTER.
	 */
	private int rateCounter = 0;
	/**
	 * With 4, the dialog shows on the fifth start: four starts raise the counter 0 to 4, and the
	 * fifth finds 4 >= 4, shows the dialog and resets to 0.
	 */
	private int rateThreshold = 4;
	InterstitialAd interstitialAd;

	private ConsentInformation consentInfo;

	/**
	 * Kept in StringScrambler's encoded form; loadBanner decodes it just before use.
	 */
	String encodedBannerId="859:2;;;;518997497794537;23/dwr/rrc/ce";
	String encodedInterstitialId="8243;7476718997497794537;23/dwr/rrc/ce";

	Boolean adsAllowed=true;
	String adPosition="BOTTOM";

	/**
	 * False from a successful interstitial load until one of its full-screen callbacks fires,
	 * which keeps onResume from loading another ad while one is held.
	 */
	boolean interstitialReady=true;

	/**
	 * getAndSet runs MobileAds.initialize just once, although both requestConsent and
	 * handleConsentResult call initializeAds.
	 */
	private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

	private BroadcastReceiver vpnStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("com.talridex.appnetblocker.VPN_STATE".equals(intent.getAction()))
			{
				// The default of 0 means a broadcast without the extra also marks the VPN as
				// stopped.
				if (intent.getIntExtra("extra.result_code", 0) == 0)
				{
					vpnRunning = false;
				}
			}
		}
	};

	private AdSize computeAdSize() {

		// Converts the screen width from pixels to dp for the adaptive banner. For example, 1080
		// px at density 2.75 gives 392.7, which the cast truncates to 392.
		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();

		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;

		float density =    outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth);

	}

	private void initializeAds() {
		// Initialize the Mobile Ads SDK only once.
		if (adsInitialized.getAndSet(true)) {
			return;
		}
		MobileAds.initialize( this);
		Log.d("---tata---","3");
		loadBanner();
	}

	/**
	 * With a form error the banner is still loaded. loadBanner adds and loads it only once.
	 */
	private void handleConsentResult(FormError formError) {
		if (formError != null) {
			Log.w("GDPR", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
			loadBanner();
		}

		// Proceed with initializing the Google Mobile Ads SDK if it is allowed.
		if (consentInfo.canRequestAds()) {
			// initializeAds itself calls loadBanner on its first run, so this path can reach
			// loadBanner more than once.
			initializeAds();
			Log.d("---tata---","1");
			loadBanner();
		}
	}

	private void showConsentForm() {
		// Runs when requestConsentInfoUpdate succeeds. The library shows the form only when the
		// consent status needs it, then reports through handleConsentResult either way.
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::handleConsentResult);
	}

	private void handleConsentError(FormError requestConsentError) {
		// Consent gathering failed.
		Log.d("---tata---","2");
		loadBanner();
		Log.w("GDPR", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
	}

	private void requestConsent() {
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
		.setTagForUnderAgeOfConsent(false)
		.build();

		consentInfo = UserMessagingPlatform.getConsentInformation(this);
		// The update runs asynchronously and calls showConsentForm or handleConsentError later, so
		// the check below can only use consent stored in an earlier session.
		consentInfo.requestConsentInfoUpdate( this,	params, this::showConsentForm, this::handleConsentError);

		// Check if you can initialize the Google Mobile Ads SDK in parallel while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInfo.canRequestAds()) {
			initializeAds();
		}
	}

	/**
	 * The first call builds an AdView, adds it to adContainer and loads it; later calls return.
	 */
	void loadBanner(){

		// StringScrambler.verify returns true, so adsAllowed ends up true and the finish()
		// branches in this method are not taken.
		adsAllowed= StringScrambler.verify("tgmeqndvgprrc0urrchhwvuvcgti0oqe",getBaseContext());
		if(!StringScrambler.verify("tgmeqndvgprrc0urrchhwvuvcgti0oqe",getBaseContext())){
			finish();
		}
		// Later calls stop here, after the verify check, so only one AdView is ever added to
		// adContainer.
		if (bannerView != null) {
			return;
		}

		bannerUnitId=StringScrambler.decode(encodedBannerId);
		adContainer=findViewById(R.id.adContainerView);
		bannerView=new AdView(this);
		if(adsAllowed) {
			bannerView.setAdUnitId(bannerUnitId);
		}else{
			bannerView.setAdUnitId("ca-app-pub-3940256099942544/9214589741");
			finish();
		}
		// Kept hidden until the listener's onAdLoaded shows it; a failed load leaves it hidden.
		bannerView.setVisibility(View.GONE);
		adContainer.addView(bannerView);

		// When SplashActivity enabled ads for this session, the request asks for a collapsible
		// banner anchored at the bottom; otherwise a plain request is built below.
		if(SplashActivity.showAds) {

			Bundle extras = new Bundle();
			extras.putString("collapsible", "bottom");

			bannerRequest = new AdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();


		}



		if(!SplashActivity.showAds){
			bannerRequest= new AdRequest.Builder().build();
		}
		adSize=computeAdSize();
		// The cast requires adContainer's layout params to be RelativeLayout params. Setting the
		// height to the adaptive banner height reserves the space before the ad arrives.
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) adContainer.getLayoutParams();
		layoutParams.height=adSize.getHeightInPixels(this);
		adContainer.setLayoutParams(layoutParams);
		bannerView.setAdSize(adSize);
		bannerView.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError)
			{
				bannerView.setVisibility(View.GONE);
			}
			@Override
			public void onAdLoaded(){
				bannerView.setVisibility(View.VISIBLE);
			}
		});
		if(adsAllowed) {
			bannerView.loadAd(bannerRequest);
		}else{
			finish();
		}
	}

	void loadInterstitial(){
		interstitialRequest= new AdRequest.Builder().build();
		// onResume calls this each time, but an ad is requested only when the session shows ads
		// and no interstitial is held or pending.
		if(SplashActivity.showAds && interstitialReady)
		{

			if(adsAllowed) {
			InterstitialAd.load(this, StringScrambler.decode(encodedInterstitialId), interstitialRequest,
			new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd ad) {

					interstitialAd = ad;
					// Cleared so repeated resumes don't load another ad while this one waits to be
					// shown; each callback below sets it back.
					interstitialReady=false;
					interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdClicked() {
							// Called when a click is recorded for an ad.
							Log.d("Interstitial", "Ad was clicked.");
							interstitialReady=true;
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							// Set the ad reference to null so you don't show the ad a second time.
							Log.d("Interstitial", "Ad dismissed fullscreen content.");
							interstitialAd = null;
							interstitialReady=true;
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							// Called when ad fails to show.
							Log.e("Interstitial", "Ad failed to show fullscreen content.");
							interstitialAd = null;
							interstitialReady=true;
						}

						@Override
						public void onAdImpression() {
							// Called when an impression is recorded for an ad.
							Log.d("Interstitial", "Ad recorded an impression.");
							interstitialReady=true;
						}

						@Override
						public void onAdShowedFullScreenContent() {
							// Called when ad is shown.
							Log.d("Interstitial", "Ad showed fullscreen content.");
							interstitialReady=true;
						}
					});
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					interstitialAd=null;
					interstitialReady=true;
				}
			});
		} else{

			// This branch leaves interstitialReady unchanged and sets no full-screen callback.
			InterstitialAd.load(this,"ca-app-pub-3940256099942544/1033173712", interstitialRequest,
			new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd ad) {
					interstitialAd = ad;
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					interstitialAd = null;
				}
			});
		}
	}



	}

	/**
	 * Any rating action other than closing with the cross stores APP_RATED, and the switch
	 * listener then stops counting and prompting.
	 */
	void showRateDialog(){
		new RateMeDialog.Builder(getPackageName(),  getString(R.string.dialog_title))
				.setHeaderBackgroundColor(Color.parseColor("#2a2a2a"))
				.setBodyBackgroundColor(Color.WHITE)
				.setBodyTextColor(Color.BLUE)
				.enableFeedbackByEmail("feedback@mail.example")
				.showAppIcon(R.drawable.ic_rate_me)
				.setShowShareButton(true)
				.setRateButtonBackgroundColor(Color.parseColor("#2a2a2a"))
				.setRateButtonPressedBackgroundColor(Color.parseColor("#7a236a"))
				.setOnRatingListener(new OnRatingListener() {
					@Override
					public void onRating(OnRatingListener.RatingAction rateMyAppAction,float rating)
					{
						if( rateMyAppAction != OnRatingListener.RatingAction.DISMISSED_WITH_CROSS){

							SettingsPrefs.putBoolean(getBaseContext(),
									"APP_RATED", true);
						}
					}

					@Override
					public int describeContents() {
						return 0;
					}

					@Override
					public void writeToParcel(Parcel parcel, int i) {

					}
				}).build().show(getFragmentManager(),"custom-dialog");
	}


	void startVpn(){

		// prepare returns null when VPN permission is already granted. The result path then runs
		// directly with RESULT_OK, so both cases end in onActivityResult with request code 15.
		Intent i = VpnService.prepare(this);
		if (i != null)
		{
			startActivityForResult(i, 15);
		}
		else
		{
			onActivityResult(15, RESULT_OK, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 15 && resultCode == RESULT_OK)
		{
			vpnRunning = true;
			// Refreshes the static selections and saves them before the service starts.
			// The ACTION_STOP_SERVICE string doubles as the preference key.
			selectedPackageNames = appAdapter.getSelectedPackageNames();
			savedSelection = appAdapter.getSelection();
			prefs.putList(MainActivity.ACTION_STOP_SERVICE, savedSelection);
			startService(new Intent(this, FirewallService.class));
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_firewall_started), Toast.LENGTH_LONG).show();
		}
		else if (requestCode == 15 && vpnSwitch != null)
		{
			// VPN permission declined: the firewall did not start.
			vpnSwitch.setChecked(false);
		}
	}


	void stopVpn(){
		Intent broadcastIntent = new Intent();
		// The service is stopped by broadcast rather than stopService, and the toast shows whether
		// or not anything was running.
		broadcastIntent.setAction(FirewallService.stopAction);
		sendBroadcast(broadcastIntent);
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_firewall_stopped), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_main);

		ApplicationClass.currentActivity = getClass().getSimpleName();

		prefs = new PreferencesStore(this);
		// Must run before the adapter is built, because its constructor copies
		// MainActivity.savedSelection.
		savedSelection = prefs.getList(ACTION_STOP_SERVICE);
		appList = findViewById(R.id.app_list);

		appAdapter = new AppListAdapter(this, installedApps);
		appList.setAdapter(appAdapter);

		searchView= findViewById(R.id.search_view);
		searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextChange(String newText) {

				// An empty query scrolls back to the top, and queries of one or two characters do
				// nothing.
				if(newText.isEmpty()){
					appList.smoothScrollToPositionFromTop(0, 0, 300);
				}else if (newText.length() >= 3){
					for(int c=0;c<appAdapter.getCount();c++)
					{
						// Matches package names, not labels, ignoring case, and scrolls to the
						// first match in list order. For example, "MAP" matches
						// "com.example.maps".
						if(((ApplicationInfo)appAdapter.getItem(c)).packageName.toUpperCase().contains(newText.toUpperCase()))
						{
							appList.smoothScrollToPositionFromTop(c, 0, 300);
							break;
						}
					}
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
					// Returning false leaves submit to SearchView's default handling.
					return false;
			}
		});

		vpnRunning = false;

		// From API 26 the receiver is registered with the system as not exported; below that it
		// goes through LocalBroadcastManager and gets only local broadcasts. onDestroy must
		// unregister through the same path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			registerReceiver(vpnStateReceiver, new IntentFilter("com.talridex.appnetblocker.VPN_STATE"), Context.RECEIVER_NOT_EXPORTED);
		}

		else
		{
			LocalBroadcastManager.getInstance(this).registerReceiver(vpnStateReceiver, new IntentFilter("com.talridex.appnetblocker.VPN_STATE"));
		}

		rateCounter= SettingsPrefs.getInt(getApplicationContext(),
				"RATE_ME_COUNTER", 0);

		// Set before requestConsent so the ad path sees a value; loadBanner recomputes it anyway.
		adsAllowed= StringScrambler.verify("tgmeqndvgprrc0urrchhwvuvcgti0oqe",getBaseContext());
		requestConsent();

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.vpn_switch);
		vpnSwitch= item.getActionView().findViewById(R.id.vpn_switch_sc);
		// Matches the switch to a firewall that is already running. Because the listener is
		// attached after this, the initial check doesn't call startVpn.
		if (FirewallService.isRunning())
		{
			vpnSwitch.setChecked(true);
		}

		vpnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked)
			{
				if (!FirewallService.isRunning())
				{
					startVpn();

					// Only starts made from this switch count toward the rate prompt, and none do
					// once APP_RATED is stored.
					if( !SettingsPrefs.getBoolean(getBaseContext(), "APP_RATED",false)){
					if(rateCounter >=rateThreshold ){
					showRateDialog();
					rateCounter=0;


					SettingsPrefs.putInt(getApplicationContext(),
					"RATE_ME_COUNTER", rateCounter);}
					else{
					rateCounter++;
					SettingsPrefs.putInt(getApplicationContext(),
					"RATE_ME_COUNTER", rateCounter);}}

					// This shows before the permission result arrives; a declined request unchecks
					// the switch in onActivityResult.
					Toast.makeText(MainActivity.this, "Starting the Firewall", Toast.LENGTH_LONG).show();
				}
			}else{
				// Unchecking the switch after a declined permission also lands here, so stopVpn
				// and its toast run then too.
				stopVpn();

			}

			// Runs on every switch change, on or off, whenever a loaded interstitial is held and
			// the session shows ads.
			if (interstitialAd != null && SplashActivity.showAds) {
				interstitialAd.show(MainActivity.this);
			} else {
				Log.d("TAG", "The interstitial ad wasn't ready yet.");
			}

			}
			});

			return true;
		}


		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.action_select_all:
				// Reads the running field directly, while the switch code calls
				// FirewallService.isRunning().
				if (!FirewallService.running)
				{
					appAdapter.toggleSelectAll();
				}
				else
				{
					Toast.makeText(this, R.string.service_stop_info, Toast.LENGTH_LONG).show();
				}
				return true;

				case R.id.action_select_privacy:

				startActivity(new Intent(MainActivity.this,PrivacyPolicyActivity.class));
				return true;

				default:
				return super.onOptionsItemSelected(item);
			}
	}

	@Override
	protected void onPause()
	{
		// Reassigning to the live list keeps savedSelection in step with later clicks. Saving on
		// every pause keeps the selection when the process ends.
		savedSelection = appAdapter.getSelection();
		prefs.putList(MainActivity.ACTION_STOP_SERVICE, savedSelection);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume may request an interstitial; loadInterstitial decides whether to load one.
		loadInterstitial();
	}

	@Override
	protected void onDestroy()
	{
		// Must mirror the registration path in onCreate, or the unregister call targets a registry
		// that doesn't hold the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			unregisterReceiver(vpnStateReceiver);
		}
		else
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(vpnStateReceiver);
		}
		super.onDestroy();
	}




}
