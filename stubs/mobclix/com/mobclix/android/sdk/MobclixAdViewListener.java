/*
 * STAND-IN for the Mobclix ad SDK, which can't be had here: the listener that the app hands to
 * MobclixAdView.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	void onSuccessfulLoad(MobclixAdView view);

	void onFailedLoad(MobclixAdView view, int error);

	void onAdClick(MobclixAdView view);

	void onCustomAdTouchThrough(MobclixAdView view, String url);

	boolean onOpenAllocationLoad(MobclixAdView view, int code);

	String keywords();

	String query();
}
