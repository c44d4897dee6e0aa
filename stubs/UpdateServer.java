// Stand-in for the hot-update server, on this machine only: java stubs/UpdateServer.java PORT FOLDER
// FOLDER holds N.apk, version N's full APK, and M-N.patch, a bsdiff patch from version M to N; a
// file named force makes updates forced. A POST of the app's JSON answers the update check; a GET
// of /NAME sends that file.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

	private static final Pattern UPDATE_FILE = Pattern.compile("(?:\\d+-)?(\\d+)\\.(?:apk|patch)");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("update server on http://localhost:" + args[0] + "/ serving " + args[1]);
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				if ("POST".equals(exchange.getRequestMethod())) {
					String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					send(exchange, 200, check(body, folder, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/")
							.getBytes(StandardCharsets.UTF_8));
				} else {
					File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
					if (file.isFile() && file.getParentFile().equals(folder)) {
						send(exchange, 200, Files.readAllBytes(file.toPath()));
					} else {
						send(exchange, 404, new byte[0]);
					}
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String check(String body, File folder, String baseUrl) {
		String trimmed = body.trim();
		String packageName = field(trimmed, "packagename", "\"([^\"]*)\"");
		String version = field(trimmed, "apkversion", "(\\d+)");
		if (!trimmed.startsWith("{") || !trimmed.endsWith("}") || packageName == null || version == null) {
			return "{\"result\":2,\"desc\":\"bad request: JSON with packagename and apkversion expected\"}";
		}
		int newest = 0;
		String[] names = folder.list();
		for (String name : names == null ? new String[0] : names) {
			Matcher m = UPDATE_FILE.matcher(name);
			if (m.matches()) {
				newest = Math.max(newest, Integer.parseInt(m.group(1)));
			}
		}
		int current = Integer.parseInt(version);
		if (current >= newest) {
			return "{\"result\":1,\"desc\":\"" + packageName + " " + current + " is the newest version\"}";
		}
		String patch = current + "-" + newest + ".patch";
		boolean usePatch = "0".equals(field(trimmed, "apkflag", "(\\d+)")) && new File(folder, patch).isFile();
		return "{\"result\":0,\"desc\":\"\",\"url\":\"" + baseUrl + (usePatch ? patch : newest + ".apk")
				+ "\",\"updatetype\":" + (usePatch ? 0 : 1)
				+ ",\"forceupdate\":" + (new File(folder, "force").exists() ? 1 : 0) + "}";
	}

	// The value of a top-level "name": value pair, or null when it is absent.
	private static String field(String json, String name, String value) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*" + value).matcher(json);
		return m.find() ? m.group(1) : null;
	}
}
