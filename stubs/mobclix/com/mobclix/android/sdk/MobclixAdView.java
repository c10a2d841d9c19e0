/*
 * STAND-IN for the Mobclix ad SDK, which can't be had here: not the real SDK. A view that shows
 * nothing; every ad request reports a failed load to the listeners, as with no ad network.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class MobclixAdView extends View {

	/** The code handed to onFailedLoad: no ad network is reachable. */
	public static final int ERROR_NO_NETWORK = -1;

	private final ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context) {
		super(context);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void getAd() {
		for (MobclixAdViewListener listener : listeners) {
			listener.onFailedLoad(this, ERROR_NO_NETWORK);
		}
	}

	public void pause() {
	}
}
