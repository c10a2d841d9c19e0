package mobi.welvelin.memoryduel;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Test fixture: answers every request on 127.0.0.1:8080 with one given body. */
class CannedServer implements AutoCloseable {

	private final HttpServer server;

	CannedServer(String body) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
