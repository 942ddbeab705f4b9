/*
 * Stand-in for the ad server at ads.example, port 80 (stubs/hosts points that name at this machine).
 * It holds one fixed ad: the ad page's request for an ad (php_ad.php, with the ad spec's
 * parameters) gets a script that posts it as a medad://msg/loadAdURL message, php_ad_page.php is the
 * ad itself, and every other call (the impression and click pings) gets "OK". Each request is kept
 * in BackendServer.REQUESTS like the backend's own. Uses only the JDK (com.sun.net.httpserver).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class AdServer {

	public static final String BASE = "http://ads.example/iPharmacyWeb/";
	public static final String AD_ID = "1";
	/** Where a tap on the ad leads (opened in the browser, action type 1). */
	public static final String LANDING = BASE + "php_ad_landing.php?ad_id=" + AD_ID;

	private static HttpServer running;

	/** Starts the server once per class loader. */
	static synchronized void start() {
		if (running != null) return;
		try {
			running = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException("ad server stand-in cannot bind port 80", e);
		}
		running.createContext("/", ex -> handle(ex));
		running.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ad-server-stand-in");
			t.setDaemon(true);
			return t;
		}));
		running.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> rec = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&")) {
				String[] p = kv.split("=", 2);
				rec.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
		rec.put("_method", ex.getRequestMethod());
		rec.put("_path", path);
		BackendServer.REQUESTS.add(Collections.unmodifiableMap(rec));
		String type = "text/plain", body = "OK";
		if (path.endsWith("/php_ad.php")) {
			type = "application/javascript";
			body = "location.href = 'medad://msg/loadAdURL?ad_id=" + AD_ID + "&ad_action_type_id=1&ad_action="
					+ URLEncoder.encode(LANDING, "UTF-8") + "&ad_url="
					+ URLEncoder.encode(BASE + "php_ad_page.php?ad_id=" + AD_ID, "UTF-8") + "';\n";
		} else if (path.endsWith("/php_ad_page.php")) {
			type = "text/html";
			body = "<html><body style=\"margin:0;background:#1565c0;color:#fff;font:16px sans-serif\">"
					+ "<div style=\"padding:14px\">Sample ad: tap to learn more</div></body></html>";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
