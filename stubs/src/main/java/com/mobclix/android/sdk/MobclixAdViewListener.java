package com.mobclix.android.sdk;

/*
 * Stand-in for the ad network's banner listener: the two calls a banner makes
 */
public interface MobclixAdViewListener {
	void onSuccessfulLoad(MobclixAdView view);

	void onFailedLoad(MobclixAdView view, int errorCode);
}
