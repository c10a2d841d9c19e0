package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.welvelin.memoryduel.multiprocess.DeviceListAdSupported;
import mobi.welvelin.memoryduel.multiprocess.HostGameAdSupported;

/** The ad-supported launcher: the ad view (the SDK's stand-in) in a corner of the screens, and its requests. */
public class AdSupportedTest extends AppTest {

	private static ViewGroup content(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/** The banner sits in the top-right corner and leaves the rest of the screen to the game. */
	private static void assertInTheCorner(View ad) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
		assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, params.width);
		assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, params.height);
		assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
	}

	@Test
	public void theAdViewLiesOverTheMenuWhileResumedAndAsksForAnAdEveryTenSeconds() throws Exception {
		MemoryDuelAdSupported activity = (MemoryDuelAdSupported) launch(MemoryDuelAdSupported.class);
		assertEquals(2, content(activity).getChildCount());
		assertTrue(content(activity).getChildAt(1) instanceof MobclixAdView);
		assertInTheCorner(content(activity).getChildAt(1));
		click(R.id.menu_scoreButton);
		assertEquals(activity.mobclixAdview, content(activity).getChildAt(1));

		AtomicInteger requests = new AtomicInteger();
		activity.mobclixAdview.addMobclixAdViewListener(new MobclixAdViewListener() {
			public void onSuccessfulLoad(MobclixAdView view) {}
			public void onFailedLoad(MobclixAdView view, int error) { requests.incrementAndGet(); }
			public void onAdClick(MobclixAdView view) {}
			public void onCustomAdTouchThrough(MobclixAdView view, String url) {}
			public boolean onOpenAllocationLoad(MobclixAdView view, int code) { return false; }
			public String keywords() { return null; }
			public String query() { return null; }
		});
		Thread.sleep(10500);
		assertEquals(1, requests.get());

		controller.pause();
		assertEquals(1, content(activity).getChildCount());
	}

	@Test
	public void itsMultiplayerScreensAreTheAdSupportedOnes() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		MemoryDuel activity = launch(MemoryDuelAdSupported.class);
		click(R.id.menu_multiPlayerButton);

		click(R.id.startScreenMulti_hostButton);
		Intent host = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(HostGameAdSupported.class.getName(), host.getComponent().getClassName());
		Activity hosting = Robolectric.buildActivity(HostGameAdSupported.class, host).setup().get();
		assertTrue(content(hosting).getChildAt(content(hosting).getChildCount() - 1) instanceof MobclixAdView);
		assertInTheCorner(content(hosting).getChildAt(content(hosting).getChildCount() - 1));
		hosting.finish();

		click(R.id.startScreenMulti_joinButton);
		Intent join = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListAdSupported.class.getName(), join.getComponent().getClassName());
		Activity joining = Robolectric.buildActivity(DeviceListAdSupported.class, join).setup().get();
		assertTrue(content(joining).getChildAt(content(joining).getChildCount() - 1) instanceof MobclixAdView);
		assertInTheCorner(content(joining).getChildAt(content(joining).getChildCount() - 1));
	}
}
