// Stand-in for the campus web API that the app calls, used by the tests and the start; not the real service.
// Every reply is computed from the loaded data (see stubs/sample-data.json) and the request's query.
package stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
  private static final String[] EVENT = {"FileTitle", "Image", "MP4", "Presenter", "StartDate_js", "Venue", "HitCount", "ID"};
  private static final String[] MODULE = {"CourseCode", "ID", "CourseSemester", "CourseAcadYear", "CourseName"};
  private static final String[] WEBCAST = {"ID", "FileName", "FileTitle", "FileDescription", "MP4"};
  private static final String[] OPEN_FILE = {"ID", "FileName", "FileTitle", "FileDescription", "Presenter", "StartDate_js", "Venue", "MP4"};
  private static final String[] AD = {"Title", "Url", "Type", "Description"};

  private final JSONObject data;
  private final Map<String, String> tokens = new ConcurrentHashMap<>(); // issued token -> user id
  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "stub-api");
    t.setDaemon(true);
    return t;
  });

  private ApiServer(JSONObject data) throws IOException {
    this.data = data;
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::handle);
    http.setExecutor(pool);
    http.start();
  }

  /** Parses the data (format as in stubs/sample-data.json) and starts serving on 127.0.0.1, ephemeral port. */
  public static ApiServer start(String dataJson) throws IOException {
    try {
      return new ApiServer(new JSONObject(dataJson));
    } catch (JSONException e) {
      throw new IOException("bad stand-in data: " + e.getMessage(), e);
    }
  }

  public int port() { return http.getAddress().getPort(); }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getRawPath();
      Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
      if (path.equals("/api/login/") || path.equals("/api/login")) {
        login(ex, q);
      } else if (path.startsWith("/api/Lapi.svc/")) {
        Object reply = api(path.substring("/api/Lapi.svc/".length()), q);
        if (reply == null) send(ex, 404, "text/plain", "Not found");
        else send(ex, 200, "application/json", reply.toString());
      } else {
        send(ex, 404, "text/plain", "Not found");
      }
    } catch (JSONException | RuntimeException e) {
      send(ex, 500, "text/plain", String.valueOf(e));
    } finally {
      ex.close();
    }
  }

  /** One API call; null for an unknown name. */
  private JSONObject api(String name, Map<String, String> q) throws JSONException {
    String user = tokens.get(q.getOrDefault("authtoken", ""));
    String dept = q.getOrDefault("department", ""), year = q.getOrDefault("year", "");
    switch (name) {
      case "Validate":
        return new JSONObject().put("Success", tokens.containsKey(q.getOrDefault("token", "")));
      case "UserName_Get": {
        JSONObject u = find(list("users"), "id", tokens.get(q.getOrDefault("token", "")));
        return new JSONObject().put("Results", u == null ? "" : u.optString("name"));
      }
      case "NUScastEvents_TopEvents":
        return results(user == null ? List.of() : topEvents("nusEvents", Integer.MAX_VALUE), EVENT);
      case "NUScastEvents_Files":
        return results(user == null ? List.of() : filesOf("nusEvents", dept, year), EVENT);
      case "NUScastEvents_Departments": return titles("nusEvents", "Department", false);
      case "NUScastEvents_Year": return titles("nusEvents", "StartDate_js", true);
      case "NUScastPublicEvents_Files": return results(filesOf("publicEvents", dept, year), EVENT);
      case "NUScastPublicEvents_TopEvents": return results(topEvents("publicEvents", 25), EVENT);
      case "NUScastPublicEvents_Departments": return titles("publicEvents", "Department", false);
      case "NUScastPublicEvents_Year": return titles("publicEvents", "StartDate_js", true);
      case "Modules": {
        List<JSONObject> mine = new ArrayList<>();
        JSONObject u = find(list("users"), "id", user);
        JSONArray ids = u == null ? null : u.optJSONArray("modules");
        for (int i = 0; ids != null && i < ids.length(); i++) {
          JSONObject m = find(list("modules"), "ID", ids.optString(i));
          if (m != null) mine.add(m);
        }
        return results(mine, MODULE);
      }
      case "Webcasts": {
        JSONObject m = find(list("modules"), "ID", q.get("courseid"));
        return itemGroups(m == null ? List.of() : list(m, "Webcasts"), WEBCAST);
      }
      case "OpenWebcasts": {
        String channel = q.getOrDefault("mediachannelid", "");
        if (!channel.isEmpty() && !"true".equalsIgnoreCase(q.get("titleonly"))) {
          JSONObject c = find(list("openWebcasts"), "ID", channel);
          return itemGroups(c == null ? List.of() : list(c, "Files"), OPEN_FILE);
        }
        String acadYear = q.getOrDefault("acadyear", "");
        JSONArray out = new JSONArray();
        for (JSONObject c : list("openWebcasts")) {
          if (!acadYear.isEmpty() && !acadYear.equals(c.optString("AcadYear"))) continue;
          out.put(pick(c, "CourseCode", "CourseName", "ID").put("Recordings", String.valueOf(list(c, "Files").size())));
        }
        return new JSONObject().put("Results", out);
      }
      case "Advertisement": return results(list("ads"), AD);
      default:
        return null;
    }
  }

  private List<JSONObject> topEvents(String key, int limit) {
    List<JSONObject> es = list(key);
    es.sort(Comparator.comparingLong((JSONObject e) -> hits(e)).reversed());
    return es.subList(0, Math.min(limit, es.size()));
  }

  private List<JSONObject> filesOf(String key, String dept, String year) {
    List<JSONObject> es = filter(list(key), e -> (dept.isEmpty() || dept.equalsIgnoreCase(e.optString("Department")))
        && (year.isEmpty() || year.equals(yearOf(e.optString("StartDate_js")))));
    es.sort(Comparator.comparing((JSONObject e) -> e.optString("StartDate_js")).reversed());
    return es;
  }

  /** Results[].Title: the distinct non-empty values of a field (or of the year of a date field), sorted. */
  private JSONObject titles(String key, String field, boolean year) throws JSONException {
    TreeSet<String> values = new TreeSet<>();
    for (JSONObject e : list(key)) {
      String v = year ? yearOf(e.optString(field)) : e.optString(field);
      if (!v.isEmpty()) values.add(v);
    }
    JSONArray out = new JSONArray();
    for (String v : values) out.put(new JSONObject().put("Title", v));
    return new JSONObject().put("Results", out);
  }

  private static String yearOf(String date) { return date.length() >= 4 ? date.substring(0, 4) : ""; }

  private static long hits(JSONObject e) {
    try {
      return Long.parseLong(e.optString("HitCount").trim());
    } catch (NumberFormatException x) {
      return 0;
    }
  }

  private static JSONObject results(List<JSONObject> items, String... fields) throws JSONException {
    JSONArray out = new JSONArray();
    for (JSONObject o : items) out.put(pick(o, fields));
    return new JSONObject().put("Results", out);
  }

  /** {"Results":[{"ItemGroups":[{"Files":[...]}]}]}, or empty Results when there are no files. */
  private static JSONObject itemGroups(List<JSONObject> files, String... fields) throws JSONException {
    JSONArray out = new JSONArray();
    if (!files.isEmpty()) {
      JSONArray groups = new JSONArray().put(new JSONObject().put("Files", results(files, fields).get("Results")));
      out.put(new JSONObject().put("ItemGroups", groups));
    }
    return new JSONObject().put("Results", out);
  }

  private static JSONObject pick(JSONObject o, String... fields) throws JSONException {
    JSONObject r = new JSONObject();
    for (String f : fields) r.put(f, o.optString(f));
    return r;
  }

  private List<JSONObject> list(String key) { return list(data, key); }

  private static List<JSONObject> list(JSONObject o, String key) {
    List<JSONObject> out = new ArrayList<>();
    JSONArray a = o.optJSONArray(key);
    for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
    return out;
  }

  private static List<JSONObject> filter(List<JSONObject> in, Predicate<JSONObject> p) {
    in.removeIf(p.negate());
    return in;
  }

  private static JSONObject find(List<JSONObject> in, String field, String value) {
    for (JSONObject o : in) if (value != null && value.equals(o.optString(field, null))) return o;
    return null;
  }

  // ---- sign-in stand-in ----

  private void login(HttpExchange ex, Map<String, String> q) throws IOException {
    if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
      send(ex, 200, "text/html", form(q.getOrDefault("url", ""), ""));
      return;
    }
    Map<String, String> f = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String url = f.getOrDefault("url", ""), id = f.getOrDefault("userid", "");
    JSONObject u = find(list("users"), "id", id);
    if (u == null || !u.optString("password").equals(f.getOrDefault("password", ""))) {
      send(ex, 200, "text/html", form(url, "Wrong user id or password"));
      return;
    }
    String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    tokens.put(token, id);
    ex.getResponseHeaders().set("Location", url + (url.contains("?") ? "&" : "?") + "token=" + token);
    ex.sendResponseHeaders(302, -1);
  }

  private static String form(String url, String error) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>"
        + (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>")
        + "<form method=\"post\" action=\"/api/login/\"><input type=\"hidden\" name=\"url\" value=\"" + esc(url) + "\">"
        + "<p>User id <input type=\"text\" name=\"userid\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
        + "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>";
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // ---- plumbing ----

  /** a=1&b=2 (query or form body); empty pieces skipped, UTF-8 decoded, names lower-cased, first value wins. */
  private static Map<String, String> parse(String raw) {
    Map<String, String> m = new HashMap<>();
    if (raw == null) return m;
    for (String piece : raw.split("&")) {
      if (piece.isEmpty()) continue;
      int eq = piece.indexOf('=');
      String name = decode(eq < 0 ? piece : piece.substring(0, eq));
      m.putIfAbsent(name.toLowerCase(Locale.ROOT), eq < 0 ? "" : decode(piece.substring(eq + 1)));
    }
    return m;
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return s; // malformed %-escape: keep as sent
    }
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(b);
    }
  }
}
