/*
 * Each attach posts onSuccessfulLoad to every listener; no load fails here, unlike a networked ad
 * view.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the ad network's banner view: no ad server is reached. It shows
 * a plain placeholder with the word "Ad" and, once it is on the screen,
 * reports that load to its listeners.
 */
public class MobclixAdView extends TextView {
	private final List<MobclixAdViewListener> mListeners = new ArrayList<>();

	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		mListeners.add(listener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(() -> {
			for (MobclixAdViewListener listener : mListeners) {
				listener.onSuccessfulLoad(this);
			}
		});
	}
}
