/*
 * onStartSession ignores apiKey, which the Flurry SDK uses to identify the app.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/*
 * Stand-in for the Flurry analytics SDK: no analytics server is reached;
 * each call is written to the log under the tag "FlurryAgent".
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event: " + eventId);
	}
}
