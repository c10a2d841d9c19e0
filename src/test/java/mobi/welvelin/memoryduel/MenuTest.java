package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import mobi.welvelin.memoryduel.utils.SoundManager;

/** The main menu, its dialogs, sound and music, the Prizes screen and the activity's lifecycle. */
public class MenuTest extends AppTest {

	private static int centre(View view) {
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(24, 24);
	}

	static MediaPlayer player(String name) throws Exception {
		Field field = SoundManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return (MediaPlayer) field.get(null);
	}

	@Test
	public void soundAndMusicTogglesChangeTheirIconsAndHoldAfterARestart() throws Exception {
		MemoryDuel activity = launch();
		View sound = activity.findViewById(R.id.menu_soundButton);
		int soundOn = centre(sound);
		assertTrue(player("menuMusic").isPlaying());

		click(R.id.menu_soundButton);
		assertNotEquals(soundOn, centre(sound));
		View music = activity.findViewById(R.id.menu_musicButton);
		int musicOn = centre(music);
		click(R.id.menu_musicButton);
		assertNotEquals(musicOn, centre(music));
		assertFalse(player("menuMusic").isPlaying());
		assertTrue(prefs().getBoolean("muteSounds", false));
		assertTrue(prefs().getBoolean("muteMusic", false));

		controller.pause().stop().destroy();
		MemoryDuel again = launch();
		assertEquals(centre(sound), centre(again.findViewById(R.id.menu_soundButton)));
		assertEquals(centre(music), centre(again.findViewById(R.id.menu_musicButton)));
		assertFalse(player("menuMusic").isPlaying());

		click(R.id.menu_musicButton);
		assertTrue(player("menuMusic").isPlaying());
		assertEquals(musicOn, centre(again.findViewById(R.id.menu_musicButton)));
	}

	@Test
	public void theAboutAndTutorialDialogsShowTheirTextsAndOpenTheirLinks() {
		MemoryDuel activity = launch();
		click(R.id.menu_infoButton);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Memory Duel Version: 1.0", ((android.widget.TextView) about.findViewById(R.id.about_appNameVersion)).getText().toString());
		about.findViewById(R.id.website_link).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.com/memoryduel", web.getDataString());
		about.findViewById(R.id.mail_link).performClick();
		assertEquals("mailto:support@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
		about.dismiss();

		click(R.id.menu_tutorialButton);
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals("How to play", shadowOf(help).getTitle().toString());
		ArrayList<View> intro = new ArrayList<>();
		help.getWindow().getDecorView().findViewsWithText(intro, activity.getString(R.string.help_intro), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, intro.size());
		help.findViewById(R.id.help_support_mail).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
	}

	@Test
	public void backReturnsToTheMenuAndFromTheMenuLeavesAndExitEndsTheProcess() {
		prefs().edit().putString("playerName", "ANN").commit();
		MemoryDuel activity = launch();
		int[] screens = { R.id.menu_scoreButton, R.id.menu_prizesButton, R.id.menu_singlePlayerButton };
		for (int screen : screens) {
			click(screen);
			assertNotEquals(Consts.VIEW_MAIN_MENU, activity.getCurrentlyShowing());
			activity.onBackPressed();
			idle();
			assertEquals(Consts.VIEW_MAIN_MENU, activity.getCurrentlyShowing());
		}
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		click(R.id.menu_exitButton);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void thePrizesGridShowsEachPrizeAndTellsHowItIsWon() {
		prefs().edit().putString("prizesUnlocked", "tfffffffffffffffffffffffffffffffff").commit();
		MemoryDuel activity = launch();
		click(R.id.menu_prizesButton);
		GridView grid = (GridView) activity.findViewById(R.id.prizes_gridview);
		assertEquals(34, grid.getAdapter().getCount());
		View won = grid.getAdapter().getView(0, null, grid);
		View locked = grid.getAdapter().getView(1, null, grid);
		assertEquals(View.VISIBLE, won.findViewById(R.id.prize_prizeImage).getVisibility());
		assertEquals(View.INVISIBLE, locked.findViewById(R.id.prize_prizeImage).getVisibility());
		assertNotEquals(((BitmapDrawable) ((ImageView) won.findViewById(R.id.prize_backroundImage)).getDrawable()).getBitmap().getPixel(24, 24),
				((BitmapDrawable) ((ImageView) locked.findViewById(R.id.prize_backroundImage)).getDrawable()).getBitmap().getPixel(24, 24));

		assertFalse(activity.findViewById(R.id.prizes_description).isShown());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		idle();
		assertTrue(activity.findViewById(R.id.prizes_description).isShown());
		assertEquals("Finish 100 single player games.", text(activity, R.id.prizes_description));
		assertTrue(grid.getAdapter().getView(1, null, grid).findViewById(R.id.prize_backroundImage).getBackground() != null);
		assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.prize_backroundImage).getBackground() == null);
	}

	@Test
	public void pausingStopsTheMusicAndTheGameAndResumingOrUnlockingPlaysTheRightMusic() throws Exception {
		prefs().edit().putString("playerName", "ANN").commit();
		MemoryDuel activity = launch();
		controller.pause();
		assertFalse(player("menuMusic").isPlaying());
		controller.resume();
		assertTrue(player("menuMusic").isPlaying());

		click(R.id.menu_singlePlayerButton);
		click(R.id.startScreen_startButton);
		click(R.id.game_firstStartButton);
		idleFor(4000);
		assertTrue(player("gameMusic").isPlaying());
		assertFalse(player("menuMusic").isPlaying());
		controller.pause();
		assertFalse(player("gameMusic").isPlaying());
		assertFalse(activity.findViewById(R.id.object0).isEnabled());
		assertEquals("Resume", text(activity, R.id.game_startButton));

		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)); // unlocked with the app in the background
		idle();
		assertFalse(player("gameMusic").isPlaying());

		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setInRestrictedInputMode(true);
		controller.resume(); // back under the lock screen
		assertFalse(player("gameMusic").isPlaying());
		shadowOf(keyguard).setInRestrictedInputMode(false);
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(player("gameMusic").isPlaying());
		assertFalse(player("menuMusic").isPlaying());
	}
}
