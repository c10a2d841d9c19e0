/*
 * Plays single-player games through the real screens. A saved name skips the name dialog, a
 * difficulty radio is chosen, and the start screen opens the board, where pressing the start text
 * shows every tile open for a preview. Tiles are collected from TILE_IDS and paired by their text,
 * so a test can pick a match or a mismatch on purpose. Each click is followed by idle so the main
 * looper runs its effects. The cases cover scoring and penalties, winning a level, the countdown
 * running out, and pausing with back.
 */
package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.welvelin.memoryduel.highscores.LocalDBActions;
import mobi.welvelin.memoryduel.highscores.ScoreDBEntry;

/** A single-player game, started from the menu as a player starts it. */
public class SingleGameTest extends AppTest {

	private MemoryDuel activity;

	/** Opens the start screen with a saved name, picks the difficulty and starts the game. */
	private void startGame(int radioId) {
		prefs().edit().putString("playerName", "ANN").commit();
		activity = launch();
		click(R.id.menu_singlePlayerButton);
		click(radioId);
		click(R.id.startScreen_startButton);
	}

	/** Presses the start text on the table and waits out the preview. */
	private List<Tile> playLevel() {
		click(R.id.game_firstStartButton);
		return afterPreview();
	}

	/**
	 * Also used after Next Level or Start, which bring back the preview without the start text.
	 * Tile 0 is checked as open and disabled, standing in for the rest.
	 */
	private List<Tile> afterPreview() {
		List<Tile> tiles = tiles();
		assertEquals(Tile.STATUS_OPEN, tiles.get(0).getStatus());
		assertFalse(tiles.get(0).isEnabled());
		idleFor(4000);
		return tiles;
	}

	/**
	 * Only shown tiles count, so the list size is the board size: 12 on Easy and 16 on Medium.
	 */
	private List<Tile> tiles() {
		List<Tile> tiles = new ArrayList<Tile>();
		for (int id : TILE_IDS) {
			Tile tile = (Tile) activity.findViewById(id);
			if (tile != null && tile.isShown()) tiles.add(tile);
		}
		return tiles;
	}

	/**
	 * Two tiles match when their text is equal; the search throws if no other tile has the same
	 * text.
	 */
	private static Tile partner(List<Tile> tiles, Tile tile) {
		for (Tile other : tiles) {
			if (other != tile && other.getText().equals(tile.getText())) return other;
		}
		throw new AssertionError("no partner");
	}

	/**
	 * Returns the first tile whose text differs, giving a sure mismatch.
	 */
	private static Tile stranger(List<Tile> tiles, Tile tile) {
		for (Tile other : tiles) {
			if (!other.getText().equals(tile.getText())) return other;
		}
		throw new AssertionError("no other sketch");
	}

	/**
	 * Idling after the click lets the tile's posted work run before the next pick.
	 */
	private static void pick(Tile tile) {
		tile.performClick();
		idle();
	}

	private String score() {
		return text(activity, R.id.game_score);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void matchingTilesAreHiddenAndScoredAndOthersCloseWithAPenalty() {
		startGame(R.id.startScreen_radioMedium);
		List<Tile> tiles = playLevel();
		assertEquals(16, tiles.size());
		for (Tile tile : tiles) {
			assertEquals(Tile.STATUS_CLOSED, tile.getStatus());
			assertTrue(tile.isEnabled());
		}

		Tile first = tiles.get(0);
		Tile second = partner(tiles, first);
		pick(first);
		pick(second);
		// The 600 ms gives the matched pair time to finish hiding.
		idleFor(600);
		assertEquals(Tile.STATUS_HIDDEN, first.getStatus());
		assertEquals(Tile.STATUS_HIDDEN, second.getStatus());
		assertEquals("400", score()); // 200 a match at level 1, doubled on Medium

		idleFor(1500);
		// Skips tile 0 and the hidden second tile, so the third pick is still on the board.
		Tile third = tiles.get(1) == second ? tiles.get(2) : tiles.get(1);
		Tile fourth = stranger(tiles, third);
		// The penalty text is added to the table frame as a new child, and this listener captures
		// it so its text and size can be read.
		final List<TextView> labels = new ArrayList<TextView>();
		((ViewGroup) activity.findViewById(R.id.game_tableFrame)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) { labels.add((TextView) child); }
			public void onChildViewRemoved(View parent, View child) {}
		});
		pick(third);
		pick(fourth);
		idleFor(600);
		assertEquals(Tile.STATUS_CLOSED, third.getStatus());
		assertEquals(Tile.STATUS_CLOSED, fourth.getStatus());
		assertEquals("-20", labels.get(0).getText().toString());
		assertEquals(activity.getResources().getDimension(R.dimen.game_bonus_text_size), labels.get(0).getTextSize(), 0.01);
		assertTrue(third.isEnabled());
		assertEquals("380", score()); // 20 off on Medium
	}

	@Test
	public void theLastPairWinsTheLevelWithItsBonusAndStoresTheScore() {
		startGame(R.id.startScreen_radioEasy);
		List<Tile> tiles = playLevel();
		assertEquals(12, tiles.size());
		matchAllPairs(activity);
		// The score is shown with thousands separators, which are stripped before parsing.
		long score = Long.parseLong(score().replace(",", ""));
		assertTrue("bonus on top of 6 matches: " + score, score > 6 * 200 + 1000);
		assertEquals("Well done!", text(activity, R.id.game_firstStartButton));

		// Two seconds later the Next Level button shows and the score has been stored once, for
		// ANN.
		idleFor(2000);
		assertTrue(activity.findViewById(R.id.game_startButton).isShown());
		assertEquals("Next Level", text(activity, R.id.game_startButton));
		ScoreDBEntry[] stored = new LocalDBActions(activity).getAllLocalScores();
		assertEquals(1, stored.length);
		assertEquals("ANN", stored[0].getName());
		assertEquals(score, stored[0].getScore());

		click(R.id.game_startButton);
		// Next Level moves on to level 2, and the preview runs again.
		assertEquals("2", text(activity, R.id.game_level));
		afterPreview();
	}

	@Test
	public void theCountdownReachingZeroEndsTheGame() {
		startGame(R.id.startScreen_radioEasy);
		List<Tile> tiles = playLevel();
		pick(tiles.get(0));
		pick(partner(tiles, tiles.get(0)));
		// Idling 61,000 ms lets the countdown run out after a single match.
		idleFor(61000);

		assertEquals("Time's up!", text(activity, R.id.game_firstStartButton));
		assertEquals("00", text(activity, R.id.game_chronometer));
		ScoreDBEntry[] stored = new LocalDBActions(activity).getAllLocalScores();
		assertEquals(1, stored.length);
		// Only that match's 200 is stored, with no level bonus.
		assertEquals(200, stored[0].getScore());

		idleFor(3000);
		assertEquals("Start", text(activity, R.id.game_startButton));
		click(R.id.game_startButton);
		// Start after a lost game begins again at level 1 with a score of 0.
		assertEquals("1", text(activity, R.id.game_level));
		assertEquals("0", score());
		afterPreview();
		matchAllPairs(activity);
		stored = new LocalDBActions(activity).getAllLocalScores();
		assertEquals(2, stored.length); // the new game's first level keeps the last game's score
		assertEquals(200, stored[1].getScore());
	}

	@Test
	public void backPausesAndAsksBeforeReturningToTheMenu() {
		startGame(R.id.startScreen_radioEasy);
		List<Tile> tiles = playLevel();
		// Five idle seconds move the clock on so a change can be seen later.
		idleFor(5000);
		String left = text(activity, R.id.game_chronometer);

		// Back pauses the game: a dialog shows and the tiles are disabled.
		activity.onBackPressed();
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertFalse(tiles.get(0).isEnabled());
		clickButton(alert, DialogInterface.BUTTON_NEGATIVE);
		// Declining keeps the game paused, so five more idle seconds leave the clock where it was.
		idleFor(5000);
		assertEquals(left, text(activity, R.id.game_chronometer));
		assertEquals(Consts.VIEW_SINGLE_GAME, activity.getCurrentlyShowing());

		assertEquals("Resume", text(activity, R.id.game_startButton));
		// Resume enables the tiles again, and the clock moves on.
		click(R.id.game_startButton);
		assertTrue(tiles.get(0).isEnabled());
		idleFor(2000);
		assertNotEquals(left, text(activity, R.id.game_chronometer));

		activity.onBackPressed();
		idle();
		// Confirming the dialog leaves the game for the main menu.
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Consts.VIEW_MAIN_MENU, activity.getCurrentlyShowing());
		View menu = activity.findViewById(R.id.menu_singlePlayerButton);
		assertTrue(menu.isShown());
	}
}
