/*
 * Hosts a game page from the app's assets in a WebView and bridges it to native audio, ads,
 * analytics, a name-entry dialog and in-app billing. onCreate configures the WebView, exposes a
 * Motley object to page scripts, registers a purchase observer with ResponseHandler and schedules
 * a timed splash sequence that loads the page and later a full-screen ad. Page scripts call Motley
 * methods, which drive two MediaPlayer instances (a looping background track and one-shot effects)
 * and the restore-then-purchase flow. Paid state is shared through the "isPaidVerison" integer in
 * the "motley" preferences, where 1 suppresses ads. Lifecycle callbacks call page functions such
 * as OnBackPress, onStop and OnResume.
 */
package com.ixvavia.motley;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements View.OnTouchListener,
		MobclixAdViewListener {

	/**
	 * Raw resource id most recently resolved by PlayAudio or PlayOtherAudio; each call overwrites
	 * it.
	 */
	static int soundId;
	/**
	 * mediaPlayer is the looping background track and mediaPlayer1 the one-shot effect; StopAudio
	 * sets both to null, and the play methods create them again when null.
	 */
	MediaPlayer mediaPlayer, mediaPlayer1;
	WebView mWebView;
	/**
	 * Playback position in milliseconds saved by PauseAudio and sought to by ResumeAudio.
	 */
	int currentTime;
	Context ctx;
	/**
	 * Set true by Purchased and by the restore task when the paid flag is found.
	 */
	public static boolean isPurchased = false;
	/**
	 * webviewLoaded becomes true at the end of onCreate and gates StopAudio in onPause and onStop;
	 * adDisplayed holds the result of the latest banner load.
	 */
	boolean webviewLoaded = false, adDisplayed = true;
	private MobclixAdView adview;
	/**
	 * dialogDisplayed is true while the name dialog is open so onPause can dismiss it; isStop is
	 * set by onPause and onStop so the next onResume notifies the page once.
	 */
	boolean dialogDisplayed = false, isStop = false;
	Button dialogButton;
	int width, height;
	Dialog dialog;
	ProgressDialog pd;
	/**
	 * Letters-only name accepted by the dialog and returned to the page by getUserName.
	 */
	String username;
	private Handler mHandler;
	private BillingService mBillingService;
	private String mItemName;
	private Managed mManagedType;
	/**
	 * Stays null here and is passed as the payload of every purchase request.
	 */
	private String mPayloadContents = null;
	/**
	 * Preference key written after a successful restore; restoreDatabase skips restoring once it
	 * is true.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	private MotleyPurchaseObserver mMotleyPurchaseObserver;
	/**
	 * Set once a purchase completes; the CANCEL button of StartInapp unregisters the observer only
	 * while this is still false.
	 */
	boolean inappComplete = false;
	public static final String PREFS_NAME = "motley";
	SharedPreferences sharedPref;
	private String TAG = "In-app billing";

	/**
	 * The restore task always sets MANAGED; StartInapp sends its second "subs" request only for
	 * SUBSCRIPTION.
	 */
	private enum Managed {
		MANAGED, UNMANAGED, SUBSCRIPTION
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_main);
		webviewLoaded = false;
		adview = (MobclixAdView) findViewById(R.id.banner_adview);
		adview.addMobclixAdViewListener(this);
		mWebView = (WebView) findViewById(R.id.webView);
		final RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
		// First splash image; the timed runnable below swaps it after 3 seconds.
		main.setBackgroundResource(R.drawable.splashscreen);
		// Transparent so the splash background of the layout shows through until the page draws.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Database and DOM storage let the page keep data locally across launches.
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		// With no cache the asset page is loaded fresh on every loadUrl.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the Motley instance under the name "Motley"; its methods may run off
		// the UI thread, which is why the ad methods post through runOnUiThread.
		mWebView.addJavascriptInterface(new Motley(this), "Motley");
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		// onTouch returns false, so the WebView still receives every touch.
		mWebView.setOnTouchListener(MainActivity.this);
		sharedPref = getSharedPreferences(MainActivity.PREFS_NAME, 0);

		// Motley inapp initialize
		mHandler = new Handler();
		// The observer gets a Handler created on the UI thread, so billing callbacks are posted
		// back to it.
		mMotleyPurchaseObserver = new MotleyPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(getApplicationContext());
		// Registered before restoreDatabase so a first-launch restore reaches
		// onRestoreTransactionsResponse.
		ResponseHandler.register(mMotleyPurchaseObserver);
		restoreDatabase();
		webviewLoaded = true;
		Log.e("MainActivity", "myact");
		
		/*
		 * Flurry Agent code
		 */
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		
		// Timeline from onCreate: at 3 s the second splash, at 5 s the page loads and the paid
		// flag is checked, at 5.6 s HideRemoveButton runs for paid users, at 11 s a full-screen ad
		// shows if a network is connected.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				main.setBackgroundResource(R.drawable.splashscreen1);
				Handler handler1 = new Handler();
				handler1.postDelayed(new Runnable() {
					public void run() {
						mWebView.setVisibility(View.VISIBLE);
						mWebView.loadUrl("file:///android_asset/www/index.html");

						int checkIfPurchased = sharedPref.getInt(
								"isPaidVerison", 0);
						// A paid user gets the banner hidden at once and the page's remove button
						// hidden 600 ms after the page starts loading.
						if (checkIfPurchased == 1) {
							Log.e("ALready Purchased", "amitc");
							adview.setVisibility(View.GONE);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								public void run() {
									mWebView.loadUrl("javascript:HideRemoveButton()");
								}

							}, 600);
						}
						// ShowFullAds checks the paid flag again, so a paid user gets no ad even
						// when connected.
						Handler handler2 = new Handler();
						handler2.postDelayed(new Runnable() {
							public void run() {
								if (isNetworkAvailable()) {
									ShowFullAds();
								}
							}
						}, 6000);
					}
				}, 2000);
			}
		}, 3000);
		
	}
	
	/*
	 * shows a full-screen ad unless the app has been paid for
	 */
	public void ShowFullAds() {
		// Only when the flag is not 1; posted to the UI thread because DisplayAds reaches this
		// from the page's script bridge.
		if (sharedPref.getInt("isPaidVerison", 0) != 1) {
			runOnUiThread(new Runnable() {
				public void run() {
					new MobclixFullScreenAd(MainActivity.this).show();
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than the subscriptions id, including DIALOG_BILLING_NOT_SUPPORTED_ID, gets
		// the billing message.
		int message = id == DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID
				? R.string.subscriptions_not_supported_message
				: R.string.billing_not_supported_message;
		return new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", null).create();
	}
	
	/*
	 * Mobiclix ad listener functions
	 */
	public void onSuccessfulLoad(MobclixAdView view) {
		Log.e("succesfully loaded ads:", "amit");
		// Marks the banner as shown; onBackPressed reads this flag.
		adDisplayed = true;
		view.setVisibility(View.VISIBLE);
	}

	public void onFailedLoad(MobclixAdView view, int errorCode) {
		// A failed load clears adDisplayed, which lets onBackPressed finish directly if the page
		// was never marked loaded.
		adDisplayed = false;
		Log.e("error in ads:" + errorCode, "amit");
	}
	
	/*
	 * functiont to check if network is available
	 */
	public boolean isNetworkAvailable() {

		// Returns true at the first network whose state is CONNECTED; returns false when the list
		// is null, no entry is connected, or no ConnectivityManager exists, the last case also
		// showing a toast.
		boolean networkAvailable = false;
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			Toast.makeText(ctx, "Alert: Error connecting to the network!",
					Toast.LENGTH_SHORT).show();
			Log.e("game manager", "error in network connection");
		} else {
			NetworkInfo[] ni = conn.getAllNetworkInfo();
			if (ni != null) {
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i("kgame manager", "network connected");
						return true;
					}
				}
			}
		}
		return networkAvailable;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("in config change", "asdaasdaasdaasdaasda");
		super.onConfigurationChanged(newConfig);

	}

	public void End() {
		finish();
	}

	/**
	 * Sends a POST with no body to the given URL and reads the whole reply as ISO-8859-1 text,
	 * each line ending in a newline; failures in either stage are logged, and the result stays
	 * null when reading fails.
	 */
	protected String CheckIfNameExists(String php_url1) {

		InputStream is = null;
		String result = null;

		// http post
		try {
			Log.e("in checknameexists try 1", "amitc");
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(php_url1);
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection" + e.toString());
		}

		// convert response to string
		try {
			Log.e("in checknameexists try 2", "amitc");

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");
			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			result = sb.toString();
			Log.d("----------result of php url is:", result);

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		}

		return result;
	}

	/**
	 * Re-enables the dialog button 2 seconds after the OK handler disables it.
	 */
	public void Dismiss() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				dialogButton.setEnabled(true);
				dialogButton.setClickable(true);

			}
		}, 2000);
	}

	@Override
	public void onBackPressed() {
		// Only when the banner failed and the page is not marked loaded does back finish the
		// activity; otherwise the page decides via OnBackPress.
		if (!adDisplayed) {
			if (webviewLoaded) {
				mWebView.loadUrl("javascript:OnBackPress()");
			} else {
				finish();
			}
		} else {
			mWebView.loadUrl("javascript:OnBackPress()");
		}
	}

	/**
	 * Pauses only the background track, saving its position for ResumeAudio; effects are not
	 * paused.
	 */
	public void PauseAudio() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				currentTime = mediaPlayer.getCurrentPosition();
				Log.e("---current pos:" + currentTime, "kk");
				mediaPlayer.pause();
			}
		}
	}

	public void PlayOtherAudio(String sound_name1) {

		// The name is a raw resource name without extension, looked up in this package, e.g.
		// "motleybackground" resolves to R.raw.motleybackground.
		soundId = getResources().getIdentifier(sound_name1, "raw",
				this.getApplicationContext().getPackageName());

		if (mediaPlayer1 == null) {
			mediaPlayer1 = MediaPlayer.create(this.getApplicationContext(),
					soundId);
			mediaPlayer1.start();
			mediaPlayer1.setLooping(false);
		} else {
			// An existing effect player is stopped, released and replaced, so only one effect
			// plays at a time.
			checkplayer1();
			mediaPlayer1.release();
			mediaPlayer1 = MediaPlayer.create(this.getApplicationContext(),
					soundId);
			mediaPlayer1.setLooping(false);
			mediaPlayer1.start();
		}
	}

	/**
	 * Stops and releases both players, then nulls them so the next play call creates fresh players
	 * and ResumeAudio restarts the background from the beginning.
	 */
	public void StopAudio() {
		if (mediaPlayer != null) {
			Log.e("mediaplayer not null-in stopAudio", "kk");
			if (mediaPlayer.isPlaying()) {
				Log.e("---stopping in playing=true:", "kk");
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		if (mediaPlayer1 != null) {
			Log.e("mediaplayer1 not null-in stopAudio", "kk");

			if (mediaPlayer1.isPlaying()) {
				Log.e("---stopping in playing=true:", "kk");
				mediaPlayer1.stop();
			}
			mediaPlayer1.release();
		}
		mediaPlayer = null;
		mediaPlayer1 = null;
	}

	/**
	 * A paused track resumes from currentTime; after StopAudio nulled the player, the background
	 * track "motleybackground" starts over instead.
	 */
	public void ResumeAudio() {
		if (mediaPlayer != null) {
			Log.e("resume audio", "media not null");
			if (!mediaPlayer.isPlaying()) {
				Log.e("resume audio", "media is playing");
				mediaPlayer.seekTo(currentTime);
				mediaPlayer.start();
				mediaPlayer.setLooping(true);
			}
		} else {
			PlayAudio("motleybackground");
		}
	}

	/**
	 * Background playback loops; calling again with any name replaces the current track.
	 */
	public void PlayAudio(String sound_name2) {
		soundId = getResources().getIdentifier(sound_name2, "raw",
				this.getApplicationContext().getPackageName());

		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer
					.create(this.getApplicationContext(), soundId);
			mediaPlayer.start();
			mediaPlayer.setLooping(true);
		} else {
			checkplayer();
			mediaPlayer.release();
			mediaPlayer = MediaPlayer
					.create(this.getApplicationContext(), soundId);
			mediaPlayer.start();
			mediaPlayer.setLooping(true);
		}
	}

	/**
	 * Stops and releases the background player only while it is playing; PlayAudio calls it before
	 * its own release and recreate.
	 */
	private void checkplayer() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	/**
	 * Same as checkplayer for the effect player, called from PlayOtherAudio.
	 */
	private void checkplayer1() {
		if (mediaPlayer1.isPlaying()) {
			mediaPlayer1.stop();
			mediaPlayer1.release();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onResume() {

		Log.e("activity-onresume--" + isStop, "kk");
		// Only a resume after onPause or onStop calls the page's OnResume, and the flag is cleared
		// so it fires once per stop.
		if (isStop) {
			mWebView.loadUrl("javascript:OnResume()");
			isStop = false;
		}
		super.onResume();

	}

	@Override
	protected void onStop() {
		Log.e("activity-onstop", "kk");
		// Stops audio, tells the page, and ends the analytics session started in onCreate.
		if (webviewLoaded) {
			StopAudio();
		}
		mWebView.loadUrl("javascript:onStop()");
		isStop = true;
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.e("on destroy", "kk");
		// The WebView is destroyed before super.onDestroy so it is torn down with the activity.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.e("on pause", "kk");
		// Same steps as onStop, and also dismisses an open name dialog so it does not outlive the
		// pause.
		if (webviewLoaded) {
			StopAudio();
		}
		mWebView.loadUrl("javascript:onStop()");
		isStop = true;
		if (dialogDisplayed) {
			dialog.dismiss();
		}
		super.onPause();
	}

	/*
	 * Motley plugin method declaration -- start
	 */

	/*
	 * JavaScript interface exposed to the web page as "Motley"
	 */
	class Motley {
		/**
		 * The activity given to the constructor; audio and End calls go through it while other
		 * methods use the outer instance directly.
		 */
		MainActivity activity = null;

		public Motley(MainActivity act) {
			Log.d("------------------------------------instantiating scream",
					"sasa");
			activity = act;
		}

		public void startAudio(String sound_name, String musicFlag) {
			Log.e("music flag:", musicFlag);
			// Only the exact string "true" plays; any other value, including "True", is treated as
			// muted.
			if (musicFlag.equals("true")) {
				Log.d("-------strating audio", "kk");
				activity.PlayAudio(sound_name);
			} else {
				Log.e("-------mute..cannot start sound", "kk");
			}
		}

		public void startOtherAudio(String sound_name1, String musicFlag1) {
			Log.e("music flag:", musicFlag1);

			if (musicFlag1.equals("true")) {
				Log.d("-------strating other audio", "kk");
				// Goes through PlayOtherAudio, so the sound does not loop.
				activity.PlayOtherAudio(sound_name1);
			} else {
				Log.e("-------mute..cannot start sound", "kk");
			}
		}

		public void pauseAudio() {
			Log.e("-------pausing audio", "kk");
			activity.PauseAudio();
		}

		public void resumeAudio() {
			Log.e("-------resuming audio", "kk");
			activity.ResumeAudio();
		}

		public void stopAudio() {
			Log.e("-------stop audio", "kk");
			activity.StopAudio();
		}

		public void Over() {
			// Finishes the activity at the page's request.
			activity.End();
		}

		/*
		 * function to display the edit dialog box and get the user name
		 */
		public void enterClicked() {
			// A new dialog is built on every call; dialogDisplayed lets onPause dismiss it.
			dialogDisplayed = true;
			dialog = new Dialog(MainActivity.this);
			dialog.setContentView(R.layout.editnumber_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("Edit Name ");
			final EditText name = (EditText) dialog.findViewById(R.id.name);
			dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String username1 = name.getText().toString();
					if (username1 == null) {
						Log.e("NAME null enter valid", "amitc");
					} else {
						// Strips everything but ASCII letters, e.g. "Ann 42!" becomes "Ann"; "123"
						// becomes empty and gets the toast instead.
						username1 = username1.replaceAll("[^a-zA-Z]+", "");
						if (username1.equals("")) {
							Log.e("NAME null:", "amitc");
							Toast.makeText(MainActivity.this,
									"Please enter a Valid name",
									Toast.LENGTH_SHORT).show();
						} else {
							username = username1;
							// The button is disabled, the page told via ReceivedUsername that it
							// can call getUserName, and Dismiss re-enables the button 2 seconds
							// later.
							dialogButton.setEnabled(false);
							dialogButton.setClickable(false);
							mWebView.loadUrl("javascript:ReceivedUsername()");
							Dismiss();
							dialog.dismiss();
							dialogDisplayed = false;
						}
					}
				}
			});
			dialog.show();
		}

		/*
		 * restores earlier transactions first, then offers the purchase if
		 * the item is not owned yet
		 */
		public void requestPurchase() {
			// Runs the same task as restoreTransaction; the purchase dialog appears from
			// onPostExecute only if the paid flag is still not 1.
			new restoreTransactionsAsyncTask().execute();
			Log.e("in requestpurchase ", "amitc");

		}

		public void restoreTransaction() {
			new restoreTransactionsAsyncTask().execute();
			Log.e("in restoreTransaction", "amitc");
		}

		public void flurryEvent(String customEvent) {
			FlurryAgent.logEvent(customEvent);
			Log.e("flurry event logged:- " + customEvent, "amitc");
		}

		/*
		 * method to display full-screen ads
		 */
		public void DisplayAds() {
			ShowFullAds();
		}

		/*
		 * method to hide the banner ad
		 */
		public void HideAds() {
			// Only for users who have not paid; the banner is already gone for paid users.
			if (sharedPref.getInt("isPaidVerison", 0) != 1) {
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						adview.setVisibility(View.GONE);
					}
				});
			}
		}

		/*
		 * method to check if user has already purchased the product
		 */
		public boolean checkIfPurchased() {
			// True only when the stored flag is exactly 1; a missing key counts as 0.
			int checkIfPurchased = sharedPref.getInt("isPaidVerison", 0);
			if (checkIfPurchased == 1) {
				return true;
			}
			return false;
		}

		/*
		 * method to show the banner ad unless the app has been paid for
		 */
		public void ShowAds() {
			if (sharedPref.getInt("isPaidVerison", 0) != 1) {
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						adview.setVisibility(View.VISIBLE);
					}
				});
			}
		}

		/*
		 * method to return the username to js
		 */
		public String getUserName() {
			return username;
		}

		/*
		 * methodto check if the newtork is avaialable or not
		 */
		public boolean checkNetwork() {
			boolean isNetworkAvailable = isNetworkAvailable();
			Log.e("newtork:" + isNetworkAvailable, "kk");
			return isNetworkAvailable;
		}

	}

	private class MotleyPurchaseObserver extends PurchaseObserver {
		public MotleyPurchaseObserver(Handler handler) {
			super(MainActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			// A null or "inapp" type shows the billing dialog only when unsupported; any other
			// type except "subs" shows the subscriptions dialog whatever supported is, and "subs"
			// shows nothing.
			if (type == null || type.equals("inapp")) {
				if (!supported) {
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				}
			} else if (!type.equals("subs")) {
				showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			Log.e(TAG, "on purchase state change");

			if (developerPayload == null) {
				Log.e(TAG, "coooool : " + itemId + purchaseState.toString());
			} else {
				Log.e("coooool" + itemId + purchaseState + "\n\t"
						+ developerPayload, "kk");
			}

			// Only the PURCHASED state calls Purchased; other states are just logged.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				Log.e("coooool", "kk");
				Purchased();
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// Only RESULT_OK sets DB_INITIALIZED, so a failed restore is tried again by
			// restoreDatabase on the next launch.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			}
		}
	}

	/**
	 * Shows a progress dialog and checks billing support on the UI thread, requests a restore in
	 * the background, waits, then reads the paid flag to decide between confirming ownership and
	 * offering the purchase.
	 */
	private class restoreTransactionsAsyncTask extends
			AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(
					R.string.restoring_transactions));
			dialog.show();
			mItemName = getString(R.string.inAppBilling_item_name);
			// Always MANAGED, so StartInapp makes only the "inapp" request in this flow.
			mManagedType = Managed.MANAGED;

			// Registered again because Purchased or a cancelled StartInapp may have unregistered
			// the observer.
			ResponseHandler.register(mMotleyPurchaseObserver);

			try {
				// An unsupported or failing check shows an alert, but the task still proceeds to
				// doInBackground.
				if (!mBillingService.checkBillingSupported()) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(
							MainActivity.this);
					dlg.setMessage("Cannot connect");
					dlg.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							});
					final AlertDialog alert = dlg.create();
					alert.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						MainActivity.this);
				dlg.setMessage("Error retriving Billing details!");
				dlg.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});
				final AlertDialog alert = dlg.create();
				alert.show();

			}
			Log.e("Restoretrans", "preExecute");
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {

				mBillingService.restoreTransactions();
				// A fixed 4000 ms wait gives restored purchase states time to reach
				// onPurchaseStateChange and set the flag; a reply arriving later is not seen by
				// onPostExecute.
				Thread.sleep(4000);
				return true;
			} catch (Exception e) {
				Log.e("restore transaction", "error", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (success) {
				// Flag 1 means restored ownership: banner and remove button are hidden and an
				// analytics event is logged.
				int isPaidVerison = sharedPref.getInt("isPaidVerison", 0);
				if (isPaidVerison == 1) {

					isPurchased = true;
					inappComplete = true;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("isPaidVerison", 1);
					editor.commit();
					Toast.makeText(MainActivity.this,
							"You have already purchased this item.",
							Toast.LENGTH_LONG).show();
					adview.setVisibility(View.GONE);
					mWebView.loadUrl("javascript:HideRemoveButton()");
					FlurryAgent.logEvent("Restore_Transaction_Successful");
				} else {
					// Not owned after the wait, so the purchase confirmation is shown.
					StartInapp();
				}
			} else {
				// Shown only when restoreTransactions or the sleep threw.
				Toast.makeText(MainActivity.this,
						"Error:Please try after sometime.", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Restores purchases only until DB_INITIALIZED has been stored.
	 */
	private void restoreDatabase() {
		boolean initialized = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
				.getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mBillingService.restoreTransactions();
		}
	}

	/**
	 * Unregisters the observer, so later purchase states are not handled until the restore task
	 * registers it again; the paid flag is persisted as 1, the banner hidden and the page told.
	 */
	public void Purchased() {
		inappComplete = true;

		ResponseHandler.unregister(mMotleyPurchaseObserver);
		isPurchased = true;
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("isPaidVerison", 1);
		editor.commit();
		Log.e("in purchased", "amit");
		adview.setVisibility(View.GONE);

		mWebView.loadUrl("javascript:HideRemoveButton()");
		FlurryAgent.logEvent("RemoveAds_Purchase_Successful");
	}

	/**
	 * OK requests an "inapp" purchase of the configured item; a false return shows the billing
	 * dialog, and only a true return with SUBSCRIPTION also sends a "subs" request.
	 */
	protected void StartInapp() {
		// Confirm options using an alert dialog

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Confirm your In App Purchase");
		alert.setMessage("Do you want to remove ads at $ 0.99?");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (!mBillingService.requestPurchase(
						getString(R.string.inAppBilling_item_id),
						"inapp", mPayloadContents)) {
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				} else if (mManagedType == Managed.SUBSCRIPTION) {

					if (!mBillingService.requestPurchase(
							getString(R.string.inAppBilling_item_id),
							"subs", mPayloadContents)) {
						showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
					}
				}
			}
		});

		alert.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Cancelling before a completed purchase unregisters the observer.
						if (!inappComplete) {
							ResponseHandler.unregister(mMotleyPurchaseObserver);
						}
					}
				});

		// Not cancelable, so only OK or CANCEL closes it.
		alert.setCancelable(false).create().show();
	}
}
