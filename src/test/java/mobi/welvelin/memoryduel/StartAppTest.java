/*
 * Launches the app's launcher activity through AppTest on a landscape 480 by 320 mdpi screen. It
 * checks that the main menu is current with its five labelled buttons visible, then draws the
 * whole window into a PNG file.
 */
package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Starts the app as its launcher does and writes a picture of its first screen to
 * target/start-screen.png. -Dactivity=MemoryDuelAdSupported starts the ad-supported launcher.
 */
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartAppTest extends AppTest {

	@Test
	public void startsOnTheMainMenuWithItsButtons() throws Exception {
		// Only the exact property value MemoryDuelAdSupported selects the ad-supported class; an
		// unset or different value falls back to MemoryDuel.
		Class<? extends MemoryDuel> launcher = "MemoryDuelAdSupported".equals(System.getProperty("activity"))
				? MemoryDuelAdSupported.class : MemoryDuel.class;
		MemoryDuel activity = launch(launcher);

		assertEquals(Consts.VIEW_MAIN_MENU, activity.getCurrentlyShowing());
		assertText(activity, R.id.menu_singlePlayerButton, "Single Player");
		assertText(activity, R.id.menu_multiPlayerButton, "Multiplayer");
		assertText(activity, R.id.menu_scoreButton, "Scores");
		assertText(activity, R.id.menu_prizesButton, "Prizes");
		assertText(activity, R.id.menu_exitButton, "Exit");

		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out when launch returns.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(file.length() > 0);
	}

	/**
	 * A missing id gives a null view and a NullPointerException rather than an assertion failure.
	 * isShown also fails if any ancestor view is hidden.
	 */
	private static void assertText(Activity activity, int id, String text) {
		TextView view = (TextView) activity.findViewById(id);
		assertEquals(text, view.getText().toString());
		assertTrue(view.isShown());
	}
}
