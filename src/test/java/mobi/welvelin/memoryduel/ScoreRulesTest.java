/*
 * Exercises GameManager's scoring on Challenging and the LocalDBActions score table directly, with
 * no screen involved. The scoring case walks through two matches, a miss, a level win and a miss
 * on the next level, reading the banked total after each step. The table case fills a fresh
 * database with three scores, checks the best-score and player queries, then removes one score and
 * drops the table.
 */
package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import mobi.welvelin.memoryduel.highscores.LocalDBActions;
import mobi.welvelin.memoryduel.highscores.ScoreDBEntry;
import mobi.welvelin.memoryduel.utils.GameManager;

/** The scoring rules and the local score table that the single-player game rests on. */
public class ScoreRulesTest extends AppTest {

	@Test
	public void combosGrowPenaltiesStopAtTheBankedScoreAndLevelsPayABonus() {
		GameManager game = new GameManager(RuntimeEnvironment.getApplication());
		game.reset();
		game.setGameDifficulty(Consts.DIFFICULTY_CHALLENGING);
		game.prepareSettingsForNextLevel();

		assertEquals(0, game.chooseScoreCase(false, false)); // a first match: 200 * level 1 * 2
		assertEquals(400, game.getGameScore());
		// Half a second between matches keeps the combo going, so this match adds 800, twice the
		// first.
		idleFor(500);
		assertEquals(800, game.chooseScoreCase(false, false)); // a quick one: combo step 2
		assertEquals(1200, game.getGameScore());
		// A miss is returned as -20 and taken off the total: 1200 - 20 = 1180.
		assertEquals(-20, game.chooseScoreCase(false, true));
		assertEquals(1180, game.getGameScore());

		GameManager.setGameTimeLeft(30000);
		game.chooseScoreCase(true, false); // (1000 + 300) * level 1 * 2
		assertEquals(1180 + 2600, game.getGameScore());
		game.prepareSettingsForNextLevel();
		// At level 2 on Challenging the limit is 58,250 ms.
		assertEquals(58250, game.getGameTimeLimit());
		game.chooseScoreCase(false, true);
		assertEquals(3780, game.getGameScore()); // no penalty reaches into the banked score
	}

	@Test
	public void theLocalTableKeepsEachScoreAndFindsTheBest() {
		LocalDBActions db = new LocalDBActions(RuntimeEnvironment.getApplication());
		// An empty table reports -1 as a best score and null as the best player.
		assertEquals(-1, db.getBestScore("ANN"));
		assertNull(db.getBestScorePlayer());
		db.addScore(new ScoreDBEntry(null, "ANN", 300));
		db.addScore(new ScoreDBEntry(null, "BOB", 900));
		db.addScore(new ScoreDBEntry(null, "ANN", 500));
		// A zero score is refused and leaves the table unchanged.
		assertEquals(false, db.addScore(new ScoreDBEntry(null, "ANN", 0)));

		assertEquals(500, db.getBestScore("ANN"));
		// A null name asks for the best score over all players.
		assertEquals(900, db.getBestScore(null));
		assertEquals("BOB", db.getBestScorePlayer());
		assertArrayEquals(new String[] { "BOB", "ANN" }, db.getAllPlayers());

		// Removing by an entry with a null id takes out ANN's 500 row and keeps her 300.
		db.removeScore(new ScoreDBEntry(null, "ANN", 500));
		assertEquals(300, db.getBestScore("ANN"));
		assertEquals(2, db.getAllLocalScores().length);
		db.dropTable(LocalDBActions.getTableName());
		assertEquals(0, db.getAllLocalScores().length);
	}
}
