/*
 * A plain stand-in for the ad server, which is not rebuilt here; for the example and the tests.
 * Run as: java stubs/AdServer.java DIR PORT
 * It answers /{what}?{key}={value} with DIR/{what}/{value}.json, any other path with that file
 * under DIR, and 404 where there is none. In the JSON it writes {server} as its own address, and
 * it prints each /count query it gets.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
	public static void main(String[] args) throws Exception {
		Path dir = Path.of(args[0]);
		String address = "http://127.0.0.1:" + args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring(1);
			String query = exchange.getRequestURI().getQuery();
			if (path.equals("count")) {
				System.out.println("count " + query);
			}
			Path file = dir.resolve(query == null ? path : path + "/" + query.substring(query.indexOf('=') + 1) + ".json");
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			if (body != null && file.toString().endsWith(".json")) {
				body = new String(body, StandardCharsets.UTF_8).replace("{server}", address).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.out.println("AdServer: serving " + dir + " at " + address);
	}
}
