/*
 * STAND-IN for the Mobclix ad SDK, which can't be had here: the banner view the app creates.
 */
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
