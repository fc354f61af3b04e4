// Stand-in for the app's server (not app code): the HTTPS server, its routing and the test hooks.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers every host name the app writes (see stubs/hosts) by path alone, on stub.addr:443 (default
 * 127.0.0.1) with the key pair in stub.keystore (default target/stubs/stub.p12, PKCS12, changeit, alias stub).
 * One server per JVM: the control function is kept in the system properties, so copies of this class in
 * other class loaders (e.g. Robolectric sandboxes) reach the same server.
 */
public final class StubServer {

	private static final String CONTROL = "stub.server.control";

	private static volatile StubData data;
	private static volatile Accounts accounts;
	private static final Properties OVERRIDES = new Properties();
	private static final Map<String, Integer> FAILS = new ConcurrentHashMap<>();

	private StubServer() {
	}

	/** Starts the server once per JVM (idempotent). */
	public static void start() {
		control();
	}

	/** Start command: starts the server and blocks. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on " + System.getProperty("stub.addr", "127.0.0.1") + ":443");
		Thread.currentThread().join();
	}

	/** Restores the seeded state: accounts, sessions, routes, mail settings, and clears every hook. */
	public static void reset() {
		control().apply(new Object[] {"reset"});
	}

	/**
	 * Hook: overrides one value of stubs/data/server.properties until reset (e.g. app.version, app.flag,
	 * map.ver, icon.ver, contentsMode).
	 */
	public static void set(String key, String value) {
		control().apply(new Object[] {"set", key, value});
	}

	/** Hook: the served app version (androidAppVersion.json). */
	public static void setAppVersion(String version) {
		set("app.version", version);
	}

	/**
	 * Hook: makes a path fail until reset: status > 0 answers that HTTP status, 0 closes the connection
	 * without an answer. Meant for paths fetched with HttpsURLConnection (JSON, zips); for paths the app's
	 * Apache client fetches (XML, images) use 0: that client never reads a non-200 body, and two such
	 * answers exhaust its connection pool.
	 */
	public static void fail(String path, int status) {
		control().apply(new Object[] {"fail", path, status});
	}

	@SuppressWarnings("unchecked")
	private static Function<Object[], Object> control() {
		Properties sys = System.getProperties();
		synchronized (sys) {
			Object c = sys.get(CONTROL);
			if (c == null) {
				c = launch();
				sys.put(CONTROL, c);
			}
			return (Function<Object[], Object>) c;
		}
	}

	private static Function<Object[], Object> launch() {
		data = StubData.load();
		accounts = new Accounts(data);
		String addr = System.getProperty("stub.addr", "127.0.0.1");
		// The JDK's TLS classes set up their tables (named groups, signature schemes) once per JVM from the
		// security providers. Robolectric puts Conscrypt first, whose EC parameters and XDH keys the JDK's
		// TLS cannot use, so every provider outside java.base is set aside while the server starts and makes
		// a first handshake with itself; the server then negotiates without EC/XDH key exchange.
		Provider[] providers = Security.getProviders();
		for (Provider p : providers) {
			if (!jdk(p)) {
				Security.removeProvider(p.getName());
			}
		}
		try {
			SSLContext ctx = sslContext();
			HttpsServer server = HttpsServer.create(new InetSocketAddress(addr, 443), 64);
			server.setHttpsConfigurator(new HttpsConfigurator(ctx));
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			HttpsURLConnection first = (HttpsURLConnection) new URL("https://" + addr + "/datas/json/mapVersion.json").openConnection();
			first.setSSLSocketFactory(ctx.getSocketFactory());
			first.setHostnameVerifier((host, session) -> true);
			first.getResponseCode();
			first.disconnect();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		} finally {
			for (int i = 0; i < providers.length; i++) {
				if (!jdk(providers[i])) {
					Security.insertProviderAt(providers[i], i + 1);
				}
			}
		}
		return args -> {
			switch ((String) args[0]) {
			case "reset":
				synchronized (OVERRIDES) {
					OVERRIDES.clear();
				}
				FAILS.clear();
				accounts = new Accounts(data);
				break;
			case "set":
				synchronized (OVERRIDES) {
					OVERRIDES.setProperty((String) args[1], (String) args[2]);
				}
				break;
			case "fail":
				FAILS.put((String) args[1], (Integer) args[2]);
				break;
			default:
				break;
			}
			return null;
		};
	}

	/** A value of server.properties, or its override. */
	static String prop(String key) {
		synchronized (OVERRIDES) {
			String v = OVERRIDES.getProperty(key);
			return v != null ? v : data.prop(key);
		}
	}

	/** Providers of java.base only: the JDK's TLS then offers no EC groups, whose keys Conscrypt would make. */
	private static boolean jdk(Provider p) {
		return p.getClass().getClassLoader() == null;
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stubs/stub.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		tmf.init(ks);
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Http http = new Http(ex);
			Integer fail = FAILS.get(http.path);
			if (fail != null && fail == 0) {
				ex.close();
				return;
			}
			if (fail != null) {
				http.status = fail;
				http.body = ("failure set for " + http.path).getBytes(StandardCharsets.UTF_8);
			} else {
				route(http);
			}
			if (http.setCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", http.setCookie);
			}
			ex.getResponseHeaders().set("Content-Type", http.type);
			ex.sendResponseHeaders(http.status, http.body.length == 0 ? -1 : http.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(http.body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		} finally {
			ex.close();
		}
	}

	private static void route(Http http) {
		StubData d = data;
		Accounts a = accounts;
		String p = http.path;
		if (p.startsWith("/datas/json/")) {
			JsonPages.answer(d, http);
		} else if (p.startsWith("/datas/zip/")) {
			FilePages.zip(d, http);
		} else if (p.startsWith("/SPAP/camera/") || p.startsWith("/SPAP/img/") || p.startsWith("/datas/banner/")) {
			FilePages.image(d, http);
		} else if (p.equals("/SPAP/cgi/index.cgi") || p.equals("/SPAP/cgi/myroute.cgi") || p.equals("/SPAP/cgi/myroute_setting.cgi")
				|| p.equals("/SPAP/cgi/mail_setting.cgi") || p.equals("/SPAP/cgi/request.cgi") || p.equals("/SPAP/cgi/chpass.cgi")) {
			a.answer(http);
		} else {
			XmlPages.answer(d, http);
		}
	}
}
