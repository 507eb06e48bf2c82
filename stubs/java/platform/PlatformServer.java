/*
 * Stand-in for the game's platform server: a small HTTP server on 127.0.0.1 that serves the files
 * of one folder (version info, server list, libgame.zip, an APK placeholder) by their names,
 * honouring "Range: bytes=N-" as the resumable Downloader needs. Run it alone with
 *   java -cp target/classes platform.PlatformServer target/platform 18931
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
	private final HttpServer server;

	public PlatformServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, new File(folder, new File(exchange.getRequestURI().getPath()).getName()));
			} catch (IOException e) {
				// the client went away, as Downloader does once it has read the length
			} finally {
				exchange.close();
			}
		});
	}

	private static void serve(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		int status = 200;
		if (m != null && m.matches()) {
			int from = (int) Math.min(Long.parseLong(m.group(1)), body.length);
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			body = Arrays.copyOfRange(body, from, body.length);
			status = 206;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public PlatformServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new PlatformServer(new File(args[0]), Integer.parseInt(args[1])).start();
	}
}
