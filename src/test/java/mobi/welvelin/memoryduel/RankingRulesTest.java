/*
 * Checks how GlobalDBActions turns a ranking-server reply into a listener callback, and checks the
 * CryptMe cipher the replies travel in. Each case serves one canned reply, fires one request and
 * waits until the shared listener has stored the request type, result code and payload. A plain
 * reply starts with a count, then has '~'-separated entries whose rank, name and score are split
 * by D. A neighbours request also carries a trailing user position.
 */
package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import mobi.welvelin.memoryduel.highscores.CryptMe;
import mobi.welvelin.memoryduel.highscores.GlobalDBActions;

/** How GlobalDBActions reads the ranking server's replies, and the cipher they travel in. */
public class RankingRulesTest extends AppTest {

	/**
	 * Separates the fields inside one entry, while '~' separates the count, the entries and the
	 * trailing position.
	 */
	private static final String D = "\ue001";

	/**
	 * Written by the listener and read by the assertions; answer sets result to 0 before each
	 * request and takes any non-zero code as the reply having arrived.
	 */
	private int type, result;
	private Object response;

	/**
	 * Both overloads store the same three fields so each case reads them alike; the string form
	 * carries a server message in the custom case.
	 */
	private final GlobalDBActions.OnRankingResponseListener listener = new GlobalDBActions.OnRankingResponseListener() {
		public void onServerResponse(int requestType, int resultCode, ArrayList<HashMap<String, String>> results) {
			type = requestType;
			result = resultCode;
			response = results;
		}

		public void onServerResponse(int requestType, int resultCode, String results) {
			type = requestType;
			result = resultCode;
			response = results;
		}
	};

	/**
	 * The listener is set before the request is fired so the callback cannot be missed, and the
	 * server stays open until a result arrives. Closing it at the end of the try lets the next
	 * answer call serve its own reply.
	 */
	private void answer(String reply, java.util.function.Consumer<GlobalDBActions> request) throws Exception {
		result = 0;
		try (CannedServer server = new CannedServer(reply)) {
			GlobalDBActions actions = new GlobalDBActions(RuntimeEnvironment.getApplication());
			actions.setOnRankingResponseListener(listener);
			request.accept(actions);
			waitFor(() -> result != 0);
		}
	}

	private static String encrypted(String text) {
		return new CryptMe().encrypt(text);
	}

	@Test
	public void repliesAreParsedOrReportedAsErrors() throws Exception {
		// Traced: the count is 1, then one entry ranked 4 for ANN scoring 900, then user position
		// 1. Row 0 holds the count and position, and each later row holds one entry.
		answer(encrypted("1~4" + D + "ANN" + D + "900~1"), a -> a.getGlobalScores("900", "ANN", 5));
		assertEquals(GlobalDBActions.TYPE_RANK_PLUS_NEIGHBORS, type);
		assertEquals(GlobalDBActions.RESP_SUCCESS, result);
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> rows = (ArrayList<HashMap<String, String>>) response;
		assertEquals("1", rows.get(0).get("numberOfResults"));
		assertEquals("1", rows.get(0).get("userPosition"));
		assertEquals("ANN", rows.get(1).get("name"));
		assertEquals("4", rows.get(1).get("rank"));

		answer(encrypted("3~1" + D + "ANN" + D + "900"), a -> a.getTopScores(10)); // fewer entries than counted
		assertEquals(GlobalDBActions.RESP_PARSING_ERROR, result);
		answer(encrypted("1" + D + "ANN"), a -> a.getRank(900, "ANN")); // an entry without its score
		assertEquals(GlobalDBActions.RESP_PARSING_ERROR, result);
		// Text after the "message=" prefix comes back through the string callback as RESP_CUSTOM.
		answer(encrypted("message=Closed for the night"), a -> a.getRank(900, "ANN"));
		assertEquals(GlobalDBActions.RESP_CUSTOM, result);
		assertEquals("Closed for the night", response);
		// A reply that is not cipher text counts as a connection error, not a parsing error.
		answer("not encrypted", a -> a.getTopScores(10));
		assertEquals(GlobalDBActions.RESP_CONNECTION_ERROR, result);
	}

	@Test
	public void theCipherRoundTripsAndRejectsWhatItDidNotWrite() {
		CryptMe crypt = new CryptMe();
		StringBuilder eleven = new StringBuilder("11");
		// Eleven entries, each with a 15-letter name and an 8-digit score, behind a count of 11;
		// the sealed form must still use only letters, digits, '_' and '-' and stay under 1024
		// characters.
		for (int i = 1; i <= 11; i++) eleven.append("~").append(i).append(D).append("ABCDEFGHIJKLMNO").append(D).append(12345678);
		String sealed = crypt.encrypt(eleven.toString());
		assertTrue(sealed.matches("[A-Za-z0-9_-]+"));
		assertTrue(sealed.length() < 1024);
		assertEquals(eleven.toString(), crypt.decrypt(sealed));

		// Text with characters outside that alphabet, and sealed text cut short by two characters,
		// both decrypt to null rather than to garbled text.
		assertNull(crypt.decrypt("not a message!"));
		assertNull(crypt.decrypt(sealed.substring(0, sealed.length() - 2)));
	}
}
