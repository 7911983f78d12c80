package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain stand-in for the app's content server (app/6/list.php, age.php, version.php, play.php and
 * the video / cover / apk files under /files/, with HTTP Range for resumed downloads) and for
 * Renren's OAuth endpoints (/oauth/token, /renren_api/session_key). JDK only.
 * Answers are computed from dataDir (songs.tsv, versions.tsv, files/) and the request.
 *
 * Run: java stubs/server/StandInServer.java [port] [dataDir]   (8686, stubs/server/data)
 */
public class StandInServer {

	private static final int TOKEN_LIFE = 2592000; // 30 天，秒

	private final File dataDir;
	private HttpServer server;
	private ExecutorService executor;
	private final Map<String, Integer> plays = new ConcurrentHashMap<String, Integer>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
	// access token -> {user id, issue time in ms}
	private final Map<String, long[]> tokens = new ConcurrentHashMap<String, long[]>();
	private final SecureRandom random = new SecureRandom();

	public StandInServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		int bound = new StandInServer(dir).start(port);
		System.out.println("StandInServer on http://127.0.0.1:" + bound + "/ data " + dir.getAbsolutePath());
	}

	/** Starts on port (0 = a free port) of 127.0.0.1; returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Plays recorded so far for a known song. */
	public int plays(String songId) {
		Integer n = plays.get(songId);
		return n == null ? 0 : n;
	}

	/** One line per request: method, path with query, the Range header when present, a POST's parameters. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String range = ex.getRequestHeaders().getFirst("Range");
			Map<String, String> params = params(ex);
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI()
					+ (range != null ? " Range: " + range : "")
					+ (ex.getRequestMethod().equals("POST") ? " " + params : ""));
			String path = ex.getRequestURI().getPath();
			if (path.equals("/app/6/list.php")) {
				list(ex, params);
			} else if (path.equals("/app/6/age.php")) {
				ages(ex);
			} else if (path.equals("/app/6/version.php")) {
				version(ex, params);
			} else if (path.equals("/app/6/play.php")) {
				play(ex, params);
			} else if (path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()), range);
			} else if (path.equals("/oauth/token")) {
				token(ex, params);
			} else if (path.equals("/renren_api/session_key")) {
				sessionKey(ex, params);
			} else {
				send(ex, 404, "{\"error\":\"not_found\"}");
			}
		} finally {
			ex.close();
		}
	}

	// ---- content server ----

	private void list(HttpExchange ex, Map<String, String> params) throws IOException {
		String ageId = params.get("ageId");
		String host = host(ex);
		StringBuilder sb = new StringBuilder("{\"songs\":[");
		boolean first = true;
		for (String[] s : songs()) {
			if (!s[2].equals(ageId == null ? null : ageId.trim())) {
				continue;
			}
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append("{\"songId\":").append(Integer.parseInt(s[0]))
					.append(",\"songName\":").append(str(s[1]))
					.append(",\"ageId\":").append(Integer.parseInt(s[2]))
					.append(",\"mp4UrlSmall\":").append(str(url(host, s[4])))
					.append(",\"mp4UrlBig\":").append(str(url(host, s[5])))
					.append(",\"preUrlBig\":").append(str(url(host, s[7])))
					.append(",\"preUrlSmall\":").append(str(url(host, s[6])))
					.append(",\"star\":").append(str(s[3]))
					.append('}');
		}
		send(ex, 200, sb.append("]}").toString());
	}

	private void ages(HttpExchange ex) throws IOException {
		Set<Integer> ages = new TreeSet<Integer>();
		for (String[] s : songs()) {
			ages.add(Integer.parseInt(s[2]));
		}
		StringBuilder sb = new StringBuilder("{\"ages\":[");
		boolean first = true;
		for (Integer age : ages) {
			sb.append(first ? "" : ",").append("{\"ageId\":").append(age).append('}');
			first = false;
		}
		send(ex, 200, sb.append("]}").toString());
	}

	private void version(HttpExchange ex, Map<String, String> params) throws IOException {
		String keyName = params.get("keyName");
		String[] newest = null;
		for (String[] v : rows("versions.tsv", 4)) {
			if (v[0].equals(keyName)
					&& (newest == null || Long.parseLong(v[1]) > Long.parseLong(newest[1]))) {
				newest = v;
			}
		}
		if (newest == null) {
			send(ex, 200, "{}");
			return;
		}
		send(ex, 200, "{\"clientVersion\":{\"sversion\":" + str(newest[1])
				+ ",\"filePath\":" + str(url(host(ex), newest[2]))
				+ ",\"clientName\":" + str(newest[3]) + "}}");
	}

	private void play(HttpExchange ex, Map<String, String> params) throws IOException {
		String songId = params.get("songId");
		boolean known = false;
		for (String[] s : songs()) {
			if (s[0].equals(songId)) {
				known = true;
			}
		}
		if (known) {
			plays.merge(songId, 1, Integer::sum);
		}
		send(ex, 200, "{\"returnCode\":\"" + (known ? "1" : "0") + "\"}");
	}

	private void file(HttpExchange ex, String name, String range) throws IOException {
		File f = new File(new File(dataDir, "files"), name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
				|| !f.isFile()) {
			send(ex, 404, "{\"error\":\"not_found\"}");
			return;
		}
		long length = f.length();
		long start = 0;
		long end = length - 1;
		int code = 200;
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String r = range.substring(6).trim();
			int dash = r.indexOf('-');
			String a = r.substring(0, dash).trim();
			String b = r.substring(dash + 1).trim();
			if (a.isEmpty()) {
				start = Math.max(0, length - Long.parseLong(b));
			} else {
				start = Long.parseLong(a);
				if (!b.isEmpty()) {
					end = Math.min(end, Long.parseLong(b));
				}
			}
			if (start >= length || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "");
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		long count = end - start + 1;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", contentType(name));
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		}
	}

	// ---- Renren ----

	private void token(HttpExchange ex, Map<String, String> params) throws IOException {
		// Only the code parameter is read here; grant_type, client credentials and redirect_uri go
		// unchecked. A real OAuth 2.0 token endpoint such as Renren's rejects a request whose
		// client credentials or redirect URI do not match.
		String code = params.get("code");
		if (code == null || code.isEmpty()) {
			send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"missing authorization code\"}");
			return;
		}
		if (!usedCodes.add(code)) {
			send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"authorization code already used\"}");
			return;
		}
		// 用户 id 由授权码算出
		long userId = 100000000L + Math.floorMod(code.hashCode(), 900000000);
		// The user id comes from the code's hash, so the same code string always maps to the same
		// id. The real server returns the id of the account that approved the code.
		String accessToken = userId + "-" + randomHex(16);
		tokens.put(accessToken, new long[] { userId, System.currentTimeMillis() });
		send(ex, 200, "{\"access_token\":" + str(accessToken) + ",\"expires_in\":" + TOKEN_LIFE
				+ ",\"refresh_token\":" + str(userId + "-" + randomHex(16))
				+ ",\"user\":{\"id\":" + userId + "}}");
	}

	private void sessionKey(HttpExchange ex, Map<String, String> params) throws IOException {
		String token = params.get("oauth_token");
		long[] t = token == null ? null : tokens.get(token);
		if (t == null) {
			send(ex, 401, "{\"error\":\"invalid_token\"}");
			return;
		}
		// A token past its 30-day life is still accepted here and gets a negative expires_in,
		// whereas a real server rejects an expired token.
		long left = TOKEN_LIFE - (System.currentTimeMillis() - t[1]) / 1000;
		send(ex, 200, "{\"renren_token\":{\"session_key\":" + str(randomHex(16))
				+ ",\"session_secret\":" + str(randomHex(16)) + ",\"expires_in\":" + left
				+ "},\"user\":{\"id\":" + t[0] + "}}");
	}

	// ---- helpers ----

	/** songs.tsv rows: songId, songName, ageId, star, mp4Small, mp4Big, preSmall, preBig */
	private List<String[]> songs() throws IOException {
		return rows("songs.tsv", 8);
	}

	/** Tab-separated rows of a data file; '#' lines and blank lines skipped. */
	private List<String[]> rows(String name, int columns) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (cells.length < columns) {
				continue;
			}
			for (int i = 0; i < cells.length; i++) {
				cells[i] = cells[i].trim();
			}
			rows.add(cells);
		}
		return rows;
	}

	/** Query string and urlencoded POST body, UTF-8; the body wins. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		if (ex.getRequestMethod().equals("POST")) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			parse(body.toString(StandardCharsets.UTF_8), map);
		}
		return map;
	}

	private static void parse(String text, Map<String, String> map) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
	}

	private static String url(String host, String name) {
		return "http://" + host + "/files/" + name;
	}

	private static String contentType(String name) {
		if (name.endsWith(".mp4")) {
			return "video/mp4";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	/** A JSON string literal. */
	private static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static void send(HttpExchange ex, int code, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		if (!ex.getResponseHeaders().containsKey("Content-Type")) {
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
