/*
 * BrokerServer: a stand-in for the broker's server, for running and testing the KET app here.
 *
 * It speaks the app's text protocol: HTTP POSTs to any path (the app
 * uses /raw/5) with the form field mobile_request="CODE <raw|raw>##K=V,...##", answered with
 * "CODE+2<body>##K=V,...##" or "6NN <message>##...##"; and the TCP quote stream (410 subscribe →
 * 312 lines). Every reply is computed from the files of the data folder and the server's state
 * (app ids issued, sessions, prices); the request's modifiers are echoed back. JDK only; binds to
 * 127.0.0.1 only.
 *
 * Settings (main: argument, else system property, else default; start(): system property, else default):
 *   brokerserver.httpPort   (arg 1)  18080
 *   brokerserver.streamPort (arg 2)  18081
 *   brokerserver.dataDir    (arg 3)  stubs/server/data (relative to the working directory)
 *   brokerserver.tickMillis          2000  (quote stream step)
 *   brokerserver.seed                42    (random source of the price steps)
 *   brokerserver.log                 false (true in main): one line per request on stderr
 * Port 0 picks a free port (see httpPort()/streamPort()).
 *
 * Adding a request: write a method "Reply name(Request req) throws ProtocolError" and register it
 * in registerHandlers(), by code (on(code, ...)) or, for 590, by its TYPE (on590(type, ...)).
 */
package brokerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BrokerServer {

	public static final int DEFAULT_HTTP_PORT = 18080;
	public static final int DEFAULT_STREAM_PORT = 18081;
	public static final String DEFAULT_DATA_DIR = "stubs/server/data";

	/** A request handler: computes the reply, or throws ProtocolError for a 6NN answer. */
	interface Handler {
		Reply handle(Request req) throws ProtocolError;
	}

	/** A JSON endpoint: the request body in, the JSON answer out. */
	interface JsonHandler {
		String handle(String body);
	}

	/** An app install that got an APP_ID from 800. */
	record Install(String appId, String device, String model, String version, long firstSeen, long lastSeen) {
	}

	/** A logged-in session (opened by the login request, ended by 444). */
	record Session(String id, String user, String peopleId, String appId, long started) {
	}

	private static BrokerServer running;

	// ---- settings and data
	private final int requestedHttpPort;
	private final int requestedStreamPort;
	private final Path dataDir;
	private final long tickMillis;
	private final boolean logging;
	private final Map<String, String> versions;
	private final Map<String, String> config;
	final Accounts accounts;
	final PriceBook prices;

	// ---- state
	private final Map<String, Install> installs = new ConcurrentHashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	// ---- dispatch
	private final Map<Integer, Handler> byCode = new HashMap<>();
	private final Map<String, Handler> by590Type = new HashMap<>();
	/** Files of the data folder served to plain HTTP GETs, by URL path. */
	private final Map<String, Path> getFiles = new HashMap<>();
	/** JSON endpoints served to POSTs, by URL path (the push registration). */
	private final Map<String, JsonHandler> jsonPosts = new HashMap<>();

	// ---- transport
	private HttpServer http;
	private ExecutorService httpPool;
	private QuoteStream stream;

	private BrokerServer(int httpPort, int streamPort, Path dataDir, long tickMillis, long seed, boolean logging) throws IOException {
		this.requestedHttpPort = httpPort;
		this.requestedStreamPort = streamPort;
		this.dataDir = dataDir.toAbsolutePath().normalize();
		this.tickMillis = tickMillis;
		this.logging = logging;
		if (!Files.isDirectory(this.dataDir)) {
			throw new IOException("data folder not found: " + this.dataDir);
		}
		this.versions = DataFiles.properties(this.dataDir.resolve("versions.properties"));
		this.config = DataFiles.properties(this.dataDir.resolve("config.properties"));
		this.accounts = Accounts.load(this.dataDir.resolve("accounts.csv"));
		this.prices = PriceBook.load(this.dataDir.resolve("prices.csv"), seed);
		registerHandlers();
	}

	private void registerHandlers() {
		on(800, this::connect);
		on(590, this::service);
		on(444, this::logout);
		on590("CONFIG", this::config);
		QuoteHandlers.register(this);
		InsightHandlers.register(this);
		LoginHandlers.register(this);
		TradingHandlers.register(this);
		ChartHandlers.register(this);
		RevampHandlers.register(this);
	}

	void on(int code, Handler h) {
		byCode.put(code, h);
	}

	void on590(String type, Handler h) {
		by590Type.put(type.toUpperCase(Locale.ROOT), h);
	}

	/** Serves a file of the data folder to a GET of this path (e.g. "/app/indicator.xml"). */
	void onGet(String path, String dataFile) {
		getFiles.put(path, dataDir.resolve(dataFile));
	}

	/** Answers a JSON POST of this path (e.g. "/PushService/Device/Register/1.0.1"). */
	void onJsonPost(String path, JsonHandler h) {
		jsonPosts.put(path, h);
	}

	// =====================================================================================
	// Start / stop
	// =====================================================================================

	private static final String STOP_ACROSS_LOADERS = "brokerserver.stopRunning";

	/** Starts with the settings of the system properties (defaults above). */
	public static BrokerServer start() throws IOException {
		return start(intProp("brokerserver.httpPort", DEFAULT_HTTP_PORT), intProp("brokerserver.streamPort", DEFAULT_STREAM_PORT),
				Paths.get(System.getProperty("brokerserver.dataDir", DEFAULT_DATA_DIR)));
	}

	/**
	 * Starts the server on 127.0.0.1 (port 0 = any free port). If one is already running in this
	 * JVM with the same ports and data folder, that one is returned as it is (state kept); one
	 * with other settings is stopped first.
	 */
	public static synchronized BrokerServer start(int httpPort, int streamPort, Path dataDir) throws IOException {
		Path dir = dataDir.toAbsolutePath().normalize();
		// Each Robolectric sandbox loads its own copy of this class: the copy of another sandbox
		// (a test class of other settings) is stopped first, so its ports are free.
		Object other = System.getProperties().get(STOP_ACROSS_LOADERS);
		if (running == null && other instanceof Runnable) {
			((Runnable) other).run();
		}
		if (running != null) {
			if (running.dataDir.equals(dir) && (httpPort == 0 || httpPort == running.httpPort())
					&& (streamPort == 0 || streamPort == running.streamPort())) {
				return running;
			}
			stop();
		}
		BrokerServer s = new BrokerServer(httpPort, streamPort, dir, longProp("brokerserver.tickMillis", 2000),
				longProp("brokerserver.seed", 42), Boolean.getBoolean("brokerserver.log"));
		s.open();
		running = s;
		System.getProperties().put(STOP_ACROSS_LOADERS, (Runnable) BrokerServer::stop);
		return s;
	}

	/** Stops the running server, if any (ports are free when this returns). */
	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
			System.getProperties().remove(STOP_ACROSS_LOADERS);
		}
	}

	/** The server running in this JVM, or null. */
	public static synchronized BrokerServer current() {
		return running;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int streamPort() {
		return stream.port();
	}

	/** The URL the app's settings name (URL=...). */
	public String url() {
		return "http://127.0.0.1:" + httpPort() + "/raw/5";
	}

	public Path dataDir() {
		return dataDir;
	}

	private void open() throws IOException {
		stream = new QuoteStream(this, prices, tickMillis);
		stream.start(requestedStreamPort);
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedHttpPort), 50);
		} catch (IOException e) {
			stream.stop();
			throw e;
		}
		httpPool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "brokerserver-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(httpPool);
		http.createContext("/", this::exchange);
		http.start();
		log("listening: http " + url() + ", stream 127.0.0.1:" + streamPort() + ", data " + dataDir);
	}

	private void close() {
		if (http != null) {
			http.stop(0);
		}
		if (httpPool != null) {
			httpPool.shutdownNow();
		}
		if (stream != null) {
			stream.stop();
		}
		log("stopped");
	}

	public static void main(String[] args) throws Exception {
		if (System.getProperty("brokerserver.log") == null) {
			System.setProperty("brokerserver.log", "true");
		}
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : intProp("brokerserver.httpPort", DEFAULT_HTTP_PORT);
		int streamPort = args.length > 1 ? Integer.parseInt(args[1]) : intProp("brokerserver.streamPort", DEFAULT_STREAM_PORT);
		Path dir = Paths.get(args.length > 2 ? args[2] : System.getProperty("brokerserver.dataDir", DEFAULT_DATA_DIR));
		BrokerServer s = start(httpPort, streamPort, dir);
		System.out.println("BrokerServer: " + s.url() + " stream 127.0.0.1:" + s.streamPort() + " data " + s.dataDir());
		CountDownLatch done = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			stop();
			done.countDown();
		}));
		done.await();
	}

	// =====================================================================================
	// HTTP and dispatch
	// =====================================================================================

	private void exchange(HttpExchange ex) throws IOException {
		Path file = "GET".equalsIgnoreCase(ex.getRequestMethod()) ? getFiles.get(ex.getRequestURI().getPath()) : null;
		if (file != null) {
			byte[] bytes = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			log("<- GET " + ex.getRequestURI() + "\n-> " + bytes.length + " bytes of " + file.getFileName());
			ex.getResponseHeaders().set("Content-Type", file.toString().endsWith(".pdf") ? "application/pdf" : "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
			ex.getResponseBody().write(bytes);
			ex.close();
			return;
		}
		JsonHandler json = "POST".equalsIgnoreCase(ex.getRequestMethod()) ? jsonPosts.get(ex.getRequestURI().getPath()) : null;
		if (json != null) {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String answer;
			try {
				answer = json.handle(body);
			} catch (RuntimeException e) {
				answer = "{\"response\":{\"infoID\":\"EPS9999\",\"msgID\":\"Server fault\"}}";
			}
			log("<- POST " + ex.getRequestURI() + " " + body + "\n-> " + answer);
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
			return;
		}
		String reply;
		try {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				reply = Reply.error(601, "Only POST with mobile_request is served", null, null);
			} else {
				String form = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
				String text = formField(form, "mobile_request");
				reply = text == null ? Reply.error(601, "No mobile_request field", null, null) : answer(text);
			}
		} catch (RuntimeException e) {
			reply = Reply.error(602, "Server fault: " + e, null, null);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Answers one request text ("CODE <raw>##mods##"); the reply as the app receives it. */
	public String answer(String text) {
		Request req;
		try {
			req = Request.parse(text);
		} catch (ProtocolError e) {
			log("<- " + text + "\n-> " + e.code + " " + e.getMessage());
			return Reply.error(e.code, e.getMessage(), null, e.mods);
		}
		String reply;
		try {
			Handler h = byCode.get(req.code);
			if (h == null) {
				throw new ProtocolError(600, "Request " + req.code + " is not served");
			}
			reply = h.handle(req).render();
		} catch (ProtocolError e) {
			reply = Reply.error(e.code, e.getMessage(), req, e.mods);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.error(602, "Server fault: " + e, req, null);
		}
		log("<- " + text + "\n-> " + reply);
		return reply;
	}

	/** 590: dispatched on its TYPE raw field (TYPE=CONFIG ...), else on REQUEST_FOR. */
	private Reply service(Request req) throws ProtocolError {
		String type = req.value("TYPE");
		if (type == null) {
			type = req.mod("REQUEST_FOR");
		}
		Handler h = type == null ? null : by590Type.get(type.toUpperCase(Locale.ROOT));
		if (h != null) {
			return h.handle(req);
		}
		// Not served yet: a header-only CSV, so screens get "no rows" rather than an error.
		return Reply.csv(592, new Csv("NONE")).echo(req).mod("NOT_SERVED", type == null ? "590" : type);
	}

	// =====================================================================================
	// Requests
	// =====================================================================================

	/**
	 * 800 → 802: the app's platform settings. Keeps the APP_ID the install sends when this server
	 * issued it, else issues a new one. UPDATE_FLAG compares the app's version with
	 * versions.properties: below minimum 2 (forced), below latest 1 (optional), else 0.
	 * Body: K=V pairs joined by '|' (Response_802).
	 */
	private Reply connect(Request req) {
		String sent = req.value("APP_ID");
		String version = req.value("APP_VERSION");
		if (version == null) {
			version = req.mod("VERSION");
		}
		long now = System.currentTimeMillis();
		Install known = sent == null ? null : installs.get(sent);
		Install install;
		if (known != null) {
			install = new Install(known.appId(), req.value("DEVICE"), req.value("MODEL"), version, known.firstSeen(), now);
		} else {
			install = new Install(newId("A", installs), req.value("DEVICE"), req.value("MODEL"), version, now, now);
		}
		installs.put(install.appId(), install);

		String latest = versions.get("latest");
		int flag = updateFlag(version, versions.get("minimum"), latest);

		Map<String, String> body = new LinkedHashMap<>();
		body.put("APP_ID", install.appId());
		String secCodes = versions.getOrDefault("sec_codes", "").replace(" ", "");
		if (!secCodes.isEmpty()) {
			body.put("SEC_CODES", secCodes);
		}
		body.put("UPDATE_FLAG", Integer.toString(flag));
		body.put("LATEST_VERSION", latest);
		// The app URL-decodes URL (SplashScreen.openUpdateUrl), so '=' and '|' travel encoded.
		body.put("URL", URLEncoder.encode(versions.getOrDefault("url", ""), StandardCharsets.UTF_8));
		// "title,notes": the app shows the title, a newline, then the notes unescaped.
		body.put("RELEASE_NOTES", Reply.escape(versions.getOrDefault("release_title", ""), ",") + ","
				+ Reply.escape(versions.getOrDefault("release_notes", ""), ",|=<>#\n"));
		if (flag > 0) {
			String kind = flag == 2 ? "forced" : "optional";
			body.put("DIALOG_TITLE", versions.get("dialog_title"));
			body.put("UPDATE_TITLE", versions.get("update_title_" + kind));
			body.put("POSITIVE_BUTTON", versions.get("positive_button"));
			body.put("NEGATIVE_BUTTON", versions.get("negative_button_" + kind));
		}
		// RELEASE_NOTES is escaped above already; kv() leaves its tokens alone.
		return Reply.data(802, Reply.kv(body)).echo(req)
				.mod("APP_ID", install.appId())
				.mod("APP_ID_ISSUED", known == null ? "Y" : "N")
				.mod("UPDATE_FLAG", flag);
	}

	/**
	 * 590 TYPE=CONFIG → 592: login screen settings from config.properties. "mod.KEY" entries are
	 * modifiers (HELP_DESK, TOUCHID_SUPPORTED, MAYBANK_LINK_DISPLAY_KEY, PLAY_STORE_URL,
	 * TRADING_CENTRAL_URL ...), "value.COLUMN" entries the one VALUES row (FORGOT_PWD_LINK,
	 * PORTFOLIO_DISCLAIMER ...).
	 */
	private Reply config(Request req) {
		Map<String, String> row = new LinkedHashMap<>();
		Reply reply;
		for (Map.Entry<String, String> e : config.entrySet()) {
			if (e.getKey().startsWith("value.")) {
				row.put(e.getKey().substring(6), e.getValue());
			}
		}
		if (row.isEmpty()) {
			row.put("NONE", "");
		}
		reply = Reply.csv(592, Csv.single(row)).echo(req);
		for (Map.Entry<String, String> e : config.entrySet()) {
			if (e.getKey().startsWith("mod.")) {
				String key = e.getKey().substring(4);
				String value = e.getValue();
				if (key.equals("PLAY_STORE_URL")) {
					value = value.replace("=", ":equal"); // BrokerLogin turns ":equal" back into '='
				}
				reply.mod(key, value);
			}
		}
		if (req.mod("REQUEST_FOR") == null) {
			reply.mod("REQUEST_FOR", "CONFIG");
		}
		return reply;
	}

	/** 444 → 446: logout; ends the request's SESSION and its stream subscriptions. Body OK or NO_SESSION. */
	private Reply logout(Request req) {
		String id = req.mod("SESSION");
		Session s = id == null ? null : sessions.remove(id);
		if (s != null) {
			stream.endSession(id);
		}
		return Reply.data(446, s != null ? "OK" : "NO_SESSION").echo(req)
				.mod("SESSION_ENDED", s != null ? "Y" : "N")
				.mod("USER", s != null ? s.user() : null);
	}

	// =====================================================================================
	// State helpers (for the requests to come: login opens sessions, others check them)
	// =====================================================================================

	/** Opens a session for a user of accounts.csv. */
	Session openSession(Accounts.User user, String appId) {
		Session s = new Session(newId("S", sessions), user.user(), user.peopleId(), appId, System.currentTimeMillis());
		sessions.put(s.id(), s);
		return s;
	}

	/** The request's session (SESSION, or BROKER_SESSION on the stream), or a 656 error. */
	Session requireSession(Request req) throws ProtocolError {
		String id = req.mod("SESSION");
		if (id == null) {
			id = req.mod("BROKER_SESSION");
		}
		Session s = id == null ? null : sessions.get(id);
		if (s == null) {
			throw new ProtocolError(656, "Your session has expired. Please login again.")
					.mod("REASON", "Your session has expired. Please login again.");
		}
		return s;
	}

	Map<String, Install> installs() {
		return installs;
	}

	Map<String, Session> sessions() {
		return sessions;
	}

	private synchronized String newId(String prefix, Map<String, ?> taken) {
		String id;
		do {
			id = prefix + String.format("%012X", random.nextLong() & 0xFFFFFFFFFFFFL);
		} while (taken.containsKey(id));
		return id;
	}

	/** 2 if version < minimum, 1 if version < latest, else 0 (also when a version is missing or not numeric). */
	static int updateFlag(String version, String minimum, String latest) {
		if (version == null || !version.matches(".*\\d.*")) {
			return 0;
		}
		if (minimum != null && compareVersions(version, minimum) < 0) {
			return 2;
		}
		if (latest != null && compareVersions(version, latest) < 0) {
			return 1;
		}
		return 0;
	}

	/** Compares dotted versions number by number ("1.4.9" < "1.4.24"). */
	static int compareVersions(String a, String b) {
		String[] x = a.replaceAll("^[^0-9]+", "").split("[^0-9]+");
		String[] y = b.replaceAll("^[^0-9]+", "").split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	// =====================================================================================
	// Small utilities
	// =====================================================================================

	void log(String line) {
		if (logging) {
			System.err.println("[brokerserver] " + line);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** One field of an x-www-form-urlencoded body; %XX is a Latin-1 char (as app.net.UrlEncoder writes it), '+' a space. */
	static String formField(String form, String name) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (percentDecode(key).trim().equals(name)) {
				return eq < 0 ? "" : percentDecode(pair.substring(eq + 1));
			}
		}
		return null;
	}

	static String percentDecode(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				sb.append(' ');
			} else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static int intProp(String name, int def) {
		String v = System.getProperty(name);
		return v == null || v.isBlank() ? def : Integer.parseInt(v.trim());
	}

	private static long longProp(String name, long def) {
		String v = System.getProperty(name);
		return v == null || v.isBlank() ? def : Long.parseLong(v.trim());
	}
}
