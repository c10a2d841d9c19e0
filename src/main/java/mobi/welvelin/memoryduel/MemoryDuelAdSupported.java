/*
 * Adds an ad banner to MemoryDuel. On resume it places the ad view at index 1 of the content
 * frame, above the screen at index 0, and a one-thread scheduler requests a new ad every 10
 * seconds after a 10-second delay. On pause the ad is paused and removed, and the scheduler is
 * shut down, so a new one is made on each resume. The multiplayer starter is replaced with an
 * ad-supported version.
 */
package mobi.welvelin.memoryduel;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.mobclix.android.sdk.MobclixAdView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.welvelin.memoryduel.utils.AdManager;

public class MemoryDuelAdSupported extends MemoryDuel {


    //MobClix
    public MobclixAdView mobclixAdview;
    private FrameLayout.LayoutParams layoutParams;

    ScheduledExecutorService adScheduler;


    @Override
    public void onResume() {
        super.onResume();
        setupAds();

        adScheduler = Executors.newScheduledThreadPool(1);
        // Ad requests run on the scheduler's background thread, not on the UI thread.
        adScheduler.scheduleAtFixedRate(getAdRunnable, 10 , 10 , TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAds();


        // shutdownNow cancels the repeating task; the next onResume builds a new scheduler.
        adScheduler.shutdownNow();
    }

    @Override
    protected ViewMultiGameStarter getMultiStarterView() {
        if(multiStarterView == null) {
            multiStarterView = new ViewMultiGameStarterAdSupported(this);
        }
        return multiStarterView;
    }


    Runnable getAdRunnable = new Runnable() {
        public void run() {
            Log.i("SCHEDULER", "Run");
            if(AdManager.succesfulLoadAchieved == false){
                Log.i("GetAD", "GetAD");
            }
            // Requests an ad on every run; the success flag above only controls logging.
            mobclixAdview.getAd();
        }
    };

    private void setupAds(){
        initAds();
        // Index 1 places the ad above the screen view that setShowingView swaps at index 0,
        // aligned to the top right by the parameters from initAds.
        frameLayout.addView(mobclixAdview, 1, layoutParams);
    }


    private void pauseAds() {
        mobclixAdview.pause();
        frameLayout.removeView(mobclixAdview);
    }

    private void initAds() {
        mobclixAdview = AdManager.getAdView(frameLayout.getContext());
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
    }
}
