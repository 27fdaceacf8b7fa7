/*
 * Stand-in for the service's backend: the mobile API (POST ConnectMobile, mode "boxes", dispatch on
 * "action"), the STB API (GET Channels, Epg, Video/...) and the streams, pages, images and update
 * file its catalog points to. It answers from catalog.json beside this file and keeps the devices
 * and resume positions of each account in memory. It sells nothing: every account stays unpaid.
 * Under /dna/ it also stands in for the delivery SDK's router and licence backend: it answers the
 * availability zone and refuses every activation, so the SDK never enables peer-to-peer.
 */
package com.evdetix.tego.androidtv.backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    /** The system property ApiClient reads to send its requests here instead of the named hosts. */
    public static final String URL_PROPERTY = "tego.backend";
    static final int SEGMENT_SECONDS = 10;
    /** The delivery SDK's availability zone: the path under /dna/ of its backend calls. */
    static final String DNA_ZONE = "local";
    /** MP3 frames (1152 samples at 44.1 kHz, 417 bytes at 128 kbit/s) in a segment. */
    static final int FRAMES = (int) Math.ceil(SEGMENT_SECONDS * 44100 / 1152.0), FRAME_LENGTH = 144 * 128000 / 44100;

    private final HttpServer server;
    private final String base;
    private final JsonObject catalog;
    private final long startedAt = System.currentTimeMillis();
    /** Signed-in devices (uuid) of each account, oldest first. */
    private final Map<String, List<String>> devices = new HashMap<>();
    /** Resume position in seconds, by account and movie/episode id. */
    private final Map<String, Integer> resume = new HashMap<>();
    private byte[] silence;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (InputStream in = BackendServer.class.getResourceAsStream("catalog.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", base);
            catalog = JsonParser.parseString(text).getAsJsonObject();
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.baseUrl() + " (run the app with -D" + URL_PROPERTY + "="
                + backend.baseUrl().substring(0, backend.baseUrl().length() - 1) + ")");
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Offers another store version of the app at login; only tests call this, to see the forced update. */
    public synchronized void setStoreVersion(String version) {
        catalog.addProperty("manual_store_tv_version", version);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/api/ui/mobile/v2/ConnectMobile") && exchange.getRequestMethod().equals("POST")) {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                sendJson(exchange, 200, mobile(request.get("action").getAsString(), request.getAsJsonObject("postData")));
            } else if (path.startsWith("/api/ui/stb/v2/")) {
                stb(exchange, path.substring("/api/ui/stb/v2/".length()), query);
            } else if (path.startsWith("/dna/") && exchange.getRequestMethod().equals("POST")) {
                dna(exchange, path.substring("/dna/".length()));
            } else if (path.startsWith("/live/") || path.startsWith("/vod/")) {
                stream(exchange, path);
            } else if (path.matches("/radio/[^/]+\\.mp3") && known(base + path.substring(1))) {
                send(exchange, 200, "audio/mpeg", silence(60));
            } else if (path.startsWith("/pages/")) {
                page(exchange, path.substring("/pages/".length()));
            } else if (path.matches("/img/[\\w-]+\\.png")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.startsWith("/apk/") && known(base + path.substring(1))) {
                send(exchange, 200, "application/vnd.android.package-archive", updatePackage());
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- Mobile API -------------------------------------------------------------------------

    private synchronized JsonObject mobile(String action, JsonObject data) {
        JsonObject reply = new JsonObject();
        switch (action) {
            case "termsOfUse":
            case "policy":
                reply.addProperty("status", "ok");
                reply.addProperty("data", base + "pages/" + catalog.getAsJsonObject("pages").getAsJsonObject(action).get("file").getAsString());
                return reply;
            case "login":
                return login(data);
        }
        JsonObject account = account(string(data, "email"), string(data, "password"));
        if (account == null) {
            reply.addProperty("status", "Invalid email or password");
            return reply;
        }
        List<String> signedIn = devicesOf(account);
        if (action.equals("logOut")) {
            signedIn.remove(string(data, "uuid"));
            reply.addProperty("status", "ok");
            return reply;
        }
        if (!signedIn.contains(string(data, "uuid"))) {
            reply.addProperty("status", catalog.get("device_count_maxed").getAsString());
            return reply;
        }
        switch (action) {
            case "liveEvents":
                reply.add("data", timed(catalog.getAsJsonArray("live_events"), "live_event_starts_in_minutes", "live_event_date", null, null));
                break;
            case "programmeList":
                reply.add("data", timed(catalog.getAsJsonArray("sports"), "match_starts_in_minutes", "datetime", "match_minutes", "match_status"));
                break;
            case "radioProgrammeList":
                reply.add("data", catalog.getAsJsonArray("radios"));
                break;
            default:
                reply.addProperty("status", "Unknown action " + action);
                return reply;
        }
        reply.addProperty("status", "ok");
        return reply;
    }

    /** Checks email and password; a further device beyond the account's limit is refused unless forceLogout. */
    private JsonObject login(JsonObject data) {
        JsonObject reply = new JsonObject();
        JsonObject account = account(string(data, "email"), string(data, "password"));
        if (account == null) {
            reply.addProperty("status", "Invalid email or password");
            return reply;
        }
        List<String> signedIn = devicesOf(account);
        String uuid = string(data, "uuid");
        if (!signedIn.contains(uuid)) {
            int max = account.get("max_devices").getAsInt();
            if (signedIn.size() >= max) {
                if (!data.has("forceLogout") || !data.get("forceLogout").getAsBoolean()) {
                    reply.addProperty("status", catalog.get("device_count_maxed").getAsString());
                    return reply;
                }
                while (signedIn.size() >= max) signedIn.remove(0);
            }
            signedIn.add(uuid);
        }
        reply.addProperty("status", "ok");
        for (String key : new String[]{"cid", "cage", "genre"}) reply.add(key, account.get(key));
        for (String key : new String[]{"main_menu_items", "live_package", "svod_package", "manual_store_tv_version", "manual_store_tv_apk_url"})
            reply.add(key, catalog.get(key));
        return reply;
    }

    /** Copies the items with their start time (and, given a length, their status) worked out from now. */
    private JsonArray timed(JsonArray items, String startsInKey, String dateKey, String lengthKey, String statusKey) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray out = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            long start = startedAt + item.remove(startsInKey).getAsLong() * 60_000L;
            item.addProperty(dateKey, utc.format(new Date(start)));
            if (lengthKey != null) {
                long end = start + item.remove(lengthKey).getAsLong() * 60_000L;
                long now = System.currentTimeMillis();
                item.addProperty(statusKey, now < start ? "upcoming" : now < end ? "started" : "finished");
            }
            out.add(item);
        }
        return out;
    }

    // ---- STB API ----------------------------------------------------------------------------

    private void stb(HttpExchange exchange, String endpoint, Map<String, String> query) throws IOException {
        JsonObject reply = new JsonObject();
        JsonObject response = new JsonObject();
        reply.add("response", response);
        JsonObject status = new JsonObject();
        String email = query.get("username");
        JsonObject account;
        synchronized (this) {
            account = account(email, query.get("password"));
            if (account == null) {
                status.addProperty("status", 401);
                status.addProperty("message", "Invalid username or password");
            } else if (!devicesOf(account).contains(query.get("device_id"))) {
                status.addProperty("status", 400);
                status.addProperty("message", "This account is in use on another device");
            } else {
                status.addProperty("status", 200);
                status.addProperty("message", "OK");
            }
        }
        boolean allowed = status.get("status").getAsInt() == 200;
        switch (endpoint) {
            case "Channels":
                status.addProperty("status", status.get("status").getAsString());
                response.add("account", status);
                if (allowed) response.add("tv_channel", channels());
                break;
            case "Epg":
                if (!allowed) {
                    sendJson(exchange, 401, reply);
                    return;
                }
                sendJson(exchange, 200, epg(Long.parseLong(query.get("start")), Long.parseLong(query.get("end"))));
                return;
            case "Video/Categories":
                response.add("account", status);
                if (allowed) {
                    JsonObject categories = new JsonObject();
                    categories.add("vod_category", catalog.getAsJsonArray("vod_category"));
                    response.add("vod_categories", categories);
                }
                break;
            case "Video/Movies":
                response.add("account", status);
                response.add("movies", allowed ? movies(query.get("category_id")) : new JsonArray());
                break;
            case "Video/MovieDetails":
                response.add("account", status);
                JsonObject movie = allowed ? find("movies", "id", query.get("movie_id")) : null;
                if (movie != null) {
                    JsonArray info = new JsonArray();
                    info.add(movieDetail(movie, email));
                    response.add("movie_info", info);
                } else if (allowed) {
                    notFound(status);
                }
                break;
            case "Video/SeriesDetails":
                response.add("account", status);
                JsonObject series = allowed ? find("series", "id", query.get("seriesid")) : null;
                if (series != null) {
                    response.add("series", seriesDetail(series, email));
                } else if (allowed) {
                    notFound(status);
                }
                break;
            case "Video/Watching":
                response.add("account", status);
                if (allowed && "stop".equals(query.get("action"))) {
                    synchronized (this) {
                        resume.put(email + "/" + query.get("movie_id"), Integer.parseInt(query.get("resume")));
                    }
                }
                break;
            default:
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        sendJson(exchange, 200, reply);
    }

    private static void notFound(JsonObject status) {
        status.addProperty("status", 404);
        status.addProperty("message", "Not found");
    }

    private JsonArray channels() {
        JsonArray out = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("tv_channel")) {
            JsonObject channel = element.getAsJsonObject().deepCopy();
            channel.remove("schedule");
            out.add(channel);
        }
        return out;
    }

    /** Each channel's schedule repeats without end from the epoch; answers the programmes overlapping [start, end]. */
    private JsonArray epg(long start, long end) {
        JsonArray out = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("tv_channel")) {
            JsonObject channel = element.getAsJsonObject();
            JsonArray schedule = channel.getAsJsonArray("schedule");
            JsonArray programs = new JsonArray();
            long cycle = 0;
            for (JsonElement p : schedule) cycle += p.getAsJsonObject().get("minutes").getAsLong() * 60_000L;
            if (cycle > 0) {
                long time = start - Math.floorMod(start, cycle);
                for (int i = 0; time < end; i = (i + 1) % schedule.size()) {
                    JsonObject slot = schedule.get(i).getAsJsonObject();
                    long stop = time + slot.get("minutes").getAsLong() * 60_000L;
                    if (stop > start) {
                        JsonObject programme = new JsonObject();
                        programme.addProperty("programme_id", channel.get("id").getAsString() + "-" + time / 1000);
                        programme.addProperty("progStart_time", time);
                        programme.addProperty("progStop_time", stop);
                        for (String key : new String[]{"progName", "progDesc", "category"}) programme.add(key, slot.get(key));
                        programs.add(programme);
                    }
                    time = stop;
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("id", channel.get("id"));
            entry.add("programs", programs);
            out.add(entry);
        }
        return out;
    }

    /** The movies and series of a category, in the list form (Movie). */
    private JsonArray movies(String categoryId) {
        JsonArray out = new JsonArray();
        for (String kind : new String[]{"movies", "series"}) {
            for (JsonElement element : catalog.getAsJsonArray(kind)) {
                JsonObject item = element.getAsJsonObject();
                if (!item.get("category_id").getAsString().equals(categoryId)) continue;
                JsonObject movie = new JsonObject();
                movie.add("id", item.get("id"));
                movie.add("caption", item.get("name_short"));
                movie.add("description", item.get("description"));
                movie.add("genre", item.get("genre"));
                movie.add("poster_url", item.has("poster_url") ? item.get("poster_url") : item.get("image"));
                movie.add("landscape_poster_url", item.has("landscape_poster_url") ? item.get("landscape_poster_url") : item.get("backdrop"));
                movie.add("category", find("vod_category", "id", categoryId).get("caption"));
                movie.addProperty("svod_subscription", item.get("svod_subscription").getAsInt());
                movie.addProperty("price", item.has("price") ? item.get("price").getAsString() : "0");
                movie.addProperty("is_series", String.valueOf(kind.equals("series")));
                out.add(movie);
            }
        }
        return out;
    }

    private JsonObject movieDetail(JsonObject movie, String email) {
        JsonObject detail = movie.deepCopy();
        String packageId = detail.remove("vodpackage_id").getAsString();
        detail.add("category", find("vod_category", "id", detail.remove("category_id").getAsString()).get("caption"));
        detail.addProperty("is_series", "false");
        detail.addProperty("resume", resumeOf(email, detail.get("id").getAsString()));
        addTicket(detail, email, packageId, detail.get("id").getAsString());
        return detail;
    }

    private JsonObject seriesDetail(JsonObject series, String email) {
        JsonObject detail = series.deepCopy();
        String packageId = detail.remove("vodpackage_id").getAsString();
        detail.remove("category_id");
        for (JsonElement season : detail.getAsJsonArray("seasons"))
            for (JsonElement episode : season.getAsJsonObject().getAsJsonArray("episodes"))
                episode.getAsJsonObject().addProperty("resume", resumeOf(email, episode.getAsJsonObject().get("id").getAsString()));
        addTicket(detail, email, packageId, detail.get("id").getAsString());
        return detail;
    }

    /** The purchase check: the ticket status and always the package to subscribe to. */
    private synchronized void addTicket(JsonObject detail, String email, String packageId, String vodId) {
        JsonObject pkg = find("svod_package", "id", packageId);
        JsonObject status = new JsonObject();
        status.addProperty("vodpackage_id", packageId);
        for (String key : new String[]{"vodpackage_name_short", "vodpackage_is_adult", "vodpackage_no_expiry", "vodpackage_type", "start_date", "end_date"})
            status.add(key, pkg.get(key));
        status.addProperty("vodpackage_subscription_url", base + "pages/" + catalog.getAsJsonObject("pages").getAsJsonObject("subscribe").get("file").getAsString() + "?package=" + packageId);
        status.addProperty("vod_id", vodId);
        JsonArray statuses = new JsonArray();
        statuses.add(status);
        detail.add("subscription_status", statuses);
        detail.addProperty("ticket_status", ticketStatus(email));
    }

    /** The account's ticket: this stand-in sells nothing, so it is never "Active". */
    protected String ticketStatus(String email) {
        return "Inactive";
    }

    private synchronized int resumeOf(String email, String id) {
        return resume.getOrDefault(email + "/" + id, 0);
    }

    // ---- Delivery SDK router and licence backend -------------------------------------------

    /**
     * router/az answers the zone; {zone}/distributor/v1/config/native (activation) always refuses:
     * 401 for a request without a key, 403 for any key, as no key is licensed here.
     */
    private void dna(HttpExchange exchange, String path) throws IOException {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.equals("router/az")) {
            JsonObject zone = new JsonObject();
            zone.addProperty("path", DNA_ZONE);
            sendJson(exchange, 200, zone);
        } else if (path.equals(DNA_ZONE + "/distributor/v1/config/native")) {
            String key = string(request, "dravozaKey");
            send(exchange, key == null || key.isBlank() ? 401 : 403, "text/plain", "Activation refused".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- Streams and files ------------------------------------------------------------------

    private static final Pattern STREAM = Pattern.compile("/(live|vod)/([^/]+)/([^/]+)");
    private static final Pattern DVR = Pattern.compile("playlist_dvr_(range|timeshift)-(\\d+)-(\\d+|now)\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("seg-(\\d+)\\.(mp3|m4s)");

    /**
     * HLS of 10 s MP3 segments. Live streams run on the clock (segment n covers [10n, 10n+10) s
     * since the epoch): playlist.m3u8/index.m3u8/playlist_dvr.m3u8 give the last minute (master.m3u8
     * names index.m3u8 as its one variant),
     * playlist_dvr_range-START-now/-LENGTH.m3u8 and playlist_dvr_timeshift-BACK-LENGTH.m3u8 a window.
     * VOD is a master playlist, its chunklist and manifest.mpd (DASH) over the item's length.
     */
    private void stream(HttpExchange exchange, String path) throws IOException {
        Matcher m = STREAM.matcher(path);
        if (!m.matches() || !known(base + m.group(1) + "/" + m.group(2) + "/")) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean live = m.group(1).equals("live");
        String name = m.group(3);
        Matcher segment = SEGMENT.matcher(name);
        Matcher dvr = DVR.matcher(name);
        long now = System.currentTimeMillis() / 1000;
        if (segment.matches() && segment.group(2).equals("mp3")) {
            send(exchange, 200, "audio/mpeg", silence(SEGMENT_SECONDS));
        } else if (live && dvr.matches()) {
            long first = dvr.group(1).equals("range") ? Long.parseLong(dvr.group(2)) : now - Long.parseLong(dvr.group(2));
            long last = dvr.group(3).equals("now") ? now : first + Long.parseLong(dvr.group(3));
            sendPlaylist(exchange, mediaPlaylist(first / SEGMENT_SECONDS, Math.min(last, now) / SEGMENT_SECONDS, last < now));
        } else if (live && name.equals("master.m3u8")) {
            sendPlaylist(exchange, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.40.34\"\nindex.m3u8\n");
        } else if (live && name.matches("playlist(_dvr)?\\.m3u8|index\\.m3u8")) {
            sendPlaylist(exchange, mediaPlaylist(now / SEGMENT_SECONDS - 6, now / SEGMENT_SECONDS, false));
        } else if (!live && name.equals("playlist.m3u8")) {
            sendPlaylist(exchange, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.40.34\"\nchunklist.m3u8\n");
        } else if (!live && name.equals("chunklist.m3u8")) {
            sendPlaylist(exchange, mediaPlaylist(0, vodSeconds(m.group(2)) / SEGMENT_SECONDS, true));
        } else if (!live && name.equals("manifest.mpd")) {
            long seconds = vodSeconds(m.group(2));
            String mpd = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
                    + " minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT" + seconds + "S\">\n"
                    + " <Period id=\"0\" start=\"PT0S\">\n"
                    + "  <AdaptationSet mimeType=\"audio/mp4\" segmentAlignment=\"true\">\n"
                    + "   <Representation id=\"audio\" codecs=\"mp4a.6B\" bandwidth=\"128000\" audioSamplingRate=\"44100\">\n"
                    + "    <SegmentTemplate initialization=\"init.mp4\" media=\"seg-$Number$.m4s\" startNumber=\"0\" duration=\""
                    + FRAMES * 1152 + "\" timescale=\"44100\"/>\n"
                    + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n";
            send(exchange, 200, "application/dash+xml", mpd.getBytes(StandardCharsets.UTF_8));
        } else if (!live && name.equals("init.mp4")) {
            send(exchange, 200, "audio/mp4", Mp4.init());
        } else if (!live && segment.matches() && segment.group(2).equals("m4s")) {
            send(exchange, 200, "audio/mp4", Mp4.segment(Long.parseLong(segment.group(1)), silence(SEGMENT_SECONDS)));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String mediaPlaylist(long first, long last, boolean ended) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        if (ended) playlist.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = first; n <= last; n++) playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nseg-").append(n).append(".mp3\n");
        if (ended) playlist.append("#EXT-X-ENDLIST\n");
        return playlist.toString();
    }

    /** A movie lasts its catalog duration (minutes); other VOD items ten minutes. */
    private long vodSeconds(String id) {
        JsonObject movie = find("movies", "id", id);
        return movie != null ? movie.get("duration").getAsLong() * 60 : 600;
    }

    /** Whether a URL under this server's base names a folder or file the catalog points to. */
    private boolean known(String prefix) {
        return catalog.toString().contains("\"" + prefix);
    }

    private void page(HttpExchange exchange, String file) throws IOException {
        for (Map.Entry<String, JsonElement> entry : catalog.getAsJsonObject("pages").entrySet()) {
            JsonObject page = entry.getValue().getAsJsonObject();
            if (page.get("file").getAsString().equals(file)) {
                String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                        + "</title></head>\n<body><h1>" + page.get("title").getAsString() + "</h1>\n<p>" + page.get("body").getAsString()
                        + "</p></body></html>\n";
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * MPEG-1 Layer III frames of silence (mono, 44.1 kHz, 128 kbit/s): a frame header, zero side
     * information and zero main data, which decodes to 1152 silent samples.
     */
    private synchronized byte[] silence(int seconds) {
        if (silence == null) {
            silence = new byte[FRAMES * FRAME_LENGTH];
            for (int i = 0; i < FRAMES; i++) {
                int at = i * FRAME_LENGTH;
                silence[at] = (byte) 0xFF;
                silence[at + 1] = (byte) 0xFB;
                silence[at + 2] = (byte) 0x90;
                silence[at + 3] = (byte) 0xC0;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int s = 0; s < seconds; s += SEGMENT_SECONDS) out.write(silence, 0, silence.length);
        return out.toByteArray();
    }

    /** A plain image whose colour follows its name. */
    private static byte[] image(String path) throws IOException {
        boolean wide = path.contains("wide") || path.contains("back");
        BufferedImage image = new BufferedImage(wide ? 320 : 180, wide ? 180 : 270, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65535f, 0.5f, 0.6f);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The update offered by manual_store_tv_apk_url: an archive that names the version. */
    private byte[] updatePackage() throws IOException {
        // An Android package installer would reject these bytes. A real APK is a signed zip that
        // must hold AndroidManifest.xml and compiled code, but this archive holds only
        // version.txt, so an update served here can be downloaded but not installed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(catalog.get("manual_store_tv_version").getAsString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- Helpers ----------------------------------------------------------------------------

    private JsonObject account(String email, String password) {
        for (JsonElement element : catalog.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))
                    && account.get("password").getAsString().equalsIgnoreCase(String.valueOf(password)))
                return account;
        }
        return null;
    }

    private List<String> devicesOf(JsonObject account) {
        return devices.computeIfAbsent(account.get("email").getAsString(), email -> new ArrayList<>());
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : catalog.getAsJsonArray(list))
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) return element.getAsJsonObject();
        return null;
    }

    private static String string(JsonObject data, String key) {
        return data != null && data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void sendPlaylist(HttpExchange exchange, String playlist) throws IOException {
        send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Fragmented MP4 (ISO BMFF) boxes carrying the MP3 frames, for the DASH stream. */
    static final class Mp4 {
        static byte[] box(String type, byte[]... parts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int size = 8;
            for (byte[] part : parts) size += part.length;
            out.writeBytes(ints(size));
            out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
            for (byte[] part : parts) out.writeBytes(part);
            return out.toByteArray();
        }

        /** Big-endian bytes: each value as 4 bytes, or as many as a negative width before it says. */
        static byte[] ints(long... values) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int width = 4;
            for (long value : values) {
                if (value < 0) {
                    width = (int) -value;
                    continue;
                }
                for (int i = width - 1; i >= 0; i--) out.write((int) (value >> (8 * i)));
                width = 4;
            }
            return out.toByteArray();
        }

        static byte[] init() {
            byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
            byte[] esds = box("esds", ints(0), ints(-1, 0x03, -1, 21, -2, 1, -1, 0),
                    ints(-1, 0x04, -1, 13, -1, 0x6B, -1, 0x15, -3, 0, 128000, 128000), ints(-1, 0x06, -1, 1, -1, 2));
            byte[] mp4a = box("mp4a", ints(-6, 0, -2, 1, 0, 0, -2, 1, -2, 16, -2, 0, -2, 0, 44100L << 16), esds);
            byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                    box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
            byte[] minf = box("minf", box("smhd", ints(0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
            byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 44100, 0, -2, 0x55C4, -2, 0)),
                    box("hdlr", ints(0, 0), "soun".getBytes(StandardCharsets.US_ASCII), ints(0, 0, 0), new byte[]{'a', 0}), minf);
            byte[] trak = box("trak", box("tkhd", ints(3, 0, 0, 1, 0, 0, 0, 0, -2, 0, -2, 0, -2, 0x0100, -2, 0), matrix, ints(0, 0)), mdia);
            byte[] moov = box("moov", box("mvhd", ints(0, 0, 0, 44100, 0, 0x10000, -2, 0x0100, -2, 0, 0, 0), matrix,
                    ints(0, 0, 0, 0, 0, 0, 2)), trak, box("mvex", box("trex", ints(0, 1, 1, 1152, 0, 0))));
            return concat(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(0x200), "isomiso6mp41".getBytes(StandardCharsets.US_ASCII)), moov);
        }

        static byte[] segment(long number, byte[] frames) {
            long[] trun = new long[3 + FRAMES];
            trun[0] = 0x000201;
            trun[1] = FRAMES;
            for (int i = 0; i < FRAMES; i++) trun[3 + i] = FRAME_LENGTH;
            byte[] moof = null;
            for (int pass = 0; pass < 2; pass++) {
                // The data offset counts from the moof to the first sample: the moof's size plus mdat's header.
                if (moof != null) trun[2] = moof.length + 8;
                moof = box("moof", box("mfhd", ints(0, number + 1)), box("traf", box("tfhd", ints(0x020000, 1)),
                        box("tfdt", ints(0x01000000, -8, number * FRAMES * 1152)), box("trun", ints(trun))));
            }
            return concat(moof, box("mdat", frames));
        }

        static byte[] concat(byte[]... parts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] part : parts) out.writeBytes(part);
            return out.toByteArray();
        }
    }
}
