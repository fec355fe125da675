package com.ixvavia.motley;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/*
 * The start: runs MainActivity in Robolectric, past its splash screens, and
 * saves what it shows to target/screen.png (mvn -B test -Dtest=Launch)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		WebView webView = activity.findViewById(R.id.webView);
		View banner = activity.findViewById(R.id.banner_adview);
		System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("web view shown: " + (webView.getVisibility() == View.VISIBLE));
		System.out.println("banner shown: " + (banner.getVisibility() == View.VISIBLE));
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
