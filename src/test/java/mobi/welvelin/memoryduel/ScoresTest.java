/*
 * Drives the Scores screen of MemoryDuel through its local, global and top tabs. A RankingServer
 * on port 8080 is started for each test and seeded with P1 to P12 scoring 1,100 to 12,100. Local
 * scores are written before launch so the screen reads them when it opens. The server tabs fill
 * asynchronously, so each check waits until a table's first child is no longer a ProgressBar. The
 * last two tests finish a real level and check that the score's global rank, or a higher global
 * best, comes back.
 */
package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.welvelin.memoryduel.highscores.CryptMe;
import mobi.welvelin.memoryduel.highscores.GlobalDBActions;
import mobi.welvelin.memoryduel.highscores.LocalDBActions;
import mobi.welvelin.memoryduel.highscores.ScoreDBEntry;
import stubs.RankingServer;

/** The Scores screen, against the ranking-server stand-in. */
public class ScoresTest extends AppTest {

	private RankingServer server = new RankingServer();
	private MemoryDuel activity;

	@Before
	public void startServer() throws Exception {
		server.start(8080);
		// Player Pi gets i*1000+100, so P7 has 7,100 and P6 has 6,100; these place the local
		// scores below.
		for (int i = 1; i <= 12; i++) server.record("P" + i, i * 1000 + 100);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The first score goes to ANN and the second to BOB, so at most two can be given; calling it
	 * with none leaves the local table empty.
	 */
	private void openScores(long... annAndBobScores) {
		LocalDBActions db = new LocalDBActions(RuntimeEnvironment.getApplication());
		String[] names = { "ANN", "BOB" };
		for (int i = 0; i < annAndBobScores.length; i++) db.addScore(new ScoreDBEntry(null, names[i], annAndBobScores[i]));
		activity = launch();
		click(R.id.menu_scoreButton);
	}

	private TableLayout table(int id) {
		return (TableLayout) activity.findViewById(id);
	}

	/**
	 * Joins the text of every cell in the row, giving strings such as "1.\tBOB \t7,000" for rank,
	 * name and formatted score.
	 */
	private static String row(TableLayout table, int index) {
		TableRow row = (TableRow) table.getChildAt(index);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) text.append(((TextView) row.getChildAt(i)).getText());
		return text.toString();
	}

	/**
	 * An empty-table or error message takes the place of the rows as the table's first child.
	 */
	private static String message(TableLayout table) {
		return ((TextView) table.getChildAt(0)).getText().toString();
	}

	private boolean loaded(int id) {
		return !(table(id).getChildAt(0) instanceof android.widget.ProgressBar);
	}

	@Test
	public void theLocalTableListsScoresHighestFirstAndDeleteEmptiesIt() {
		openScores(5500, 7000);
		assertEquals(Consts.VIEW_SCORES, activity.getCurrentlyShowing());
		// Highest first: BOB's 7,000 is listed above ANN's 5,500 although ANN's was stored first.
		assertEquals("1.\tBOB \t7,000", row(table(R.id.scores_localTable), 0));
		assertEquals("2.\tANN \t5,500", row(table(R.id.scores_localTable), 1));

		click(R.id.scores_deleteButton);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete all local scores?", shadowOf(alert).getMessage().toString());
		// Declining the dialog leaves both rows in place.
		clickButton(alert, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, table(R.id.scores_localTable).getChildCount());
		click(R.id.scores_deleteButton);
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("No scores yet. Play a game!", message(table(R.id.scores_localTable)));
	}

	@Test
	public void theGlobalTabRanksTheBestLocalPlayerAmongItsNeighbours() throws Exception {
		openScores(5500, 7000);
		click(R.id.scores_globalLabel);
		waitFor(() -> loaded(R.id.scores_globalTable));
		assertEquals("BOB", text(activity, R.id.scores_playerName));
		TableLayout global = table(R.id.scores_globalTable);
		assertEquals(11, global.getChildCount()); // 5 above, the player, 5 below
		// Row 5 is the player's own row; BOB is 7th because P7 to P12 score above his 7,000.
		assertEquals("7.\tBOB \t7,000", row(global, 5));
		TextView own = (TextView) ((TableRow) global.getChildAt(5)).getChildAt(1);
		assertEquals(activity.getResources().getColor(R.color.scores__indicated_color), own.getCurrentTextColor());

		// The name opens a list of local players, and item 1 is ANN because the list puts BOB
		// first.
		click(R.id.scores_playerName);
		AlertDialog players = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(players).clickOnItem(1);
		// Waits for the new name as well as a loaded table, so the check reads ANN's ranking
		// rather than BOB's.
		waitFor(() -> loaded(R.id.scores_globalTable) && text(activity, R.id.scores_playerName).equals("ANN"));
		// ANN is 9th: P6 to P12 and BOB's 7,000, which the earlier request placed on the server,
		// all rank above her 5,500.
		assertEquals("9.\tANN \t5,500", row(table(R.id.scores_globalTable), 5));
	}

	@Test
	public void theTopTabShowsTheTenBest() throws Exception {
		openScores();
		click(R.id.scores_topLabel);
		waitFor(() -> loaded(R.id.scores_topTable));
		TableLayout top = table(R.id.scores_topTable);
		assertEquals(10, top.getChildCount());
		// P12 comes first and P3 tenth, which leaves P1 and P2 out of the ten.
		assertEquals("1.\tP12 \t12,100", row(top, 0));
		assertEquals("10.\tP3 \t3,100", row(top, 9));
	}

	@Test
	public void errorsAreShownInTheTable() throws Exception {
		openScores();
		click(R.id.scores_globalLabel);
		// With no local score the message shows at once, without any wait.
		assertEquals("No local scores to rank yet.", message(table(R.id.scores_globalTable)));

		server.stop();
		click(R.id.scores_topLabel);
		waitFor(() -> loaded(R.id.scores_topTable));
		assertEquals("The ranking server can't be reached.", message(table(R.id.scores_topTable)));

		// A new server with no recorded players gives an answer the screen reports as unreadable.
		server = new RankingServer();
		server.start(8080);
		click(R.id.scores_topLabel);
		waitFor(() -> loaded(R.id.scores_topTable));
		assertEquals("The ranking server's answer can't be read.", message(table(R.id.scores_topTable)));

		server.stop();
		// With the RankingServer stopped, a canned encrypted message answers the next top request;
		// the screen shows only the text after the prefix.
		try (CannedServer closed = new CannedServer(new CryptMe().encrypt("message=Closed for the night"))) {
			click(R.id.scores_topLabel);
			waitFor(() -> loaded(R.id.scores_topTable));
		}
		// A server is started again for the @After hook to stop.
		server = new RankingServer();
		server.start(8080);
		assertEquals("Closed for the night", message(table(R.id.scores_topTable)));
	}

	@Test
	public void aRankingWhoseCountDisagreesWithItsRowsIsAnErrorAndCanBeAskedForAgain() throws Exception {
		openScores(5500);
		// While Scores is showing, ScoreView is the content root, so its listener method can be
		// called directly with a made-up reply.
		ScoreView view = (ScoreView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		click(R.id.scores_globalLabel);
		waitFor(() -> loaded(R.id.scores_globalTable));
		// The header claims 2 results and a user position, but the reply carries no entry rows.
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("numberOfResults", "2");
		header.put("userPosition", "3");
		ArrayList<HashMap<String, String>> reply = new ArrayList<HashMap<String, String>>();
		reply.add(header);
		view.onServerResponse(GlobalDBActions.TYPE_RANK_PLUS_NEIGHBORS, GlobalDBActions.RESP_SUCCESS, reply);
		idle();
		assertEquals("The ranking server's answer can't be read.", message(table(R.id.scores_globalTable)));

		click(R.id.scores_globalLabel);
		waitFor(() -> loaded(R.id.scores_globalTable));
		// Asking again fetches a real ranking: ANN's 5,500 is 8th, behind P6 to P12.
		assertEquals("8.\tANN \t5,500", row(table(R.id.scores_globalTable), 5));
	}

	/**
	 * Plays level 1 on the default difficulty as ANN; the 4,000 ms idle waits out the tile preview
	 * before every pair is matched.
	 */
	private void winALevel() {
		prefs().edit().putString("playerName", "ANN").commit();
		activity = launch();
		click(R.id.menu_singlePlayerButton);
		click(R.id.startScreen_startButton);
		click(R.id.game_firstStartButton);
		idleFor(4000);
		matchAllPairs(activity);
	}

	@Test
	public void aGameScoreGetsItsGlobalRank() throws Exception {
		winALevel();
		long score = new LocalDBActions(activity).getBestScore("ANN");
		waitFor(() -> activity.findViewById(R.id.game_rankLayout).getVisibility() == android.view.View.VISIBLE);
		int rank = 1;
		// The expected rank is 1 plus the number of seeded players scoring above the stored best.
		for (int i = 1; i <= 12; i++) if (i * 1000 + 100 > score) rank++;
		assertEquals(String.valueOf(rank), text(activity, R.id.game_rank));
	}

	@Test
	public void aHigherGlobalBestIsBroughtIntoTheLocalTable() throws Exception {
		// The server already holds 900,000 for ANN, so the game copies that best into the local
		// table, shows a toast and keeps the rank layout hidden.
		server.record("ANN", 900000);
		winALevel();
		waitFor(() -> new LocalDBActions(activity).getBestScore("ANN") == 900000);
		assertEquals("Your higher score was brought in from the global ranking.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.game_rankLayout).getVisibility() != android.view.View.VISIBLE);
	}
}
