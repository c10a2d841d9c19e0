/*
 * STAND-IN for the game's ranking server (a game's server is not rebuilt here): a small HTTP server
 * on 127.0.0.1 that keeps each name's best score in memory and answers GlobalDBActions' requests
 * in their own format, encrypted with the app's CryptMe. The tests start it; README gives the
 * command that starts it by hand.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.welvelin.memoryduel.highscores.CryptMe;

public class RankingServer {

	private static final String GAME = "MemoryDuel";
	private static final String DELIMITER = "\ue001";
	private static final String ENTRY_DELIMITER = "~";

	private final Map<String, Long> best = new HashMap<String, Long>();
	private final CryptMe crypt = new CryptMe();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new RankingServer().start(port);
		System.out.println("Ranking server stand-in listening on 127.0.0.1:" + port);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Records a score as a request would; the tests fill the board with it. */
	public synchronized void record(String name, long score) {
		Long previous = best.get(name);
		if (previous == null || score > previous) best.put(name, score);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String request = null;
		if (query != null && query.startsWith("message=")) {
			request = crypt.decrypt(URLDecoder.decode(query.substring("message=".length()), "UTF-8"));
		}
		String reply;
		if (request == null) {
			reply = "message=Unreadable request";
		} else if (!exchange.getRequestURI().getPath().equals("/" + GAME)) {
			reply = "message=Unknown game";
		} else {
			reply = answer(request);
		}
		byte[] body = crypt.encrypt(reply).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(String request) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : request.split(DELIMITER)) {
			int equals = pair.indexOf('=');
			if (equals > 0) values.put(pair.substring(0, equals), pair.substring(equals + 1));
		}
		if (!GAME.equals(values.get("game"))) return "message=Unknown game";
		try {
			if (values.containsKey("requestTopScores")) {
				List<String> board = board();
				int n = Math.min(Integer.parseInt(values.get("requestTopScores")), board.size());
				return n == 0 ? "0" : table(board.subList(0, n), 0);
			}
			String name = values.get("name");
			record(name, Long.parseLong(values.get("score")));
			List<String> board = board();
			int place = board.indexOf(name);
			if (values.containsKey("requestNear")) {
				int near = Integer.parseInt(values.get("requestNear"));
				int from = Math.max(0, place - near);
				int to = Math.min(board.size(), place + near + 1);
				return table(board.subList(from, to), from) + ENTRY_DELIMITER + (place - from + 1);
			}
			return entry(place, name);
		} catch (RuntimeException e) {
			return "message=Unreadable request";
		}
	}

	/** Names by best score, highest first. */
	private List<String> board() {
		List<String> names = new ArrayList<String>(best.keySet());
		names.sort((a, b) -> Long.compare(best.get(b), best.get(a)));
		return names;
	}

	private String table(List<String> names, int firstIndex) {
		StringBuilder reply = new StringBuilder().append(names.size());
		for (int i = 0; i < names.size(); i++) {
			reply.append(ENTRY_DELIMITER).append(entry(firstIndex + i, names.get(i)));
		}
		return reply.toString();
	}

	private String entry(int index, String name) {
		return (index + 1) + DELIMITER + name + DELIMITER + best.get(name);
	}
}
