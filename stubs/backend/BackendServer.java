/*
 * Stand-in for the app maker's web backend, which cannot be had here. It serves on localhost
 * only: the JSON web services (user and card ids, pharmacies, NDC and pill search, drug images,
 * statistics, comments, diggs, ratings), the XML login and register calls, the RSS news feeds and
 * their article pages, drug images, label pages (HTML sections and PDF), the GCM app server, the
 * tracking and crash-report URLs, the version check and the plain web pages the app opens.
 * Data comes from stubs/backend/data (drug ids as in src/main/sql/topdrug.sql); everything the app
 * sends is kept in memory for the run only. Port: system property backend.port (default 8765),
 * as in res/values/urls.xml. Uses only the JDK (com.sun.net.httpserver).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

	public static final int DEFAULT_PORT = 8765;
	public static final int PILL_PAGE_SIZE = 100;
	/** Every request received, oldest first: its parameters plus "_method" and "_path" (and "_body" when not a form). */
	public static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/**
	 * Display strings of the stored profile codes: the registration form's spinner entries, sent as
	 * pf_profession = UserRegistrationData.profession[position] + 1 and pf_age, pf_gender = position + 1.
	 */
	private static final String[] PROFESSIONS = { "", "Physician", "Nurse", "Pharmacist", "Pharmacy Technician", "Dentist",
			"Physician Assistant", "Nurse Practitioner", "Healthcare Student", "Other", "none", "Caregiver" };
	private static final String[] AGES = { "", "none", "Under 18", "18 - 24", "25 - 34", "35 - 44", "45 - 54", "55 - 64", "65 and over" };
	private static final String[] GENDERS = { "", "none", "Male", "Female" };

	private static BackendServer running;

	public final int port;
	public final String baseUrl;
	/** GCM registrations: regId to deviceId. */
	public final Map<String, String> gcmRegistrations = new LinkedHashMap<String, String>();

	private final HttpServer http;
	private final Map<Integer, Drug> drugs = new LinkedHashMap<Integer, Drug>();
	private final Map<String, Drug> drugsBySetId = new HashMap<String, Drug>();
	private final List<String[]> stores;
	private final Map<String, String[]> chains = new LinkedHashMap<String, String[]>();
	private final List<Pill> pills = new ArrayList<Pill>();
	private final List<String[]> top;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Comment> comments = new TreeMap<Integer, Comment>();
	private final Map<Integer, Map<Integer, Float>> ratings = new HashMap<Integer, Map<Integer, Float>>();
	private final List<String[]> news;
	private final Map<String, String[]> pages = new HashMap<String, String[]>();
	private final Properties app = new Properties();
	private int nextUserId = 1001, nextCommentId = 1;
	private int latestVersionCode;
	private String latestVersionName;

	/** Starts the server once per class loader and returns it; later calls return the running one. */
	public static synchronized BackendServer start() {
		if (running == null) {
			try {
				running = new BackendServer(Integer.getInteger("backend.port", DEFAULT_PORT));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			AdServer.start();
		}
		return running;
	}

	public static void main(String[] args) {
		System.out.println("Backend stand-in listening on " + start().baseUrl + "/");
	}

	/** Sets the release the version check compares against (the data file holds the app's own). */
	public synchronized void setLatestVersion(int code, String name) {
		latestVersionCode = code;
		latestVersionName = name;
	}

	/** Recorded requests whose path starts with the given prefix. */
	public static List<Map<String, String>> requests(String pathPrefix) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (REQUESTS) {
			for (Map<String, String> r : REQUESTS)
				if (r.get("_path").startsWith(pathPrefix)) out.add(r);
		}
		return out;
	}

	private BackendServer(int port) throws IOException {
		this.port = port;
		this.baseUrl = "http://localhost:" + port;
		for (String[] r : rows("drugs.txt")) {
			Drug d = new Drug(r);
			drugs.put(d.id, d);
			drugsBySetId.put(d.setId, d);
		}
		stores = rows("stores.txt");
		for (String[] r : rows("chains.txt")) chains.put(r[0], r);
		top = rows("top200.txt");
		for (String[] r : rows("users.txt")) {
			User u = new User(Integer.parseInt(r[0]), r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
			users.put(u.id, u);
			nextUserId = Math.max(nextUserId, u.id + 1);
		}
		for (String[] r : rows("ratings.txt"))
			for (String ur : r[1].trim().split(" +")) {
				String[] x = ur.split(":");
				rate(Integer.parseInt(r[0]), Integer.parseInt(x[0]), Float.parseFloat(x[1]));
			}
		for (String[] r : rows("comments.txt")) {
			Comment c = new Comment(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Integer.parseInt(r[2]), Integer.parseInt(r[3]), r[4], r[7]);
			for (int k = 5; k <= 6; k++)
				if (!r[k].equals("-")) for (String v : r[k].split(",")) c.votes.put(Integer.valueOf(v), k == 5 ? 1 : -1);
			comments.put(c.id, c);
			nextCommentId = Math.max(nextCommentId, c.id + 1);
		}
		news = rows("news.txt");
		String[] page = null;
		StringBuilder body = new StringBuilder();
		for (String line : lines("pages.txt")) {
			if (line.startsWith("#")) continue;
			if (line.startsWith("== ")) {
				String[] h = line.substring(3).split(" \\| ");
				page = new String[] { h[1], "" };
				pages.put(h[0], page);
			} else if (page != null) {
				page[1] += line + "\n";
			}
		}
		try (InputStream in = open("app.properties")) {
			app.load(in);
		}
		latestVersionCode = Integer.parseInt(app.getProperty("version_code"));
		latestVersionName = app.getProperty("version_name");
		makePills();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> handle(ex));
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	// ---------------------------------------------------------------- data

	static class Drug {
		final int id, detail;
		final String name, ingred, firm, form, setId, product, pkg, missed;

		Drug(String[] r) {
			id = Integer.parseInt(r[0]);
			name = r[1];
			ingred = r[2];
			firm = r[3];
			form = r[4];
			detail = Integer.parseInt(r[5]);
			setId = r[6];
			product = r[7];
			pkg = r[8];
			missed = r.length > 9 ? r[9] : "";
		}
	}

	static class Pill {
		int drugId, strength;
		String shape, color, scoring, code, pkg, imprint, image;
	}

	static class User {
		final int id;
		final String name, password, email, profession, age, gender, notification;

		User(int id, String name, String password, String email, String profession, String age, String gender, String notification) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.email = email;
			this.profession = profession;
			this.age = age;
			this.gender = gender;
			this.notification = notification;
		}
	}

	static class Comment {
		final int id, drugId, userId, asAnony;
		final String date, text;
		/** user id to +1 or -1 */
		final Map<Integer, Integer> votes = new HashMap<Integer, Integer>();

		Comment(int id, int drugId, int userId, int asAnony, String date, String text) {
			this.id = id;
			this.drugId = drugId;
			this.userId = userId;
			this.asAnony = asAnony;
			this.date = date;
			this.text = text;
		}

		int count(int sign) {
			int n = 0;
			for (int v : votes.values()) if (v == sign) n++;
			return n;
		}
	}

	private static final String[] STRENGTHS = { "5", "10", "20", "40" };
	private static final String[] PALETTE = { "17", "3", "12", "10", "8", "11", "13", "5" };
	private static final String COLORS = "16:F8F8F8 17:F2D94E 3:4A7BD0 12:F4A7B9 10:F28C28 8:5BAA5B 11:FFCBA4 13:8E5CC2 5:8B5A2B";

	/** Pill records for every tablet and capsule: 4 strengths with 3 packages each; low strengths of tablets are round and white. */
	private void makePills() {
		int k = 0;
		for (Drug d : drugs.values()) {
			boolean capsule = d.form.startsWith("Capsule");
			if (!capsule && !d.form.startsWith("Tablet")) continue;
			String[] ndc = d.product.split("-");
			String letters = d.name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
			for (int s = 0; s < STRENGTHS.length; s++) {
				LinkedHashSet<String> pkgs = new LinkedHashSet<String>();
				if (s == 0) pkgs.add(d.pkg.substring(d.product.length()));
				Collections.addAll(pkgs, s == 0 ? new String[] { "-30", "-90", "-01" } : new String[] { "-3", "-9", "-1" });
				int n = 0;
				for (String pkg : pkgs) {
					if (n++ == 3) break;
					Pill p = new Pill();
					p.drugId = d.id;
					p.strength = s;
					p.shape = capsule ? "19" : s < 2 ? "25" : s == 2 ? "21" : "19";
					p.color = !capsule && s < 2 ? "16" : PALETTE[(k + s) % PALETTE.length];
					p.scoring = capsule ? "1" : s % 2 == 0 ? "3" : "2";
					p.code = ndc[0] + "-" + (s == 0 ? ndc[1] : ndc[1] + s);
					p.pkg = pkg;
					p.imprint = letters.substring(0, Math.min(3, letters.length())) + " " + STRENGTHS[s];
					p.image = "d" + d.id + "s" + s;
					pills.add(p);
				}
			}
			k++;
		}
	}

	private static InputStream open(String name) throws IOException {
		String dir = System.getProperty("backend.data");
		for (String d : dir != null ? new String[] { dir } : new String[] { "stubs/backend/data", "backend/data" }) {
			File f = new File(d, name);
			if (f.isFile()) return new FileInputStream(f);
		}
		InputStream in = BackendServer.class.getResourceAsStream("data/" + name);
		if (in == null) throw new FileNotFoundException("backend data file " + name + " (set -Dbackend.data=DIR)");
		return in;
	}

	private static List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(open(name), StandardCharsets.UTF_8))) {
			for (String l; (l = r.readLine()) != null;) out.add(l);
		}
		return out;
	}

	private static List<String[]> rows(String name) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : lines(name))
			if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l.split("\t", -1));
		return out;
	}

	// ---------------------------------------------------------------- HTTP

	static class Resp {
		final int status;
		final String type;
		final byte[] body;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Resp r;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			Map<String, String> rec = new LinkedHashMap<String, String>(p);
			rec.put("_method", ex.getRequestMethod());
			rec.put("_path", path);
			REQUESTS.add(Collections.unmodifiableMap(rec));
			synchronized (this) {
				r = route(path, p, ex.getRequestMethod());
			}
		} catch (Exception e) {
			r = text(500, "text/plain", "error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.US);
		Charset cs = StandardCharsets.UTF_8;
		int at = type.indexOf("charset=");
		if (at >= 0) cs = Charset.forName(type.substring(at + 8).split("[;\\s]")[0].replace("\"", ""));
		form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length > 0) {
			if (type.contains("x-www-form-urlencoded") || type.equals("null")) form(new String(body, StandardCharsets.ISO_8859_1), cs, p);
			else p.put("_body", new String(body, cs));
		}
		return p;
	}

	private static void form(String s, Charset cs, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			p.put(URLDecoder.decode(k, cs), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), cs));
		}
	}

	private static Resp text(int status, String type, String s) {
		return new Resp(status, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Resp json(Object o) {
		return text(200, "application/json", json0(o));
	}

	private Resp route(String path, Map<String, String> p, String method) throws IOException {
		switch (path) {
		// PHP_JSON_SERVICE_HOST_1 + PHP_JSON_SERVICE_PATH_1
		case "/service/php_user_id.php":
			return json(m("user_id", deviceUserId(num(p, "device_id", 0))));
		case "/service/php_user_condition.php": {
			User u = users.get(num(p, "user_id", 0));
			return json(m("condition_id", u == null ? "" : "p" + u.profession + "a" + u.age + "g" + u.gender + "n" + u.notification));
		}
		case "/service/rxcard_id.php": {
			int device = num(p, "device_id", 0);
			return json(m("card_id", cardId(device != 0 ? device : num(p, "uid", 0))));
		}
		case "/service/php_lbs_store.php":
			return stores(p);
		case "/service/php_ndc2drugid_search1.php":
			return ndcSearch(p.getOrDefault("labelCode", ""), p.getOrDefault("prodCode", ""));
		case "/service/php_drugimages_search.php": {
			List<Object> names = new ArrayList<Object>();
			for (String image : drugImages(num(p, "drugId", 0))) names.add(m("imageName", image));
			return json(m("matchedCount", names.size(), "drugId", names));
		}
		case "/service/php_pill_id_search.php":
			return pillSearch(p);
		case "/service/php_get_goodrx.php": {
			int id = num(p, "drug_id", 0);
			return json(m("goodrx", price(id) == null ? "" : baseUrl + "/pages/bestprice.html?drug_id=" + id));
		}
		case "/service/stats_top200_drug.php":
			return topDrugs();
		case "/service/stats_top100_rating.php":
			return topRated();
		case "/service/stats_top100_comment.php":
			return topCommented();
		case "/service/stats_latest100_comment.php": {
			List<Object> out = new ArrayList<Object>();
			for (Comment c : newestFirst(0)) {
				if (out.size() == 100) break;
				out.add(m("drug_id", c.drugId, "user_id", c.userId, "username", userName(c.userId), "comment", c.text, "post_date", c.date,
						"comment_id", c.id, "as_anony", c.asAnony, "digg_count", c.votes.size(), "digg_up", c.count(1), "digg_down", c.count(-1)));
			}
			return json(m("comments", out));
		}
		// PHP_JSON_SERVICE_HOST_1 + PHP_JSON_SERVICE_PATH_2
		case "/forum/comment.php":
			return comment(p);
		case "/forum/digg.php": {
			int commentId = num(p, "comment_id", 0), userId = num(p, "user_id", 0), digg = num(p, "digg", 0);
			Comment c = comments.get(commentId);
			boolean ok = "do_digg".equals(p.get("action")) && c != null && userId != 0 && (digg == 1 || digg == -1);
			if (ok) c.votes.put(userId, digg);
			return json(m("action", p.getOrDefault("action", ""), "comment_id", commentId, "user_id", userId, "drug_id", num(p, "drug_id", 0),
					"digg", digg, "result", ok));
		}
		case "/forum/rating.php": {
			int drugId = num(p, "drug_id", 0), userId = num(p, "user_id", 0);
			float rating = (float) dbl(p, "rating", 0);
			boolean ok = "do_rating".equals(p.get("action")) && drugs.containsKey(drugId) && userId != 0 && rating > 0 && rating <= 5;
			if (ok) rate(drugId, userId, rating);
			return json(m("action", p.getOrDefault("action", ""), "drug_id", drugId, "user_id", userId, "rating", (int) rating, "result", ok));
		}
		case "/forum/all_info.php": {
			int drugId = num(p, "drug_id", 0), userId = num(p, "user_id", 0);
			Map<Integer, Float> r = ratings.getOrDefault(drugId, Collections.<Integer, Float> emptyMap());
			Float mine = r.get(userId);
			return json(m("drug_id", drugId, "user_id", userId, "drug_rating", fmt(average(r)),
					"drug_rating_count", fmt(average(r)) + "/" + r.size(), "user_drug_rating", mine == null ? "0" : fmt(mine),
					"comments_count", String.valueOf(newestFirst(drugId).size())));
		}
		// PHP_JSON_SERVICE_HOST_2 + PHP_JSON_SERVICE_PATH_3
		case "/profile/professionage.php": {
			User u = users.get(num(p, "user_id", 0));
			if (u == null || !"get_profession".equals(p.get("action"))) return text(404, "text/plain", "no such user");
			int profession = Integer.parseInt(u.profession), age = Integer.parseInt(u.age), gender = Integer.parseInt(u.gender);
			return json(m("action", "get_profession", "user_id", u.id, "profession", profession, "profession_value", PROFESSIONS[profession],
					"age", age, "age_value", AGES[age], "gender", gender, "gender_value", GENDERS[gender]));
		}
		// PHP_FUNC_SERVICE_HOST + PHP_FUNC_SERVICE_PATH
		case "/func/http_call_func.php":
			return "login".equals(p.get("methodName")) ? login(p) : xml("result", false, "result_text", "Unknown method");
		case "/func/http_call_register.php":
			return register(p);
		// GCM_SERVER_URL + GCM_REGIGSTER_PATH / GCM_UNREGIGSTER_PATH
		case "/gcm/register":
		case "/gcm/unregister": {
			String regId = p.getOrDefault("regId", "");
			if (regId.isEmpty()) return text(400, "text/plain", "regId missing");
			if (path.endsWith("/register")) gcmRegistrations.put(regId, p.getOrDefault("deviceId", ""));
			else gcmRegistrations.remove(regId);
			return text(200, "text/plain", "OK");
		}
		case "/track.php": // TRACK_DUMMY_URL
		case "/crash/report.php": // UNHANDLED_EXCEPTION_URL
			return text(200, "text/plain", "OK");
		case "/app/version.php": { // APP_INFO_URL
			boolean older = num(p, "version_code", Integer.MAX_VALUE) < latestVersionCode;
			return json(m("version_code", latestVersionCode, "version_name", latestVersionName,
					"message", older ? String.format(app.getProperty("message"), latestVersionName) : ""));
		}
		case "/news_text.php": // FDA_RECALL_TEXT_URL
			return article(p.getOrDefault("url", ""));
		case "/label/section.php": // HTML_URL
			return labelSection(p.getOrDefault("section", ""), drugsBySetId.get(p.getOrDefault("setid", "")));
		case "/label/pdf.php": // PDF_URL
			return labelPdf(drugsBySetId.get(p.getOrDefault("setid", "")));
		default:
		}
		if (path.startsWith("/rss/") && path.endsWith(".xml")) return rss(path.substring(5, path.length() - 4));
		if (path.startsWith("/news/") && path.endsWith(".html")) return article(baseUrl + path);
		if (path.startsWith("/pages/") && path.endsWith(".html")) return page(path.substring(7, path.length() - 5), p, method);
		if (path.startsWith("/drugimages/") && path.endsWith(".png")) { // DRUG_IMAGE_URL
			String[] parts = path.substring(12, path.length() - 4).split("/");
			if (parts.length == 2) return drugImage(parts[0], parts[1]);
		}
		return text(404, "text/plain", "not found: " + path);
	}

	// ---------------------------------------------------------------- JSON services

	/** A stable non-zero user id for a device id. */
	public static int deviceUserId(int deviceId) {
		return 500000 + (int) Math.floorMod(deviceId * 7919L, 400000L);
	}

	/** The discount card number (shown as PHM%06d) for a device id (or the user id when the device has none). */
	public static int cardId(int key) {
		return 100000 + (int) Math.floorMod(key * 104729L, 900000L);
	}

	private Resp stores(Map<String, String> p) {
		double scope = dbl(p, "scope", 20), lat, lon;
		int limit = num(p, "limit", 30);
		String zip = p.get("zip");
		if (zip != null) {
			double n = 0, sLat = 0, sLon = 0;
			for (String[] s : stores)
				if (s[6].equals(zip.trim())) {
					n++;
					sLat += Double.parseDouble(s[9]);
					sLon += Double.parseDouble(s[10]);
				}
			if (n == 0) return json(m("zip", zip, "stores", new ArrayList<Object>()));
			lat = sLat / n;
			lon = sLon / n;
		} else {
			lat = dbl(p, "lat", 0);
			lon = dbl(p, "lon", 0);
		}
		List<Object[]> near = new ArrayList<Object[]>();
		for (String[] s : stores) {
			double miles = miles(lat, lon, Double.parseDouble(s[9]), Double.parseDouble(s[10]));
			if (miles <= scope) near.add(new Object[] { miles, s });
		}
		near.sort(Comparator.comparingDouble(o -> (Double) o[0]));
		List<Object> out = new ArrayList<Object>();
		for (Object[] o : near.subList(0, Math.min(limit, near.size()))) {
			String[] s = (String[]) o[1];
			out.add(m("storeid", Integer.parseInt(s[0]), "chainid", Integer.parseInt(s[1]), "name", s[2], "address", s[3], "city", s[4],
					"state", s[5], "zip", s[6], "phone", s[7], "fax", s[8], "latitude", Double.parseDouble(s[9]),
					"longitude", Double.parseDouble(s[10]), "distance", Math.round((Double) o[0] * 100) / 100.0));
		}
		return json(zip != null ? m("zip", zip, "stores", out) : m("lat", lat, "lon", lon, "stores", out));
	}

	private static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(a));
	}

	/** Drugs whose NDC (label code and product code, leading zeros ignored) matches, from the drug list and the pill packages. */
	private Resp ndcSearch(String label, String product) {
		String want = strip(label) + "-" + strip(product);
		LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
		for (Drug d : drugs.values())
			if (code(d.product).equals(want)) ids.add(d.id);
		for (Pill x : pills)
			if (code(x.code).equals(want)) ids.add(x.drugId);
		List<Object> out = new ArrayList<Object>();
		for (int id : ids) out.add(m("drugId", id));
		return json(m("matchedCount", out.size(), "drugId", out));
	}

	private static String code(String ndc) {
		String[] x = ndc.split("-");
		return strip(x[0]) + "-" + strip(x[1]);
	}

	private static String strip(String s) {
		return s.trim().replaceFirst("^0+(?=.)", "");
	}

	private List<String> drugImages(int drugId) {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (Pill x : pills)
			if (x.drugId == drugId) names.add(x.image);
		return new ArrayList<String>(names);
	}

	private Resp pillSearch(Map<String, String> p) {
		String imprint = norm(p.getOrDefault("imprint", ""));
		List<Pill> hits = new ArrayList<Pill>();
		for (Pill x : pills)
			if (any(p, "shapeId", x.shape) && any(p, "colorId", x.color) && any(p, "scoringId", x.scoring) && norm(x.imprint).contains(imprint)) hits.add(x);
		int from = (Math.max(1, num(p, "page", 1)) - 1) * PILL_PAGE_SIZE;
		List<Object> out = new ArrayList<Object>();
		for (Pill x : hits.subList(Math.min(from, hits.size()), Math.min(from + PILL_PAGE_SIZE, hits.size())))
			out.add(m("drugId", x.drugId, "shapeId", Integer.parseInt(x.shape), "colorId", Integer.parseInt(x.color),
					"scoringId", Integer.parseInt(x.scoring), "imprintLocationId", 1, "codeType", "NDC", "formattedCode", x.code,
					"pkgCode", x.pkg, "imprintText", x.imprint, "imageName", x.image));
		return json(m("matchedCount", hits.size(), "pillId", out));
	}

	private static boolean any(Map<String, String> p, String key, String value) {
		String want = p.getOrDefault(key, "").trim();
		return want.isEmpty() || want.equals(value);
	}

	private static String norm(String s) {
		return s.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
	}

	private Double price(int drugId) {
		for (String[] t : top)
			if (Integer.parseInt(t[0]) == drugId) return Double.valueOf(t[2]);
		return null;
	}

	private Resp topDrugs() {
		List<String[]> sorted = new ArrayList<String[]>(top);
		sorted.sort(Comparator.comparingInt((String[] t) -> -Integer.parseInt(t[1])));
		List<Object> out = new ArrayList<Object>();
		for (String[] t : sorted.subList(0, Math.min(200, sorted.size())))
			out.add(m("id", out.size() + 1, "drug_id", Integer.parseInt(t[0]), "rank", out.size() + 1, "total_rxs", Integer.parseInt(t[1])));
		return json(m("drugs", out));
	}

	private Resp topRated() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Map<Integer, Float>> e : ratings.entrySet())
			if (!e.getValue().isEmpty()) ids.add(e.getKey());
		ids.sort(Comparator.comparingDouble((Integer id) -> -average(ratings.get(id))).thenComparingInt(id -> -ratings.get(id).size())
				.thenComparingInt(id -> id));
		List<Object> out = new ArrayList<Object>();
		for (int id : ids.subList(0, Math.min(100, ids.size())))
			out.add(m("drug_id", id, "rating_count", ratings.get(id).size(), "average_rating", fmt(average(ratings.get(id)))));
		return json(m("drugs", out));
	}

	private Resp topCommented() {
		Map<Integer, int[]> counts = new HashMap<Integer, int[]>();
		for (Comment c : comments.values()) {
			int[] n = counts.computeIfAbsent(c.drugId, k -> new int[2]);
			n[0]++;
			n[1] += c.votes.size();
		}
		List<Integer> ids = new ArrayList<Integer>(counts.keySet());
		ids.sort(Comparator.comparingInt((Integer id) -> -counts.get(id)[0]).thenComparingInt(id -> -counts.get(id)[1]).thenComparingInt(id -> id));
		List<Object> out = new ArrayList<Object>();
		for (int id : ids.subList(0, Math.min(100, ids.size())))
			out.add(m("drug_id", id, "comment_count", counts.get(id)[0], "digg_count", counts.get(id)[1]));
		return json(m("drugs", out));
	}

	/** Comments newest first, of one drug or (drugId 0) of all. */
	private List<Comment> newestFirst(int drugId) {
		List<Comment> out = new ArrayList<Comment>();
		for (Comment c : comments.values())
			if (drugId == 0 || c.drugId == drugId) out.add(0, c);
		return out;
	}

	private Resp comment(Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		int drugId = num(p, "drug_id", 0), userId = num(p, "user_id", 0);
		switch (action) {
		case "view_comments": {
			List<Object> out = new ArrayList<Object>();
			for (Comment c : newestFirst(drugId))
				out.add(m("user_id", c.userId, "username", userName(c.userId), "comment", c.text, "post_date", c.date, "comment_id", c.id,
						"as_anony", c.asAnony, "diggs", c.votes.size(), "diggs_up", c.count(1), "diggs_down", c.count(-1)));
			return json(m("action", action, "drug_id", drugId, "comments", out));
		}
		case "post_comment": {
			int asAnony = num(p, "as_anony", 0) == 1 ? 1 : 0;
			String text = p.getOrDefault("comment", "").trim();
			boolean ok = drugs.containsKey(drugId) && userId != 0 && !text.isEmpty();
			if (ok) {
				String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
				comments.put(nextCommentId, new Comment(nextCommentId++, drugId, userId, asAnony, now, text));
			}
			return json(m("action", action, "drug_id", drugId, "user_id", userId, "as_anony", asAnony, "result", ok));
		}
		case "delete_comment": {
			int commentId = num(p, "comment_id", 0);
			Comment c = comments.get(commentId);
			boolean ok = c != null && c.drugId == drugId && c.userId == userId;
			if (ok) comments.remove(commentId);
			return json(m("action", action, "drug_id", drugId, "user_id", userId, "comment_id", commentId, "result", ok));
		}
		default:
			return text(400, "application/json", json0(m("error", "unknown action " + action)));
		}
	}

	private void rate(int drugId, int userId, float rating) {
		ratings.computeIfAbsent(drugId, k -> new HashMap<Integer, Float>()).put(userId, rating);
	}

	private static double average(Map<Integer, Float> r) {
		double sum = 0;
		for (float f : r.values()) sum += f;
		return r.isEmpty() ? 0 : sum / r.size();
	}

	private static String fmt(double d) {
		return String.format(Locale.US, "%.1f", d);
	}

	private String userName(int userId) {
		User u = users.get(userId);
		return u != null ? u.name : "user" + userId;
	}

	// ---------------------------------------------------------------- XML services (login, register)

	private static String decoded(Map<String, String> p, String key) {
		String v = p.getOrDefault(key, "");
		if (!"true".equals(p.get("encrypted"))) return v;
		try {
			return new String(Base64.getMimeDecoder().decode(v.trim().replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	private User findUser(String name) {
		for (User u : users.values())
			if (u.name.equalsIgnoreCase(name.trim()) || u.email.equalsIgnoreCase(name.trim())) return u;
		return null;
	}

	private Resp login(Map<String, String> p) {
		User u = findUser(decoded(p, "userName"));
		if (u == null || !u.password.equals(decoded(p, "password"))) return xml("result", false, "result_text", "Invalid user name or password");
		return xml("result", true, "result_text", "Welcome back, " + u.name, "user_id", u.id);
	}

	private Resp register(Map<String, String> p) {
		String name = decoded(p, "username").trim(), pwd = decoded(p, "new_password"), email = decoded(p, "email").trim();
		List<String> errors = new ArrayList<String>();
		if (name.isEmpty()) errors.add("Please enter a user name.");
		else if (findUser(name) != null) errors.add("The user name " + name + " is already taken.");
		if (pwd.length() < 4) errors.add("The password must have at least 4 characters.");
		if (!pwd.equals(decoded(p, "password_confirm"))) errors.add("The passwords do not match.");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Please enter a valid e-mail address.");
		else if (!email.equals(decoded(p, "email_confirm").trim())) errors.add("The e-mail addresses do not match.");
		if (!"true".equals(p.get("agreed"))) errors.add("Please accept the terms of use.");
		if (!errors.isEmpty()) return xml("error_code", 1, "error_count", errors.size(), "error_message", errors);
		User u = new User(nextUserId++, name, pwd, email, p.getOrDefault("pf_profession", "0"), p.getOrDefault("pf_age", "1"),
				p.getOrDefault("pf_gender", "1"), p.getOrDefault("pf_notification", "1"));
		users.put(u.id, u);
		return xml("user_id", u.id, "username", u.name, "group_id", 2, "message", "Thank you for registering, " + u.name);
	}

	/** A method response struct: Integer as int, Boolean as boolean, plain text as string, other text as base64, a list as an array. */
	private static Resp xml(Object... kv) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params><param><value><struct>");
		for (int i = 0; i < kv.length; i += 2) {
			b.append("<member><name>").append(kv[i]).append("</name><value>");
			if (kv[i + 1] instanceof Collection) {
				b.append("<array><data>");
				for (Object o : (Collection<?>) kv[i + 1]) b.append("<value>").append(xmlValue(o)).append("</value>");
				b.append("</data></array>");
			} else {
				b.append(xmlValue(kv[i + 1]));
			}
			b.append("</value></member>");
		}
		return text(200, "text/xml", b.append("</struct></value></param></params></methodResponse>").toString());
	}

	private static String xmlValue(Object o) {
		if (o instanceof Integer) return "<int>" + o + "</int>";
		if (o instanceof Boolean) return "<boolean>" + ((Boolean) o ? 1 : 0) + "</boolean>";
		String s = o.toString();
		if (s.matches("[A-Za-z0-9 .,!?'-]*")) return "<string>" + s + "</string>";
		return "<base64>" + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)) + "</base64>";
	}

	// ---------------------------------------------------------------- news, pages, labels, images

	private static final String[][] FEEDS = { { "fda_recalls", "FDA Recalls" }, { "safety_alert", "Safety Alerts" }, { "fda_news", "FDA News" } };

	private Resp rss(String feed) {
		String title = null;
		for (String[] f : FEEDS)
			if (f[0].equals(feed)) title = f[1];
		if (title == null) return text(404, "text/plain", "no feed " + feed);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>").append(title)
				.append("</title><link>").append(baseUrl).append("/rss/").append(feed).append(".xml</link><description>").append(title)
				.append("</description>\n");
		for (String[] n : news)
			if (n[0].equals(feed)) {
				String link = baseUrl + "/news/" + n[1] + ".html";
				b.append("<item><title>").append(esc(n[3])).append("</title><link>").append(link).append("</link><description>").append(esc(n[4]))
						.append("</description><pubDate>").append(n[2]).append("</pubDate><guid>").append(link).append("</guid></item>\n");
			}
		return text(200, "application/rss+xml", b.append("</channel></rss>\n").toString());
	}

	private Resp article(String link) {
		for (String[] n : news)
			if ((baseUrl + "/news/" + n[1] + ".html").equals(link.trim()))
				return html(200, n[3], "<p><i>" + n[2] + "</i></p><p>" + esc(n[4]) + "</p>");
		return html(404, "Not found", "<p>The article " + esc(link) + " is no longer available.</p>");
	}

	private Resp page(String name, Map<String, String> p, String method) {
		String[] page = pages.get(name);
		if (page == null || name.startsWith("label_")) return html(404, "Not found", "<p>No such page.</p>");
		StringBuilder body = new StringBuilder(page[1]);
		if (name.equals("sendpwd") && "POST".equals(method)) {
			String email = p.getOrDefault("email", "").trim();
			User u = email.isEmpty() ? null : findUser(email);
			body.setLength(0);
			body.append(u != null ? "<p>Your user name and a new password have been sent to " + esc(u.email) + ".</p>"
					: "<p>No account uses the e-mail address " + esc(email) + ".</p>");
		} else if (name.equals("bestprice")) {
			int id = num(p, "drug_id", 0);
			Double list = price(id);
			if (list != null) {
				List<String[]> rows = new ArrayList<String[]>(chains.values());
				rows.sort(Comparator.comparingDouble((String[] c) -> Double.parseDouble(c[2])));
				body.append("<h3>").append(esc(drugs.get(id).name)).append("</h3><table>");
				for (String[] c : rows)
					body.append("<tr><td>").append(esc(c[1])).append("</td><td>$").append(String.format(Locale.US, "%.2f", list * Double.parseDouble(c[2])))
							.append("</td></tr>");
				body.append("</table>");
			} else {
				List<Drug> listed = new ArrayList<Drug>();
				for (String[] t : top) listed.add(drugs.get(Integer.parseInt(t[0])));
				listed.sort(Comparator.comparing((Drug d) -> d.name).thenComparingInt(d -> d.id));
				body.append("<ul>");
				for (Drug d : listed)
					body.append("<li><a href=\"bestprice.html?drug_id=").append(d.id).append("\">").append(esc(d.name)).append(" (").append(esc(d.firm))
							.append(")</a></li>");
				body.append("</ul>");
			}
		}
		return html(200, page[0], body.toString());
	}

	private static final String[] SECTIONS = { "INDIC", "DOSAGE", "ADVERSE", "CONTRA", "WARN", "OD", "HOWSUP", null, "IA" };

	/** The text of one label section, or null when the drug's label lacks it (missed_sections holds section ids). */
	private String sectionText(Drug d, String code) {
		int id = java.util.Arrays.asList(SECTIONS).indexOf(code) + 1;
		if (id == 0 || java.util.Arrays.asList(d.missed.split(",")).contains(String.valueOf(id))) return null;
		return pages.get("label_" + code)[1].replace("{name}", esc(d.name)).replace("{ingred}", esc(d.ingred)).replace("{firm}", esc(d.firm))
				.replace("{form}", esc(d.form.toLowerCase(Locale.US)));
	}

	private Resp labelSection(String code, Drug d) {
		if (d == null || !pages.containsKey("label_" + code)) return html(404, "Not found", "<p>No such label section.</p>");
		String text = sectionText(d, code);
		return html(200, d.name + ": " + pages.get("label_" + code)[0],
				text != null ? text : "<p>This section is not part of the label of " + esc(d.name) + ".</p>");
	}

	private Resp labelPdf(Drug d) {
		if (d == null) return text(404, "text/plain", "no such label");
		List<String> lines = new ArrayList<String>();
		lines.add(d.firm + " - " + d.form + " - NDC " + d.pkg);
		for (String code : SECTIONS) {
			String text = code == null ? null : sectionText(d, code);
			if (text == null) continue;
			lines.add("");
			lines.add(pages.get("label_" + code)[0].toUpperCase(Locale.US));
			String plain = text.replaceAll("<[^>]+>", "").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").trim();
			while (plain.length() > 90) {
				int cut = plain.lastIndexOf(' ', 90);
				lines.add(plain.substring(0, cut));
				plain = plain.substring(cut + 1);
			}
			lines.add(plain);
		}
		return new Resp(200, "application/pdf", pdf(d.name + " (" + d.ingred + ")", lines));
	}

	/** A one-page PDF with a title and lines of Helvetica text. */
	private static byte[] pdf(String title, List<String> lines) {
		StringBuilder c = new StringBuilder("BT /F1 16 Tf 50 790 Td (").append(pdfEsc(title)).append(") Tj /F1 10 Tf");
		for (String l : lines) c.append(" 0 -15 Td (").append(pdfEsc(l)).append(") Tj");
		c.append(" ET");
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream" };
		StringBuilder b = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objs.length; i++) {
			offsets.add(b.length());
			b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
		b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String pdfEsc(String s) {
		return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	/** A pill picture in the pill's colour and shape: sizes sm, me and lg. */
	private Resp drugImage(String size, String name) throws IOException {
		int w = size.equals("sm") ? 96 : size.equals("me") ? 192 : size.equals("lg") ? 400 : 0;
		Pill pill = null;
		for (Pill x : pills)
			if (x.image.equals(name)) pill = x;
		if (w == 0 || pill == null) return text(404, "text/plain", "no image " + size + "/" + name);
		int h = w * 3 / 4, rgb = 0xF8F8F8;
		for (String c : COLORS.split(" "))
			if (c.startsWith(pill.color + ":")) rgb = Integer.parseInt(c.substring(c.indexOf(':') + 1), 16);
		double rx = pill.shape.equals("25") ? h * 0.4 : w * 0.4, ry = pill.shape.equals("21") ? h * 0.32 : pill.shape.equals("19") ? h * 0.22 : h * 0.4;
		double edge = Math.pow(1 - 3.0 / ry, 2);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				double v = Math.pow((x - w / 2.0) / rx, 2) + Math.pow((y - h / 2.0) / ry, 2);
				int c = v > 1 ? 0xD5DCE4 : v > edge ? 0x505A64 : rgb;
				raw.write(c >> 16);
				raw.write(c >> 8 & 0xFF);
				raw.write(c & 0xFF);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			raw.writeTo(z);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return new Resp(200, "image/png", png.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	private static Resp html(int status, String title, String body) {
		return text(status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>\n" + body + "</body></html>\n");
	}

	// ---------------------------------------------------------------- helpers

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int num(Map<String, String> p, String key, int dflt) {
		try {
			return (int) Double.parseDouble(p.get(key).trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static double dbl(Map<String, String> p, String key, double dflt) {
		try {
			return Double.parseDouble(p.get(key).trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
		return out;
	}

	private static String json0(Object o) {
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() > 1 ? "," : "").append(json0(e.getKey().toString())).append(':').append(json0(e.getValue()));
			return b.append('}').toString();
		}
		if (o instanceof Collection) {
			StringBuilder b = new StringBuilder("[");
			for (Object e : (Collection<?>) o) b.append(b.length() > 1 ? "," : "").append(json0(e));
			return b.append(']').toString();
		}
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder("\"");
		for (char ch : o.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}
}
