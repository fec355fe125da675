/*
 * Prints the loaded URL and the visibility of the web view and banner instead of asserting them.
 * GraphicsMode NATIVE makes Robolectric draw real pixels, so the PNG shows the rendered window.
 */
package com.ixvavia.motley;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/*
 * The start: runs MainActivity in Robolectric, past its splash screens, and
 * saves what it shows to target/screen.png (mvn -B test -Dtest=Launch)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void launch() throws Exception {
		start();
		// 5000 ms covers both splash delays, which MainActivityTest times at 3000 and 2000 ms.
		idle(5000);
		System.out.println("page loaded: " + lastUrl());
		System.out.println("web view shown: " + (webView.getVisibility() == View.VISIBLE));
		System.out.println("banner shown: " + (banner.getVisibility() == View.VISIBLE));
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// FileOutputStream throws if the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
