/*
 * Shows a banner ad on the device list screen. Each resume takes an ad view from AdManager, adds
 * it to the top right of the content frame, and starts a one-thread scheduler that requests a new
 * ad every ten seconds. Each pause pauses and removes that view and stops the scheduler, so
 * onPause relies on what onResume created.
 */
package mobi.welvelin.memoryduel.multiprocess;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.mobclix.android.sdk.MobclixAdView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.welvelin.memoryduel.utils.AdManager;

public class DeviceListAdSupported extends DeviceList {
	private FrameLayout frameLayout;
	private MobclixAdView mobclixAdview;
	private FrameLayout.LayoutParams layoutParams;
	
	ScheduledExecutorService adScheduler;

	Runnable getAdRunnable = new Runnable() {
		public void run() {
			Log.i("SCHEDULER", "Run");
			if(!AdManager.succesfulLoadAchieved){
				Log.i("GetAD", "GetAD");			
			}
			// Runs on the scheduler's thread, not the UI thread, and requests an ad whether or not
			// the check above passed.
			mobclixAdview.getAd();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content frame stays the parent even after setLoadingView replaces its child.
		frameLayout = (FrameLayout)findViewById (android.R.id.content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupAds();

		adScheduler = Executors.newScheduledThreadPool(1);
		// The first request comes ten seconds after resume, then one every ten seconds.
		adScheduler.scheduleAtFixedRate(getAdRunnable, 10, 10, TimeUnit.SECONDS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseAds();
		
		adScheduler.shutdownNow();
	}

	/**
	 * Reinit ads and start getting new ads
	 */
	private void setupAds() {
		initAds();
		frameLayout.addView(mobclixAdview,layoutParams);
	}

	private void pauseAds() {
		mobclixAdview.pause();
		frameLayout.removeView(mobclixAdview);
	}

	/**
	 * Initiates mobclixAdview, layoutParams
 	 */
	private void initAds() {
		mobclixAdview = AdManager.getAdView(this);	
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT | Gravity.TOP);	
	}
}
