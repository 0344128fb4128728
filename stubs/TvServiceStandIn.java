/*
 * STAND-IN for the TV subscription web service, the app maker's server, which can't be had here.
 * It serves the six operations that SolvirelClient names on 127.0.0.1, from a data file of accounts
 * and their plans' channels, keeping sessions and favourites in memory. Every reply is a JSON object
 * whose "result" is the answer, or a text starting "Error" when refused; the channel list adds "channels".
 * Start: java stubs/TvServiceStandIn.java PORT DATAFILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TvServiceStandIn {

	public static final String PATH = "/api/v2/android/service.php";

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Map<String, String>> plans = new HashMap<>();
	private final Map<String, Set<String>> favorites = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();

	// each data line: e-mail, password, then the plan's channels as id=name, all tab-separated
	TvServiceStandIn(Iterable<String> lines) {
		for (String line : lines) {
			String[] fields = line.split("\t");
			if (line.startsWith("#") || fields.length < 2) {
				continue;
			}
			passwords.put(fields[0], fields[1]);
			Map<String, String> plan = new LinkedHashMap<>();
			for (int i = 2; i < fields.length; i++) {
				String[] channel = fields[i].split("=", 2);
				plan.put(channel[0], channel[1]);
			}
			plans.put(fields[0], plan);
			favorites.put(fields[0], new HashSet<>());
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		TvServiceStandIn service = new TvServiceStandIn(Files.readAllLines(Paths.get(dataFile)));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, service::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] body = reply(query, form).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> fields(String raw) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			String[] nameValue = pair.split("=", 2);
			fields.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
		}
		return fields;
	}

	private synchronized String reply(Map<String, String> query, Map<String, String> form) {
		String operation = query.getOrDefault("operation", "");
		if (operation.equals("userLogin")) {
			// credentials come only in the POST body, never in the URL; the client encodes
			// each part of user:password, so the raw token splits at its ':'
			String[] token = form.getOrDefault("loginToken", "").split(":", 2);
			String email = decode(token[0]);
			if (token.length < 2 || !decode(token[1]).equals(passwords.get(email))) {
				return result("Error: wrong e-mail or password");
			}
			String sessionId = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sessionId, email);
			return result(sessionId);
		}
		String sessionId = decode(query.getOrDefault("sid", ""));
		String email = sessions.get(sessionId);
		if (email == null) {
			return result("Error: no such session");
		}
		Map<String, String> plan = plans.get(email);
		String channelId = decode(query.getOrDefault("channelId", ""));
		switch (operation) {
			case "keepAlive":
				return result("OK");
			case "logoutUser":
				sessions.remove(sessionId);
				return result("OK");
			case "getSubscribedPlanChannels":
				StringBuilder channels = new StringBuilder();
				for (Map.Entry<String, String> channel : plan.entrySet()) {
					channels.append(channels.length() == 0 ? "" : ",").append("{\"id\":").append(quote(channel.getKey()))
							.append(",\"name\":").append(quote(channel.getValue()))
							.append(",\"favorite\":").append(favorites.get(email).contains(channel.getKey())).append('}');
				}
				return "{\"result\":\"OK\",\"channels\":[" + channels + "]}";
			case "addChannelToUserFavorites":
			case "removeChannelFromUserFavorites":
				if (!plan.containsKey(channelId)) {
					return result("Error: no such channel in the plan");
				}
				if (operation.startsWith("add")) {
					favorites.get(email).add(channelId);
				} else {
					favorites.get(email).remove(channelId);
				}
				return result("OK");
			default:
				return result("Error: unknown operation");
		}
	}

	private static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	private static String result(String text) {
		return "{\"result\":" + quote(text) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
