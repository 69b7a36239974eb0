/*
 * Stand-in server, for the tests and the start command on this machine, for what the app calls and
 * can't have here: the YouTube Data API v3 (https://www.googleapis.com/youtube/v3/ playlists,
 * playlistItems and search), the thumbnails its answers name (https://i.ytimg.com/vi/ID/hqdefault.jpg)
 * and the project's own host http://videos.example/ccib29/ (you.php stores the posted id if it names
 * a video of the data, videosemaine.txt answers it, and the audio files). Every answer is computed
 * from the request and the data file (data.tsv). The hosts file and certificate that lead the app
 * here: setup.sh.
 * Run: java stubs/StubServer.java stubs/data.tsv DIR (DIR holds stub.p12; "ready" goes to DIR/server.log).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    static final String THUMB = "https://i.ytimg.com/vi/%s/hqdefault.jpg";

    final List<String[]> playlists = new ArrayList<>();
    final List<String[]> videos = new ArrayList<>();
    final Map<String, Integer> audio = new HashMap<>();
    volatile String semaine = "";

    public static void main(String[] args) throws Exception {
        PrintStream log = new PrintStream(Files.newOutputStream(Paths.get(args[1], "server.log")), true);
        ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        try {
            StubServer stub = new StubServer();
            for (String line : Files.readAllLines(Paths.get(args[0]))) {
                String[] f = line.split("\t");
                if (f[0].equals("semaine")) stub.semaine = f[1];
                if (f[0].equals("playlist")) stub.playlists.add(f);
                if (f[0].equals("video")) stub.videos.add(f);
                if (f[0].equals("audio")) stub.audio.put(f[1], Integer.parseInt(f[2]));
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new FileInputStream(Paths.get(args[1], "stub.p12").toFile()), "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : Arrays.asList(http, https)) {
                server.createContext("/", stub);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            log.println("ready");
        } catch (Exception e) {
            log.println("error " + e);
            System.exit(1);
        }
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = null;
            String type = "application/json; charset=UTF-8";
            // No API key parameter is checked on any path, unlike the real API, which refuses a
            // request without a valid key.
            if (path.equals("/youtube/v3/playlists")) {
                body = page(playlists.stream().filter(p -> p[2].equals(q.get("channelId")))
                        .map(p -> "{\"kind\":\"youtube#playlist\",\"id\":" + json(p[1]) + ",\"snippet\":"
                                + snippet(p[3], firstVideo(p[1]), null) + "}")
                        .collect(Collectors.toList()), q);
            } else if (path.equals("/youtube/v3/playlistItems")
                    && playlists.stream().anyMatch(p -> p[1].equals(q.get("playlistId")))) {
                // As in the API, an unknown playlist is not found (404, below).
                body = page(videos.stream().filter(v -> Arrays.asList(v[6].split(",")).contains(q.get("playlistId")))
                        .map(v -> "{\"kind\":\"youtube#playlistItem\",\"snippet\":" + (v[4].equals("private")
                                ? snippet("Private video", null, v[1]) : snippet(v[5], v[1], v[1])) + "}")
                        .collect(Collectors.toList()), q);
            } else if (path.equals("/youtube/v3/search")) {
                // Search here returns only public videos, in file order unless order=date is asked
                // for. The real API by default also returns channels and playlists, ranked by
                // relevance.
                List<String[]> found = videos.stream()
                        .filter(v -> v[2].equals(q.get("channelId")) && v[4].equals("public"))
                        .collect(Collectors.toList());
                if ("date".equals(q.get("order"))) found.sort(Comparator.comparing((String[] v) -> v[3]).reversed());
                body = page(found.stream().map(v -> "{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":"
                        + json(v[1]) + "},\"snippet\":" + snippet(v[5], v[1], null) + "}").collect(Collectors.toList()), q);
            } else if (path.startsWith("/vi/") && path.endsWith("/hqdefault.jpg")) {
                body = thumbnail(path.split("/")[2]);
                type = "image/jpeg";
            } else if (path.equals("/ccib29/you.php") && ex.getRequestMethod().equals("POST")) {
                String posted = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String id = query(posted).get("id");
                // Only a video of the data can be chosen; any other id is refused (404).
                if (videos.stream().anyMatch(v -> v[1].equals(id))) {
                    semaine = id;
                    body = "OK".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            } else if (path.equals("/ccib29/videosemaine.txt")) {
                body = (semaine + "\n").getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (path.startsWith("/ccib29/") && audio.containsKey(path.substring(8))) {
                body = wav(audio.get(path.substring(8)));
                type = "audio/wav";
            }
            if (body == null) {
                body = "not found".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(404, body.length);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, body.length);
            }
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** A list answer: at most maxResults items (the API's default is 5), totalResults counts all. */
    static byte[] page(List<String> items, Map<String, String> q) {
        // No nextPageToken is ever sent and any pageToken is ignored, so only the first maxResults
        // items can be read. The real API pages on with tokens and accepts a maxResults of at most
        // 50, while this stub takes any number as given.
        int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 5;
        List<String> shown = items.subList(0, Math.min(max, items.size()));
        return ("{\"pageInfo\":{\"totalResults\":" + items.size() + ",\"resultsPerPage\":" + shown.size()
                + "},\"items\":[" + String.join(",", shown) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /** A snippet with its title, the thumbnail of video thumb (none when null) and resourceId.videoId. */
    static String snippet(String title, String thumb, String resourceId) {
        return "{\"title\":" + json(title) + ",\"thumbnails\":{"
                + (thumb == null ? "" : "\"high\":{\"url\":" + json(String.format(THUMB, thumb)) + ",\"width\":480,\"height\":360}")
                + "}" + (resourceId == null ? "" : ",\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":" + json(resourceId) + "}")
                + "}";
    }

    String firstVideo(String playlistId) {
        return videos.stream().filter(v -> Arrays.asList(v[6].split(",")).contains(playlistId) && v[4].equals("public"))
                .map(v -> v[1]).findFirst().orElse(null);
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** A 480x360 JPEG of one colour, taken from the video id. */
    static byte[] thumbnail(String id) throws Exception {
        BufferedImage img = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 360; y++) for (int x = 0; x < 480; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Mono 8 kHz 8-bit WAV: a 440 Hz tone of the given length. */
    static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }
}
