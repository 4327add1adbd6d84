// Replacement for the catalog server behind FirstActivity's link, which can't be had here: a small
// HTTP server on this machine that answers front_catalog.php with the catalog it is given, and
// serves each entry's icon file from stubs/.
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class CatalogServer {
	private final HttpServer server;
	private final String base;

	/** Each entry is {app_name, package_name, icon file in stubs/}. */
	public CatalogServer(final List<String[]> entries) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/catalog/front_catalog.php", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!exchange.getRequestMethod().equals("POST") || !form.matches("(.*&)?packagename=[^&]+.*")) {
				answer(exchange, 400, new byte[0]);
				return;
			}
			List<String> data = new ArrayList<>();
			for (String[] entry : entries) {
				data.add("{\"app_name\":" + JSONObject.quote(entry[0]) + ",\"package_name\":"
						+ JSONObject.quote(entry[1]) + ",\"app_icon\":"
						+ JSONObject.quote(base + "/icons/" + entry[2]) + "}");
			}
			answer(exchange, 200, ("{\"data\":[" + String.join(",", data) + "]}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/icons/", exchange -> answer(exchange, 200,
				Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath().substring(7)))));
		server.start();
	}

	/** Reads a catalog file: one entry a line, its three fields separated by tabs. */
	public static List<String[]> read(String file) throws IOException {
		List<String[]> entries = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file))) {
			entries.add(line.split("\t"));
		}
		return entries;
	}

	public String link() {
		return base + "/catalog/front_catalog.php";
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
