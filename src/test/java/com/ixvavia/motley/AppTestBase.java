/*
 * start runs MainActivity through Robolectric's setup, which calls create, start, postCreate,
 * resume and visible. It keeps the activity, web view and banner in fields and returns the object
 * that the page reaches as Motley. The static helpers advance the main Looper's fake clock, reach
 * the app's preferences and read the logs that ShadowLog captured.
 */
package com.ixvavia.motley;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/*
 * Starts MainActivity as Android does and reaches the page's bridge object
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView webView;
	View banner;

	MainActivity.Motley start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView);
		banner = activity.findViewById(R.id.banner_adview);
		return (MainActivity.Motley) shadowOf(webView).getJavascriptInterface("Motley");
	}

	/**
	 * Runs the main-thread tasks that fall due within millis of simulated time; idle(0) runs only
	 * the tasks already due.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so the paid flag is stored before the next read.
	 */
	static void setPaid() {
		prefs().edit().putInt("isPaidVerison", 1).commit();
	}

	static String log(String tag) {
		return ShadowLog.getLogsForTag(tag).toString();
	}

	String lastUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}
}
