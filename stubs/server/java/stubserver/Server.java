package stubserver;

import com.galveno.meetyou.tools.CastToCmd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mariadb.jdbc.Driver;

/**
 * Stands in for the app's REST server (DBOclass/DataClass, base URL .../MYService/jaxrs) and, through
 * {@link Places}, for the place search that tools/PoiSearch calls (/place/v2/search). It speaks
 * DataClass's protocol and runs the app's own SQL (tools/CastToCmd) on MariaDB's MY_MeetYou
 * (stubs/server/schema.sql, started by stubs/server/db.sh).
 * Settings (system properties): meetyou.db.port (3306), meetyou.db.user and meetyou.db.password
 * (meetyou), meetyou.version (the version getVersions answers, default the app's versionName 1.0).
 */
public class Server {
	public static final String PATH = "/MYService/jaxrs";
	// The only photo columns the app reads and writes: table, column, id column.
	static final Set<String> PHOTOS = Set.of("MY_User,user_profile,user_id", "MY_Trail,trail_photo,trail_id");

	final HttpServer http;
	final ExecutorService pool = Executors.newCachedThreadPool();

	Server(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(PATH + "/", this::call);
		http.createContext("/place/v2/search", Places::search);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on the port (0 takes a free one). */
	public static Server start(int port) throws IOException {
		return new Server(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL for DataClass (setting meetyou.server). */
	public String url() {
		return "http://127.0.0.1:" + port() + PATH;
	}

	/** The search path for PoiSearch (setting meetyou.place). */
	public String placeUrl() {
		return "http://127.0.0.1:" + port() + "/place/v2/search";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs stubs/server/schema.sql, which makes MY_MeetYou fresh. */
	public static void loadSchema() throws Exception {
		String sql = Files.readString(Path.of("stubs/server/schema.sql"));
		try (Connection c = connect(""); Statement s = c.createStatement()) {
			for (String q : sql.split(";\\s*\\n")) {
				if (!q.isBlank())
					s.execute(q);
			}
		}
	}

	/** Starts the server: port as the first argument or meetyou.port, default 8080. */
	public static void main(String[] args) throws Exception {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("meetyou.port", 8080));
		System.out.println("serving: -Dmeetyou.server=" + s.url() + " -Dmeetyou.place=" + s.placeUrl());
	}

	public static Connection connect(String db) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", System.getProperty("meetyou.db.user", "meetyou"));
		p.setProperty("password", System.getProperty("meetyou.db.password", "meetyou"));
		Connection c = new Driver().connect("jdbc:mariadb://127.0.0.1:" + System.getProperty("meetyou.db.port", "3306") + "/" + db, p);
		try (Statement s = c.createStatement()) {
			// The app sends its local time, so CURRENT_TIMESTAMP is taken in the JVM's zone.
			s.execute("SET time_zone='" + OffsetDateTime.now().format(DateTimeFormatter.ofPattern("xxx"))
					+ "', sql_mode='STRICT_TRANS_TABLES,ERROR_FOR_DIVISION_BY_ZERO,NO_ENGINE_SUBSTITUTION'");
		}
		return c;
	}

	void call(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getRawPath().substring(PATH.length() + 1).split("/", 2);
		Map<String, String> a = new HashMap<String, String>();
		if ("POST".equals(ex.getRequestMethod())) {
			a = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} else if (path.length > 1) {
			// GET: the arguments are URL-encoded one by one and joined with ','; null is @null.
			String[] s = path[1].split(",", -1);
			for (int i = 0; i < s.length; i++) {
				if (!"@null".equals(s[i]))
					a.put("arg" + i, URLDecoder.decode(s[i], StandardCharsets.UTF_8));
			}
		}
		JSONObject out = new JSONObject();
		try (Connection c = connect("MY_MeetYou")) {
			JSONObject result = new JSONObject();
			out.put("status", 200);
			out.put("result", result);
			switch (path[0]) {
			case "ExecuteNonQuery":
				result.put("return", statement(c, a).executeUpdate());
				break;
			case "ExecuteScalar":
				ResultSet rs = statement(c, a).executeQuery();
				result.put("return", rs.next() && rs.getString(1) != null ? rs.getString(1) : JSONObject.NULL);
				break;
			case "GetExist":
				result.put("return", statement(c, a).executeQuery().next());
				break;
			case "GetSelectResult":
				out.put("result", rows(statement(c, a).executeQuery()));
				break;
			case "GetPhotoWithMax":
				rs = photo(c, "SELECT %2$s FROM %1$s WHERE %3$s=?", a.get("arg0"), a.get("arg1"), a.get("arg2"), a.get("arg3"))
						.executeQuery();
				byte[] b = rs.next() ? rs.getBytes(1) : null;
				result.put("return", b == null ? JSONObject.NULL : Base64.getEncoder().encodeToString(b));
				break;
			case "UpdatePhoto":
				JSONObject j = new JSONObject(a.get("arg0"));
				PreparedStatement ps = photo(c, "UPDATE %1$s SET %2$s=? WHERE %3$s=?", j.getString("0"), j.getString("1"),
						j.getString("2"), j.getString("3"));
				ps.setBytes(1, Base64.getMimeDecoder().decode(j.getString("4")));
				ps.executeUpdate();
				break;
			case "UpdatePhotoForSQL":
				// The app's own INSERT of a trail, with one ? for the photo.
				if (!a.get("arg0").trim().toUpperCase().startsWith("INSERT INTO MY_TRAIL "))
					throw new SQLException("not a trail insert");
				ps = c.prepareStatement(a.get("arg0"));
				ps.setBytes(1, Base64.getMimeDecoder().decode(a.get("arg1")));
				ps.executeUpdate();
				break;
			case "getVersions":
				out.remove("result");
				String v = System.getProperty("meetyou.version", "1.0");
				out.put("version", v);
				out.put("content", "新版本 " + v + " 已发布，请更新。");
				break;
			default:
				throw new IllegalArgumentException("unknown method " + path[0]);
			}
		} catch (Exception e) {
			out = new JSONObject();
			try {
				out.put("status", 500);
				out.put("err", String.valueOf(e.getMessage()));
			} catch (Exception never) {
			}
		}
		answer(ex, out.toString());
	}

	/** The statement of command arg0 (tools/CastToCmd) with the JSON arguments arg1 bound in order. */
	static PreparedStatement statement(Connection c, Map<String, String> a) throws Exception {
		String sql = CastToCmd.tocmd(Integer.parseInt(a.get("arg0")));
		if (sql == null)
			throw new SQLException("unknown command " + a.get("arg0"));
		JSONObject args = new JSONObject(a.get("arg1") == null ? "{}" : a.get("arg1"));
		PreparedStatement ps = c.prepareStatement(sql);
		int n = sql.length() - sql.replace("?", "").length();
		for (int i = 0; i < n; i++) {
			Object v = args.opt(i + "");
			// Numbers stay numbers: LIMIT ?,10 takes no string.
			if (v instanceof Integer || v instanceof Long)
				ps.setLong(i + 1, ((Number) v).longValue());
			else if (v instanceof Number)
				ps.setDouble(i + 1, ((Number) v).doubleValue());
			else if (v == null || v == JSONObject.NULL)
				ps.setNull(i + 1, Types.NULL);
			else
				ps.setString(i + 1, v.toString());
		}
		return ps;
	}

	static PreparedStatement photo(Connection c, String sql, String table, String col, String idName, String id)
			throws SQLException {
		if (!PHOTOS.contains(table + "," + col + "," + idName))
			throw new SQLException("no photo column " + table + "." + col);
		PreparedStatement ps = c.prepareStatement(String.format(sql, table, col, idName));
		ps.setString(sql.startsWith("SELECT") ? 1 : 2, id);
		return ps;
	}

	/**
	 * Rows keyed by column label, but by the table's own spelling where the label is only that name in
	 * other letter case (u.user_nickName comes out as user_nickname). NULL is JSON null, chatMg_read
	 * a JSON boolean (ChatPageFragment reads it so, also through 10008's UNION), bytes Base64,
	 * DATETIME "yyyy-MM-dd HH:mm:ss", the rest text.
	 */
	static JSONArray rows(ResultSet rs) throws Exception {
		ResultSetMetaData m = rs.getMetaData();
		JSONArray rows = new JSONArray();
		while (rs.next()) {
			JSONObject row = new JSONObject();
			for (int i = 1; i <= m.getColumnCount(); i++) {
				String key = m.getColumnLabel(i).equalsIgnoreCase(m.getColumnName(i)) ? m.getColumnName(i) : m.getColumnLabel(i);
				Object o = rs.getObject(i);
				if (o == null)
					row.put(key, JSONObject.NULL);
				else if (key.equals("chatMg_read"))
					row.put(key, rs.getBoolean(i));
				else if (o instanceof byte[])
					row.put(key, Base64.getEncoder().encodeToString((byte[]) o));
				else
					row.put(key, rs.getString(i));
			}
			rows.put(row);
		}
		return rows;
	}

	/** The fields of a form body (application/x-www-form-urlencoded). */
	static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<String, String>();
		for (String p : body.split("&")) {
			String[] kv = p.split("=", 2);
			if (kv.length == 2)
				f.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return f;
	}

	static void answer(HttpExchange ex, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
