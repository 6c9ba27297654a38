/*
 * Stand-in for the app's JSON-over-HTTP server (the /public-v1/... API the app calls through
 * Settings.getCorrectUrl). It keeps its members, sessions and other data in memory, seeded from
 * standin-data.json, for tests and local runs. It binds 127.0.0.1 only.
 */
package com.solnoza.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server core: data stores, a small router (method + path regex -> handler) and start/stop.
 */
public class AppServer {

	/** Data file on the class path (stubs/server is a test resource root). */
	public static final String DATA_RESOURCE = "/standin-data.json";
	/** Fallback file for standalone runs from the repo root. */
	public static final String DATA_FILE = "stubs/server/standin-data.json";

	/**
	 * The route groups; a new area (search, mailbox, photos...) is a class implementing Routes,
	 * added here with one line.
	 */
	private static List<Routes> routeGroups() {
		return List.of(
				new LoginRoutes(),
				new RegistrationRoutes(),
				new UserRoutes(),
				new GeoRoutes(),
				new SearchRoutes(),
				new SavedRoutes(),
				new SubscriptionRoutes(),
				new MailRoutes(),
				new PhotoRoutes(),
				new HideReportRoutes(),
				new GraphRoutes());
	}

	private record Route(String method, Pattern pattern, Handler handler) {}

	private final JSONObject data;
	private final Members members;
	private final UserJson users;
	private final Geo geo;
	private final Billing billing = new Billing();
	private final List<Route> routes = new CopyOnWriteArrayList<>();
	private final List<Routes> groups = routeGroups();
	private HttpServer http;
	private int port;
	private ExecutorService executor;
	private boolean log;

	AppServer(JSONObject data) throws JSONException {
		this.data = data;
		this.members = new Members(data.optJSONArray("members"));
		this.users = new UserJson(this);
		this.geo = new Geo(data.optJSONArray("countries"), data.optJSONArray("postalCodes"));
		for (Routes group : groups) {
			group.register(this);
		}
	}

	/** Starts on 127.0.0.1 with the bundled data; port 0 takes a free port. */
	public static AppServer start(int port) {
		return start(port, loadData(null));
	}

	/** Starts with the given data (same shape as standin-data.json). */
	public static AppServer start(int port, JSONObject data) {
		try {
			AppServer server = new AppServer(data);
			server.listen(port);
			return server;
		} catch (JSONException e) {
			throw new IllegalArgumentException("Bad stand-in data: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot bind 127.0.0.1:" + port, e);
		}
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(8, runnable -> {
			Thread thread = new Thread(runnable, "standin-http");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/", this::dispatch);
		http.start();
		this.port = http.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:40123, the base URL to store as the app's session URL. */
	public String getUrl() {
		return "http://127.0.0.1:" + port;
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	public Members members() {
		return members;
	}

	public UserJson users() {
		return users;
	}

	public Geo geo() {
		return geo;
	}

	/** The route group of this class, for a route that hands on to another area. */
	public <T extends Routes> T group(Class<T> type) {
		for (Routes group : groups) {
			if (type.isInstance(group)) {
				return type.cast(group);
			}
		}
		throw new IllegalArgumentException("No route group " + type.getSimpleName());
	}

	/** The payment processor stand-in: declines unless a test calls billing().accept(). */
	public Billing billing() {
		return billing;
	}

	/** The whole data file, for route groups that seed their own section. */
	public JSONObject data() {
		return data;
	}

	/** Server-side settings sent to the app (data file "configuration"). */
	public JSONObject configuration() {
		JSONObject configuration = data.optJSONObject("configuration");
		return configuration == null ? new JSONObject() : configuration;
	}

	/** Logs each request to stderr. */
	public AppServer setLog(boolean log) {
		this.log = log;
		return this;
	}

	/**
	 * Adds a route. pathRegex is matched against the whole decoded path, a trailing slash being
	 * optional; use named groups, e.g. "/public-v1/users/(?<id>[^/]+)/public". First match wins.
	 */
	public void route(String method, String pathRegex, Handler handler) {
		String regex = pathRegex.endsWith("/") ? pathRegex.substring(0, pathRegex.length() - 1) : pathRegex;
		routes.add(new Route(method, Pattern.compile(regex + "/?"), handler));
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(exchange);
		} catch (HttpError e) {
			reply = e.reply();
		} catch (JSONException e) {
			reply = Reply.reason(400, "badRequest", "Bad JSON: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.reason(500, "serverError", String.valueOf(e));
		}
		if (log) {
			System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status());
		}
		send(exchange, reply);
	}

	private Reply route(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		boolean pathKnown = false;
		for (Route route : routes) {
			Matcher matcher = route.pattern().matcher(path);
			if (matcher.matches()) {
				pathKnown = true;
				if (route.method().equalsIgnoreCase(exchange.getRequestMethod())) {
					return route.handler().handle(new Request(this, exchange, matcher));
				}
			}
		}
		return pathKnown
				? Reply.reason(405, "methodNotAllowed", exchange.getRequestMethod() + " not allowed on " + path)
				: Reply.reason(404, "notFound", "No route for " + path);
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		try (exchange) {
			exchange.getRequestBody().readAllBytes(); // drain what the handler did not read
			byte[] body = reply.body();
			if (body == null || reply.status() == 204) {
				exchange.sendResponseHeaders(reply.status(), -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", reply.contentType());
			exchange.sendResponseHeaders(reply.status(), body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Reads the data file: the given path, else the class path resource, else DATA_FILE. */
	public static JSONObject loadData(String file) {
		try {
			String text;
			if (file != null) {
				text = Files.readString(Path.of(file), StandardCharsets.UTF_8);
			} else {
				try (InputStream in = AppServer.class.getResourceAsStream(DATA_RESOURCE)) {
					text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : null;
				}
				if (text == null) {
					try (InputStream in = new FileInputStream(DATA_FILE)) {
						text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
				}
			}
			return new JSONObject(text);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot read stand-in data " + (file != null ? file : DATA_RESOURCE), e);
		}
	}

	/** Runs standalone: java ... com.solnoza.standin.AppServer PORT [DATA_FILE]. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		AppServer server = start(port, loadData(args.length > 1 ? args[1] : null)).setLog(true);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Stand-in server at " + server.getUrl());
	}
}
