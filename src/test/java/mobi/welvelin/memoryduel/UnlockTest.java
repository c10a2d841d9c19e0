/*
 * Tests how UnlockManager turns statistics into prizes, stored in the prizesUnlocked preference as
 * one 't' or 'f' per prize, at the prize constant minus one. One test plays a single-player level
 * through the screens with a high score already saved. The other seeds counters and calls setStats
 * directly.
 */
package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import mobi.welvelin.memoryduel.utils.UnlockManager;

/** Prizes unlocked by the game's statistics. */
public class UnlockTest extends AppTest {

	@Test
	public void aStoredHighScoreUnlocksItsPrizeWhichTheLevelEndShows() {
		// 150000 is above the 100 000 score threshold, so the stored best alone is expected to
		// unlock that prize once the level ends.
		prefs().edit().putString("playerName", "ANN").putLong("highScore", 150000).commit();
		MemoryDuel activity = launch();
		click(R.id.menu_singlePlayerButton);
		click(R.id.startScreen_startButton);
		click(R.id.game_firstStartButton);
		idleFor(4000);
		int[] ids = { R.id.object0, R.id.object1, R.id.object2, R.id.object3, R.id.object4, R.id.object5,
				R.id.object6, R.id.object7, R.id.object8, R.id.object9, R.id.object10, R.id.object11 };
		for (int a : ids) {
			Tile tile = (Tile) activity.findViewById(a);
			for (int b : ids) {
				Tile other = (Tile) activity.findViewById(b);
				// isEnabled is read again on every comparison, so once a matched pair is disabled,
				// neither tile is clicked again by later iterations.
				if (tile != other && tile.isEnabled() && other.isEnabled() && tile.getText().equals(other.getText())) {
					tile.performClick();
					other.performClick();
					idleFor(1200);
				}
			}
		}
		idleFor(2000);

		// With an empty default, a missing preference makes charAt throw an exception instead of
		// failing the assertion.
		assertEquals('t', prefs().getString("prizesUnlocked", "").charAt(Consts.PRIZE_HUNDRED_THOUSAND_SCORE - 1));
		ViewGroup shown = (ViewGroup) activity.findViewById(R.id.game_showFrame);
		// Exactly one child means the level end shows a single prize view, and it must be the
		// score prize.
		assertEquals(1, shown.getChildCount());
		TextView title = (TextView) shown.getChildAt(0).findViewById(R.id.prize_titleText);
		assertEquals("Small Star", title.getText().toString());
	}

	@Test
	public void eachChainUnlocksOnePrizeACallAndScorePrizesAllAtOnce() {
		// 9 and 14 sit one below 10 games and 15 Medium levels, so the first setStats call reaches
		// both counts.
		prefs().edit().putInt("singleGamesPlayed", 9).putInt("levelCompletedChallenging", 14).commit();
		MemoryDuel activity = launch();
		UnlockManager unlocks = UnlockManager.getInstance(activity);
		assertFalse(unlocks.isImpossibleEnabled());

		// the tenth game: 10 games, and the first theme chain (2 games) unlock; 8 games waits
		unlocks.setStats(true, false, 501, 200, 15, 1000000);
		String state = unlocks.getPrizesUnlocked();
		assertEquals('t', state.charAt(Consts.PRIZE_FINISH_TEN_GAMES - 1));
		assertEquals('t', state.charAt(Consts.PRIZE_FIRST_FONT_UNLOCK - 1));
		assertEquals('f', state.charAt(Consts.PRIZE_SECOND_FONT_UNLOCK - 1));
		// 15 Medium levels: 10 levels first, Impossible on the next call
		assertEquals('t', state.charAt(Consts.PRIZE_TEN_LEVEL_CHALLENGING - 1));
		// 15 Medium levels are reached by this point, yet Impossible stays off until the following
		// call.
		assertFalse(unlocks.isImpossibleEnabled());
		// score prizes are independent: 100 000, 500 000 and 1 000 000 at once
		assertEquals('t', state.charAt(Consts.PRIZE_HUNDRED_THOUSAND_SCORE - 1));
		assertEquals('t', state.charAt(Consts.PRIZE_FIVE_HUNDRED_THOUSAND_SCORE - 1));
		assertEquals('t', state.charAt(Consts.PRIZE_MILLION_SCORE - 1));
		assertEquals('f', state.charAt(Consts.PRIZE_TEN_MILLION_SCORE - 1));

		unlocks.setStats(true, true, 501, 200, 15, 0);
		assertTrue(unlocks.isImpossibleEnabled());
		assertTrue(unlocks.isThemeEnabled(3)); // Circles (8 games), one call after Hieroglyphs
		assertFalse(unlocks.isThemeEnabled(4)); // Food needs 15
		assertEquals(10, prefs().getInt("singleGamesPlayed", 0)); // a won level is no finished game
		// Seeded at 14 and at 15 after two calls, so exactly one of the two calls added a Medium
		// level.
		assertEquals(15, prefs().getInt("levelCompletedChallenging", 0));
	}
}
