/*
 * Adds a banner ad to the host screen. Each resume creates a new ad view, attaches it at the top
 * right of the content frame and starts a one-thread scheduler that requests an ad every 10
 * seconds. Each pause pauses and removes that view and shuts the scheduler down.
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

public class HostGameAdSupported extends HostGame {
	private MobclixAdView mobclixAdview;
	private FrameLayout frameLayout;
	private FrameLayout.LayoutParams layoutParams;
	/**
	 * Replaced on every resume, because a shut-down executor cannot be reused.
	 */
	ScheduledExecutorService adScheduler;
	Runnable getAdRunnable = new Runnable(){
		@Override
		public void run() {
			Log.i("SCHEDULER", "Run");
			if(!AdManager.succesfulLoadAchieved)
				Log.i("GetAD", "GetAD");
			// An ad is requested on every run; the flag only decides whether the extra log line is
			// written.
			mobclixAdview.getAd();
		}};
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The activity's root content frame, so the ad sits above the layout set by HostGame.
		frameLayout = (FrameLayout) findViewById(android.R.id.content);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		setupAds();
		adScheduler = Executors.newScheduledThreadPool(1);
		// The first request comes 10 seconds after resume, then every 10 seconds.
		adScheduler.scheduleAtFixedRate(getAdRunnable, 10, 10, TimeUnit.SECONDS);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		pauseAds();
		// shutdownNow also interrupts a request that is running at that moment.
		adScheduler.shutdownNow();
	}
	
	private void setupAds(){
		initAds();
		frameLayout.addView(mobclixAdview, layoutParams);
	}
	
	private void pauseAds(){
		mobclixAdview.pause();
		frameLayout.removeView(mobclixAdview);
	}
	
	private void initAds() {
		mobclixAdview = AdManager.getAdView(this);
		layoutParams = new FrameLayout.LayoutParams(
                 FrameLayout.LayoutParams.WRAP_CONTENT,
                 FrameLayout.LayoutParams.WRAP_CONTENT,
                 Gravity.RIGHT | Gravity.TOP);
		}
}
