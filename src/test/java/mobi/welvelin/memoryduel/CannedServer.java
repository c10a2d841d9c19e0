package mobi.welvelin.memoryduel;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Test fixture: answers every request on 127.0.0.1:8080 with one given body, sent in two parts. */
class CannedServer implements AutoCloseable {

	private final HttpServer server;

	CannedServer(String body) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes, 0, bytes.length / 2); // in two parts, as a network may deliver it
				out.flush();
				Thread.sleep(200);
				out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
