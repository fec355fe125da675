/*
 * Tests MainActivity's launch timeline, its ads, its lifecycle hooks and the bridge methods the
 * page calls. Each test starts through AppTestBase and moves the fake main-thread clock with idle.
 * Times add up across calls: the first splash is checked right after setup, the second at 3 s, the
 * page at 5 s and the full-screen ad at 11 s. Analytics calls are checked through the lines that
 * FlurryAgent logs.
 */
package com.ixvavia.motley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixFullScreenAd;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

	/**
	 * Changes only the NetworkInfo objects that the shadow already holds, so anything that reads
	 * connectivity afterwards sees no connection.
	 */
	private static void noNetwork() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : manager.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
	}

	/**
	 * The latest dialog must be a MobclixFullScreenAd and still be showing; a dismissed ad, or any
	 * dialog opened after it, counts as not shown.
	 */
	private static boolean fullScreenAdShown() {
		return ShadowDialog.getLatestDialog() instanceof MobclixFullScreenAd
				&& ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void launchShowsSplashScreensThenThePageAndAds() {
		start();
		View main = activity.findViewById(R.id.main);
		assertEquals(R.drawable.splashscreen, shadowOf(main.getBackground()).getCreatedFromResId());
		assertTrue(log("FlurryAgent").contains("session started"));
		// At 3000 ms the background has switched to the second splash while the web view is still
		// INVISIBLE; 2000 ms more brings in the page and the banner.
		idle(3000);
		assertEquals(R.drawable.splashscreen1, shadowOf(main.getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, webView.getVisibility());
		idle(2000);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals("file:///android_asset/www/index.html", lastUrl());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// 6000 ms more, 11 s after launch, the full-screen ad must be showing.
		idle(6000);
		assertTrue(fullScreenAdShown());
	}

	@Test
	public void launchWithoutNetworkShowsNoFullScreenAd() {
		start();
		// The network is cut well before the 11 s mark, so whatever decides on the full-screen ad
		// later sees no connection.
		noNetwork();
		idle(11000);
		assertFalse(fullScreenAdShown());
	}

	@Test
	public void paidLaunchHidesBannerAndRemoveButton() {
		// setPaid comes before start so that the flag is already stored when the activity
		// launches.
		setPaid();
		start();
		idle(5000);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("file:///android_asset/www/index.html", lastUrl());
		// The page is told to hide its remove button between 5000 and 5600 ms.
		idle(600);
		assertEquals("javascript:HideRemoveButton()", lastUrl());
		idle(6000);
		assertFalse(fullScreenAdShown());
	}

	@Test
	public void bannerLoadReachesTheActivity() {
		// The lifecycle is built by hand instead of with setup, so adDisplayed can be cleared
		// after create and before the banner attaches. The banner posts its load callback when it
		// is attached, and idle(0) runs it.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		activity.adDisplayed = false;
		controller.start().postCreate(null).resume().visible();
		idle(0);
		assertTrue(activity.adDisplayed);
	}

	@Test
	public void backKeyAndOverGoToThePage() {
		MainActivity.Motley motley = start();
		activity.onFailedLoad((MobclixAdView) banner, 1);
		assertFalse(activity.adDisplayed);
		// Back is forwarded to the page as OnBackPress and does not finish the activity; the
		// page's Over call is what finishes it.
		activity.onBackPressed();
		assertEquals("javascript:OnBackPress()", lastUrl());
		assertFalse(activity.isFinishing());
		motley.Over();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleStopsAudioAndTellsThePage() {
		MainActivity.Motley motley = start();
		motley.enterClicked();
		// Pausing closes the name dialog that enterClicked opened and tells the page onStop.
		controller.pause();
		assertFalse(activity.dialog.isShowing());
		assertEquals("javascript:onStop()", lastUrl());
		controller.stop();
		assertTrue(log("FlurryAgent").contains("session ended"));
		// Coming back tells the page OnResume, and destroy later also destroys the WebView.
		controller.restart().start().resume();
		assertEquals("javascript:OnResume()", lastUrl());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void rotationKeepsTheActivity() {
		start();
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric recreates the activity on a configuration change unless the activity
		// declares that it handles that change, so getting the same instance back shows rotation
		// is handled in place.
		controller.configurationChange(config);
		assertSame(activity, controller.get());
	}

	@Test
	public void bannerFromThePageUnlessPaid() {
		MainActivity.Motley motley = start();
		motley.HideAds();
		assertEquals(View.GONE, banner.getVisibility());
		motley.ShowAds();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// After setPaid the page's banner calls are ignored, so HideAds no longer changes the
		// visibility.
		setPaid();
		motley.HideAds();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void fullScreenAdFromThePageUnlessPaid() {
		MainActivity.Motley motley = start();
		motley.DisplayAds();
		assertTrue(fullScreenAdShown());
		// The first ad is dismissed here; still showing, it would fail the assertFalse below.
		ShadowDialog.getLatestDialog().dismiss();
		setPaid();
		motley.DisplayAds();
		assertFalse(fullScreenAdShown());
	}

	@Test
	public void networkCheckAndAnalyticsEvent() {
		MainActivity.Motley motley = start();
		// Robolectric starts with a connected default network, so checkNetwork is true until
		// noNetwork runs.
		assertTrue(motley.checkNetwork());
		noNetwork();
		assertFalse(motley.checkNetwork());
		motley.flurryEvent("level_up");
		assertTrue(log("FlurryAgent").contains("event: level_up"));
	}

	@Test
	public void checkIfNameExistsPostsAndReadsTheReply() throws Exception {
		start();
		// Port 0 lets the system pick a free port, and the handler echoes the request method so
		// that the assert proves a POST was sent.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = (exchange.getRequestMethod() + "\nAnn exists").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			// The expected text ends with a newline that the reply lacks, so each line read comes
			// back followed by a newline.
			assertEquals("POST\nAnn exists\n", activity.CheckIfNameExists(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/name.php"));
		} finally {
			server.stop(0);
		}
		int closedPort;
		// Binding and then closing a ServerSocket yields a port with nothing listening on it, so
		// the connection is refused and CheckIfNameExists returns null.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertNull(activity.CheckIfNameExists("http://127.0.0.1:" + closedPort + "/name.php"));
	}
}
