/*
 * Creates banner ad views that all share one static listener. On each load result the listener
 * records in succesfulLoadAchieved whether that latest load succeeded, and on success it makes the
 * view visible.
 */
package mobi.welvelin.memoryduel.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class AdManager {
	private static final String TAG = "AdManager";
	/**
	 * Shared by every ad view, so the most recent load result from any screen wins.
	 */
	public static boolean succesfulLoadAchieved = false;
	
	/**
	 * Package-private, and every member is static, so outside the package only the static methods
	 * are used.
	 */
	AdManager(){
	}
	
	private static final MobclixAdViewListener adLsn = new MobclixAdViewListener() {
		
		@Override
		public void onSuccessfulLoad(MobclixAdView view) {
			Log.i(TAG, "onSuccessfulLoad");
			succesfulLoadAchieved = true;
			// Shows the view that just loaded.
			view.setVisibility(View.VISIBLE);
		}
		
		@Override
		public String query() {
			return null;
		}
		
		@Override
		public boolean onOpenAllocationLoad(MobclixAdView view, int code) {
			Log.i(TAG, "onOpenAllocationLoad" + code);
			return false;
		}
		
		@Override
		public void onFailedLoad(MobclixAdView view, int error) {
			Log.i(TAG, "onFailedLoad" + error);
			// Cleared on any failure, even when an earlier load had succeeded.
			succesfulLoadAchieved = false;
		}
		
		@Override
		public String keywords() {
			return null;
		}
		
		@Override
		public void onCustomAdTouchThrough(MobclixAdView view, String url) {
		}
		
		@Override
		public void onAdClick(MobclixAdView view) {
			
		}
	};
	
	public static MobclixAdView getAdView(Context context){
		// Each call creates a new view; none is kept here, so a screen's view goes with the screen.
		MobclixMMABannerXLAdView mobclixAdview = new MobclixMMABannerXLAdView(context);
		mobclixAdview.addMobclixAdViewListener(adLsn);
		return mobclixAdview;
	}
	
}
