/*
 * Starts the app from its launch intent and follows each activity it opens until one opens none,
 * then prints that screen and its app rows. Each step builds the activity, waits for the app list
 * to load and runs 10 s of main-looper time, so delayed starts such as the splash's fire before
 * the next started activity is read.
 */
package com.talridex.appnetblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric with a few sample apps installed (-Dapps=Label,Label) and prints
 * the screen it ends on. The README's start command runs it; the plain test run does not.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dapps these four labels are used; spaces after commas are trimmed, and each
		// label becomes package com.example. plus the lowercased label.
		for (String label : System.getProperty("apps", "Maps,calendar,Browser,Zoom").split(",")) {
			AppNetBlockerTest.install(label.trim());
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		while (intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			AppNetBlockerTest.awaitAppsLoaded();
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Screen: " + activity.getClass().getName());
		ListView list = activity.findViewById(R.id.app_list);
		// Screens without app_list print no rows; getView with no view to reuse builds each row
		// afresh, so rows off screen are printed too.
		for (int row = 0; list != null && row < list.getAdapter().getCount(); row++) {
			View view = list.getAdapter().getView(row, null, list);
			System.out.println((((CheckBox) view.findViewById(R.id.selected)).isChecked() ? "[x] " : "[ ] ")
					+ ((TextView) view.findViewById(R.id.app_label)).getText());
		}
	}
}
