package mobi.welvelin.memoryduel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import mobi.welvelin.memoryduel.multiprocess.BluetoothManager;
import mobi.welvelin.memoryduel.utils.Chronometer;
import mobi.welvelin.memoryduel.utils.SoundManager;
import mobi.welvelin.memoryduel.utils.UnlockManager;

/**
 * Base of the tests: each test starts the app afresh, as a new process would, since the app keeps
 * its managers in static singletons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	protected ActivityController<? extends MemoryDuel> controller;

	@Before
	public void freshProcess() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		setStatic(UnlockManager.class, "instance", null);
		setStatic(BluetoothManager.class, "instance", null);
		setStatic(BluetoothManager.class, "DiscoverabilityAndPairingReceiver", null);
		setStatic(Chronometer.class, "lastMatch", -1000L);
		setStatic(Chronometer.class, "timePenalty", 0L);
		setStatic(ScoreView.class, "waitingForGlobal", false);
		setStatic(ScoreView.class, "waitingForTopScores", false);
		Field activity = SoundManager.class.getDeclaredField("parentActivity");
		activity.setAccessible(true);
		activity.set(SoundManager.getInstance(), null);
	}

	protected MemoryDuel launch(Class<? extends MemoryDuel> launcher) {
		controller = Robolectric.buildActivity(launcher).setup();
		showWindow(controller.get());
		return controller.get();
	}

	/** Robolectric leaves the window's visibility GONE; a device shows it once the app is visible. */
	protected static void showWindow(Activity activity) {
		try {
			Object root = View.class.getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
			root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	protected MemoryDuel launch() {
		return launch(MemoryDuel.class);
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MemoryDuel", Context.MODE_PRIVATE);
	}

	protected View click(int id) {
		View view = controller.get().findViewById(id);
		view.performClick();
		idle();
		return view;
	}

	protected static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static final int[] TILE_IDS = { R.id.object0, R.id.object1, R.id.object2, R.id.object3,
			R.id.object4, R.id.object5, R.id.object6, R.id.object7, R.id.object8, R.id.object9, R.id.object10,
			R.id.object11, R.id.object12, R.id.object13, R.id.object14, R.id.object15, R.id.object16,
			R.id.object17, R.id.object18, R.id.object19 };

	/** Opens the tiles of every pair in turn, as a player who knows them would. */
	protected static void matchAllPairs(Activity activity) {
		for (int a : TILE_IDS) {
			for (int b : TILE_IDS) {
				Tile tile = (Tile) activity.findViewById(a);
				Tile other = (Tile) activity.findViewById(b);
				if (tile != null && other != null && tile != other && tile.isShown() && tile.isEnabled()
						&& other.isEnabled() && tile.getText().equals(other.getText())) {
					tile.performClick();
					other.performClick();
					idleFor(1200);
				}
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while background work (HTTP) goes on. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idleFor(25);
		}
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
