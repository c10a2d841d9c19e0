package mobi.welvelin.memoryduel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import mobi.welvelin.memoryduel.multiprocess.BluetoothManager;
import mobi.welvelin.memoryduel.utils.SoundManager;
import mobi.welvelin.memoryduel.utils.UnlockManager;

/**
 * Base of the tests: each test starts the app afresh, as a new process would, since the app keeps
 * its managers in static singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<? extends MemoryDuel> controller;

	@Before
	public void freshProcess() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		setStatic(UnlockManager.class, "instance", null);
		setStatic(BluetoothManager.class, "instance", null);
		Field activity = SoundManager.class.getDeclaredField("parentActivity");
		activity.setAccessible(true);
		activity.set(SoundManager.getInstance(), null);
	}

	protected MemoryDuel launch(Class<? extends MemoryDuel> launcher) {
		controller = Robolectric.buildActivity(launcher).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
