/*
 * Stand-in for the YouTube Data API v3 server, which these machines can't reach: a small HTTP
 * server on 127.0.0.1 that serves one playlist, answering with the JSON shapes the app reads.
 * GET .../playlistItems (playlistId, maxResults, pageToken) pages the playlist; its page token
 * is the index of the page's first item. GET .../videos (id) gives the title of a video in it.
 */
package youtubeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeDataServer {
    private final HttpServer server;
    private final String playlistId;
    private final List<String[]> items;

    /** items: each {videoId, publishedAt, title}. */
    public YouTubeDataServer(String playlistId, List<String[]> items) throws IOException {
        this.playlistId = playlistId;
        this.items = items;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A playlist file: one item a line, its videoId, publishedAt and title split by tabs. */
    public static List<String[]> read(Path file) throws IOException {
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank()) items.add(line.split("\t", 3));
        }
        return items;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject body = new JSONObject();
        try {
            if (path.endsWith("/playlistItems") && playlistId.equals(query.get("playlistId"))) {
                int size = Integer.parseInt(query.getOrDefault("maxResults", "5"));
                int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
                JSONArray page = new JSONArray();
                for (int i = start; i < Math.min(start + size, items.size()); i++) {
                    String[] item = items.get(i);
                    page.put(new JSONObject().put("snippet", new JSONObject().put("publishedAt", item[1])
                            .put("title", item[2]).put("resourceId", new JSONObject().put("videoId", item[0]))));
                }
                body.put("items", page).put("pageInfo",
                        new JSONObject().put("totalResults", items.size()).put("resultsPerPage", size));
                if (start + size < items.size()) body.put("nextPageToken", String.valueOf(start + size));
            } else if (path.endsWith("/videos")) {
                JSONArray found = new JSONArray();
                for (String[] item : items) {
                    if (item[0].equals(query.get("id"))) found.put(new JSONObject().put("snippet", new JSONObject().put("title", item[2])));
                }
                body.put("items", found);
            } else {
                status = 404;
                body.put("error", new JSONObject().put("code", 404).put("message", "playlistNotFound"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
