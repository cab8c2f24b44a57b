// Stand-in for the card service at AppConstant.baseURL, which can't be had here: a small working
// replacement on the JDK's HttpServer. savebdetails.php keeps a new card and answers its URL;
// that URL, under the same base, serves the card as an HTML page.
// Runs by itself: java stubs/cardservice/CardService.java PORT
package cardservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CardService {
	static final String BASE = "/ios/services/BirthdayCard/";

	private final HttpServer server;
	// Touched only by the server's single dispatcher thread.
	private final Map<String, Map<String, String>> cards = new HashMap<>();

	public CardService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(BASE.length());
		if (path.equals("savebdetails.php")) {
			Map<String, String> card = query(exchange.getRequestURI().getRawQuery());
			if (card.getOrDefault("toname", "").isEmpty()) {
				reply(exchange, 200, "application/json", "{\"status\":0}");
				return;
			}
			String id = String.valueOf(cards.size() + 1);
			cards.put(id, card);
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE + "card/" + id;
			reply(exchange, 200, "application/json", "{\"status\":1,\"data\":\"" + url + "\"}");
		} else if (path.startsWith("card/") && cards.containsKey(path.substring(5))) {
			Map<String, String> card = cards.get(path.substring(5));
			reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Happy Birthday, "
					+ card.get("toname") + "!</h1><p>Theme " + card.get("themeid") + ", message "
					+ card.get("messageid") + "</p><p>From " + card.get("fromname") + "</p></body></html>");
		} else {
			reply(exchange, 404, "text/plain", "not found");
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return values;
	}

	private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		CardService service = new CardService(Integer.parseInt(args[0]));
		System.out.println("card service on 127.0.0.1:" + service.port() + BASE);
	}
}
