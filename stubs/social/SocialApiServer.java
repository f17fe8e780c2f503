/*
 * Stand-in for Facebook's Graph API and Instagram's API, servers that can't be had here. It
 * answers the app's two requests from a folder of images, with nothing canned:
 *   GET /v2.2/me                  one album per subfolder, with its name, count and photos;
 *                                 as the Graph API does, an empty edge (no photos, no albums)
 *                                 is left out
 *   GET /v1/users/self/media/recent/   one post per image in the folder itself
 *   GET /files/PATH               the image files, whose URLs the two answers give
 * A missing, empty or "null" access_token gets HTTP 400 with Instagram's error message.
 * Alone: java social.SocialApiServer FOLDER [PORT]
 */
package social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialApiServer {

	private final HttpServer server;
	private final File folder;

	public SocialApiServer(File folder, int port) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		SocialApiServer server = new SocialApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("serving " + args[0] + " on port " + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			File file = new File(folder, path.substring("/files/".length())).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(folder.getPath())) {
				send(exchange, 200, "image/*", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		boolean albums = path.equals("/v2.2/me");
		if (!albums && !path.startsWith("/v1/users/self/media/recent")) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String token = null;
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("access_token=")) {
				token = pair.substring("access_token=".length());
			}
		}
		String json;
		int status = 200;
		if (token == null || token.isEmpty() || token.equals("null")) {
			status = 400;
			json = "{\"meta\":{\"error_type\":\"OAuthParameterException\",\"code\":400,"
					+ "\"error_message\":\"Missing client_id or access_token URL parameter.\"}}";
		} else if (albums) {
			List<String> list = new ArrayList<String>();
			for (File dir : sorted(folder)) {
				if (dir.isDirectory()) {
					List<String> photos = new ArrayList<String>();
					for (String url : imageUrls(dir)) {
						photos.add("{\"images\":[{\"source\":" + quote(url) + "}]}");
					}
					list.add("{\"name\":" + quote(dir.getName()) + ",\"count\":" + photos.size()
							+ (photos.isEmpty() ? "" : ",\"photos\":{\"data\":[" + String.join(",", photos) + "]}") + "}");
				}
			}
			json = list.isEmpty() ? "{}" : "{\"albums\":{\"data\":[" + String.join(",", list) + "]}}";
		} else {
			List<String> posts = new ArrayList<String>();
			for (String url : imageUrls(folder)) {
				posts.add("{\"images\":{\"low_resolution\":{\"url\":" + quote(url) + "}}}");
			}
			json = "{\"data\":[" + String.join(",", posts) + "]}";
		}
		send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private List<String> imageUrls(File dir) {
		List<String> urls = new ArrayList<String>();
		String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/files/";
		for (File file : sorted(dir)) {
			if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)")) {
				String relative = folder.toURI().relativize(file.toURI()).getRawPath();
				urls.add(base + relative);
			}
		}
		return urls;
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
