/*
 * Local stand-in server (the movie database API, the torrent search and Firebase Remote Config
 * are servers on the internet, not reachable here). It serves the small data file movies.json:
 *   /3/genre/movie/list, /3/movie/popular?with_genres=&page=, /3/search/movie?query=&page=,
 *   /3/movie/{id}?append_to_response=videos,similar   (each checks api_key: 401 when wrong)
 *   /torrent/search/{title words}, /torrent/magnet/{id}
 *   /remoteconfig?maintenance=1&version_code=N       (the parameters that GetData reads)
 * The request line is read as method, everything up to the last space, then the version, since
 * off Android Volley sends query text with raw spaces.
 */
package localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieServer {
    /**
     * Five movies per page here; the real API pages its lists twenty at a time.
     */
    static final int PAGE_SIZE = 5;

    private final ServerSocket socket;
    private final JSONObject data;
    private final String base;

    private MovieServer(ServerSocket socket, JSONObject data) {
        this.socket = socket;
        this.data = data;
        this.base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** Starts on the given port (0: any free one) of the loopback address. */
    public static MovieServer start(int port) throws IOException, JSONException {
        try (InputStream in = MovieServer.class.getResourceAsStream("movies.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            MovieServer server = new MovieServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), data);
            Thread accept = new Thread(server::acceptLoop, "movie-server");
            accept.setDaemon(true);
            accept.start();
            return server;
        }
    }

    public String baseUrl() {
        return base;
    }

    public String apiKey() {
        return data.optString("api_key");
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> handle(client));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) return;
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            String target = first < last ? line.substring(first + 1, last) : "/";
            Object[] answer;
            try {
                answer = route(target);
            } catch (JSONException e) {
                answer = new Object[] {500, new JSONObject().put("status_message", e.getMessage())};
            }
            byte[] body = answer[1].toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + answer[0] + " " + (answer[0].equals(200) ? "OK" : "Error") + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException | JSONException ignored) {
            // the client went away
        }
    }

    /** Returns {status code, JSON body}. */
    Object[] route(String target) throws JSONException {
        int q = target.indexOf('?');
        String path = decode(q < 0 ? target : target.substring(0, q));
        Map<String, String> params = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        if (path.equals("/remoteconfig")) return ok(remoteConfig(params));
        if (path.startsWith("/torrent/search/")) return ok(torrents(path.substring("/torrent/search/".length())));
        if (path.startsWith("/torrent/magnet/")) return ok(magnet(path.substring("/torrent/magnet/".length())));
        if (!path.startsWith("/3/")) return error(404, 34, "The resource you requested could not be found.");
        if (!apiKey().equals(params.get("api_key"))) {
            return error(401, 7, "Invalid API key: You must be granted a valid key.");
        }
        // A page below 1 or one that is not a number is taken as 1 here; the real API answers such
        // a page with an invalid-page error.
        int page = Math.max(1, parseInt(params.getOrDefault("page", "1"), 1));
        if (path.equals("/3/genre/movie/list")) return ok(new JSONObject().put("genres", data.getJSONArray("genres")));
        // Results keep the data file's order; the real popular list is ordered by popularity.
        if (path.equals("/3/movie/popular")) return ok(page(byGenres(params.getOrDefault("with_genres", "")), page));
        if (path.equals("/3/search/movie")) return ok(page(byTitle(params.getOrDefault("query", "")), page));
        if (path.startsWith("/3/movie/")) {
            JSONObject movie = movie(path.substring("/3/movie/".length()));
            // Videos and similar are always added, whatever append_to_response asks for; the real
            // API adds only the requested ones.
            if (movie != null) return ok(details(movie));
        }
        return error(404, 34, "The resource you requested could not be found.");
    }

    private static Object[] ok(JSONObject body) {
        return new Object[] {200, body};
    }

    private static Object[] error(int code, int statusCode, String message) throws JSONException {
        return new Object[] {code, new JSONObject().put("success", false).put("status_code", statusCode)
                .put("status_message", message)};
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private List<JSONObject> movies() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray movies = data.getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) list.add(movies.getJSONObject(i));
        return list;
    }

    private JSONObject movie(String id) throws JSONException {
        for (JSONObject m : movies()) if (m.getString("id").equals(id)) return m;
        return null;
    }

    private static boolean hasGenre(JSONObject movie, String genreId) throws JSONException {
        JSONArray ids = movie.getJSONArray("genre_ids");
        for (int i = 0; i < ids.length(); i++) if (ids.getString(i).equals(genreId)) return true;
        return false;
    }

    /** Movies having every one of the comma-separated genre ids. */
    private List<JSONObject> byGenres(String withGenres) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject m : movies()) {
            boolean all = true;
            for (String id : withGenres.split(",")) {
                if (!id.trim().isEmpty() && !hasGenre(m, id.trim())) all = false;
            }
            if (all) result.add(m);
        }
        return result;
    }

    private static boolean hasWords(String text, String words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!lower.contains(w)) return false;
        }
        return true;
    }

    private List<JSONObject> byTitle(String query) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        if (query.trim().isEmpty()) return result;
        for (JSONObject m : movies()) if (hasWords(m.getString("title"), query)) result.add(m);
        return result;
    }

    /** The list fields of a movie, as the API's lists give them. */
    private static JSONObject summary(JSONObject m) throws JSONException {
        // List entries carry only these five fields; real list entries also hold overview, release
        // date, popularity and more.
        return new JSONObject().put("id", m.getInt("id")).put("title", m.getString("title"))
                .put("genre_ids", m.getJSONArray("genre_ids")).put("vote_average", m.getDouble("vote_average"))
                .put("poster_path", m.getString("poster_path"));
    }

    private static JSONObject page(List<JSONObject> movies, int page) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(movies.size(), page * PAGE_SIZE); i++) {
            results.put(summary(movies.get(i)));
        }
        return new JSONObject().put("page", page).put("results", results)
                .put("total_results", movies.size()).put("total_pages", (movies.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private JSONObject details(JSONObject m) throws JSONException {
        JSONArray genres = new JSONArray();
        JSONArray all = data.getJSONArray("genres");
        for (int i = 0; i < all.length(); i++) {
            if (hasGenre(m, all.getJSONObject(i).getString("id"))) genres.put(all.getJSONObject(i));
        }
        JSONArray companies = new JSONArray();
        JSONArray names = m.getJSONArray("production_companies");
        // Companies get only a name here; the real entries also carry an id, a logo path and an
        // origin country.
        for (int i = 0; i < names.length(); i++) companies.put(new JSONObject().put("name", names.getString(i)));
        JSONArray videos = new JSONArray();
        JSONArray keys = m.getJSONArray("videos");
        for (int i = 0; i < keys.length(); i++) {
            // Every video is labelled a YouTube trailer here; real entries give each video's own
            // site and type.
            videos.put(new JSONObject().put("key", keys.getString(i)).put("site", "YouTube").put("type", "Trailer"));
        }
        JSONArray similar = new JSONArray();
        // Similar holds every other movie that shares at least one genre, as one unpaged results
        // list; the real similar list carries page and total fields.
        for (JSONObject other : movies()) {
            if (other == m) continue;
            JSONArray ids = other.getJSONArray("genre_ids");
            for (int i = 0; i < ids.length(); i++) {
                if (hasGenre(m, ids.getString(i))) {
                    similar.put(summary(other));
                    break;
                }
            }
        }
        JSONObject details = summary(m);
        for (String key : Arrays.asList("overview", "backdrop_path", "release_date", "runtime", "status")) {
            details.put(key, m.get(key));
        }
        // original_title just repeats title here; in the real API it is the title in the original
        // language.
        return details.put("original_title", m.getString("title")).put("genres", genres)
                .put("production_companies", companies)
                .put("videos", new JSONObject().put("results", videos))
                .put("similar", new JSONObject().put("results", similar));
    }

    /** Torrents whose names hold every word of the title; a page entry has a url, the rest a magnet. */
    private JSONObject torrents(String title) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray torrents = data.getJSONArray("torrents");
        for (int i = 0; i < torrents.length(); i++) {
            JSONObject t = torrents.getJSONObject(i);
            if (title.trim().isEmpty() || !hasWords(t.getString("name"), title)) continue;
            boolean page = t.optBoolean("page");
            JSONObject entry = new JSONObject();
            for (String key : Arrays.asList("name", "type", "seeder", "leecher", "age", "size")) entry.put(key, t.getString(key));
            result.put(entry.put("url", page ? base + "torrent/magnet/" + t.getString("id") : "")
                    .put("magnet", page ? "" : t.getString("magnet")));
        }
        return new JSONObject().put("status", true).put("data", result);
    }

    private JSONObject magnet(String id) throws JSONException {
        JSONArray torrents = data.getJSONArray("torrents");
        for (int i = 0; i < torrents.length(); i++) {
            JSONObject t = torrents.getJSONObject(i);
            if (t.getString("id").equals(id)) return new JSONObject().put("status", true).put("url", t.getString("magnet"));
        }
        return new JSONObject().put("status", false);
    }

    /** The remote-config parameters, each a string as Remote Config hands them over. */
    private JSONObject remoteConfig(Map<String, String> params) throws JSONException {
        JSONObject config = data.getJSONObject("remote_config");
        JSONObject appConfig = new JSONObject(config.getJSONObject("app_config").toString());
        if (params.containsKey("version_code")) {
            appConfig.put("version_code", parseInt(params.get("version_code"), appConfig.getInt("version_code")));
        }
        return new JSONObject()
                .put("APP_CONFIG", appConfig.toString())
                .put("MORE_APPS", config.getJSONArray("more_apps").toString())
                .put("URL", base + "torrent/search/")
                .put("KEY", apiKey())
                .put("MAINTENANCE", params.getOrDefault("maintenance", "0"))
                .put("CUSTOM_ADS_DATA", config.getJSONObject("custom_ads_data").toString());
    }
}
