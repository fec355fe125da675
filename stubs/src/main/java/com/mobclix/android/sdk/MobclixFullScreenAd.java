package com.mobclix.android.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/*
 * Stand-in for the ad network's full-screen ad: no ad server is reached. It
 * shows a plain full-screen placeholder with the word "Ad", closed by a touch
 * or the back key.
 */
public class MobclixFullScreenAd extends Dialog {

	public MobclixFullScreenAd(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView ad = new TextView(context);
		ad.setText("Ad");
		ad.setTextSize(48);
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
		ad.setOnClickListener(view -> dismiss());
		setContentView(ad);
	}
}
