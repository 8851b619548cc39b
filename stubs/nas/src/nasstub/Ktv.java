// Stand-in for the NAS karaoke service's REST API (/ktvstation/api/v1/ and the guest /api/v1/): song book lists
// from ktv.json; queue, history, favourites, playlists and player state kept in memory; socket.io events on change.
package nasstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Ktv {
    private final NasStub nas;
    private final JsonObject data;
    private final JsonArray songs;
    private final List<JsonObject> queue = new ArrayList<>(), history = new ArrayList<>(), playlists = new ArrayList<>();
    private final Set<Integer> favorites = new LinkedHashSet<>();
    private int nextId = 1;
    private String state = "STOPPED", echo = "SHORT", sfx = "";
    private int music = 50, mic = 50, pitch = 0;
    private boolean mute, guide;
    private long startedAt, played; // play time of the song now playing: played before startedAt, plus since then

    Ktv(NasStub nas) {
        this.nas = nas;
        data = nas.data;
        songs = data.getAsJsonArray("songs");
        for (JsonElement e : songs) { // names the app shows, from the ids in the data file
            JsonObject s = e.getAsJsonObject();
            String singer = byId("singers", s.get("singer_id").getAsInt()).get("name").getAsString();
            s.addProperty("artist", singer);
            s.addProperty("singer_name", singer);
            s.addProperty("langtype_name", byId("langtypes", s.get("langtype_id").getAsInt()).get("name").getAsString());
            s.addProperty("songid", s.get("id").getAsInt());
            nextId = Math.max(nextId, s.get("id").getAsInt() + 1);
        }
    }

    synchronized void handle(NasStub.Http x, String rest, Map<String, String> q, String base) throws IOException {
        String m = x.method;
        String[] p = rest.replaceAll("/+$", "").split("/");
        JsonObject body = body(x);
        String r = p[0] + (p.length > 1 && !p[1].matches("\\d+") ? "/" + p[1] : "");
        int id = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : -1;
        String sub = id >= 0 && p.length > 2 ? p[2] : "";
        switch (m + " " + r) {
            case "GET songs":
                if (id >= 0) {
                    songRequest(x, id, sub, base);
                    return;
                }
                list(x, q, songs(s -> eq(q, "singer_id", s) && eq(q, "langtype_id", s) && eq(q, "songtype_id", s)
                        && s.get("name").getAsString().toLowerCase().contains(q.getOrDefault("song_name", "").toLowerCase())));
                return;
            case "GET songs/added_recently":
                list(x, q, sorted(songs(s -> true), s -> -s.get("id").getAsInt()));
                return;
            case "GET songs/most_commonly":
                list(x, q, sorted(songs(s -> true), s -> -history.stream().filter(h -> h.getAsJsonObject("song").get("id").equals(s.get("id"))).count()));
                return;
            case "POST songs": { // registers a YouTube song
                for (JsonElement e : songs)
                    if (e.getAsJsonObject().get("url").equals(body.get("url"))) {
                        ok(x, 201, "{\"id\":" + e.getAsJsonObject().get("id") + "}");
                        return;
                    }
                JsonObject s = new JsonObject();
                s.addProperty("id", nextId);
                s.addProperty("songid", nextId++);
                for (String k : new String[]{"name", "url", "url_source", "guide_track", "langtype_name"})
                    if (body.has(k)) s.add(k, body.get(k));
                String singer = body.has("singer_name_collection") ? body.getAsJsonArray("singer_name_collection").get(0).getAsString() : "";
                s.addProperty("artist", singer);
                s.addProperty("singer_name", singer);
                s.addProperty("tracks", 0);
                s.addProperty("duration", 240);
                songs.add(s);
                ok(x, 201, "{\"id\":" + s.get("id") + "}");
                return;
            }
            case "POST songs/playlists":
                for (JsonElement pid : body.getAsJsonArray("playlist_id_collection")) {
                    JsonObject pl = find(playlists, pid.getAsInt());
                    if (pl == null) {
                        error(x, 404, "playlist not found");
                        return;
                    }
                    for (JsonElement sid : body.getAsJsonArray("song_id_collection"))
                        if (!pl.getAsJsonArray("song_ids").contains(sid)) pl.getAsJsonArray("song_ids").add(sid);
                }
                ok(x, 201, "{}");
                return;
            case "GET singers":
                list(x, q, filter(data.getAsJsonArray("singers"), s -> eq(q, "singertype_id", s)
                        && s.get("name").getAsString().toLowerCase().contains(q.getOrDefault("singer_name", "").toLowerCase())));
                return;
            case "GET langtypes":
            case "GET songtypes":
            case "GET singertypes":
                list(x, q, filter(data.getAsJsonArray(p[0]), s -> true));
                return;
            case "GET search/ocean_playlists":
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject pl : playlists) all.add(summary(pl));
                list(x, q, all);
                return;
            case "GET search/youtube_playlists":
                list(x, q, filter(data.getAsJsonArray("youtube_playlists"),
                        y -> y.get("title").getAsString().toLowerCase().contains(q.getOrDefault("q", "").toLowerCase())));
                return;
            case "GET playlists":
            case "GET cloud_playlists":
            case "GET leaderboards": {
                List<JsonObject> source = p[0].equals("leaderboards") ? filter(data.getAsJsonArray("leaderboards"), l -> true)
                        : filter(playlists, pl -> pl.get("type").getAsString().equals(p[0].equals("playlists") ? "Playlist" : "CloudPlaylist"));
                if (id < 0) {
                    List<JsonObject> out = new ArrayList<>();
                    for (JsonObject pl : source) out.add(summary(pl));
                    list(x, q, out);
                    return;
                }
                JsonObject pl = find(source, id);
                if (pl == null || !sub.equals("songs")) {
                    error(x, 404, "not found");
                    return;
                }
                List<JsonObject> in = new ArrayList<>();
                for (JsonElement sid : pl.getAsJsonArray("song_ids")) {
                    JsonObject s = song(sid.getAsInt());
                    if ("true".equals(q.get("only_fetch_id"))) {
                        s = new JsonObject();
                        s.add("id", sid);
                    }
                    in.add(s);
                }
                list(x, q, in);
                return;
            }
            case "POST playlists":
                addPlaylist(x, body.get("name").getAsString(), "Playlist", new JsonArray());
                return;
            case "POST cloud_playlists":
                for (JsonObject y : filter(data.getAsJsonArray("youtube_playlists"), y -> y.get("youxx_playlist_id").equals(body.get("youxx_playlist_id")))) {
                    addPlaylist(x, y.get("title").getAsString(), "CloudPlaylist", y.getAsJsonArray("song_ids").deepCopy());
                    return;
                }
                error(x, 404, "no such YouTube playlist");
                return;
            case "DELETE playlists": {
                JsonObject pl = find(playlists, id);
                if (pl == null) {
                    error(x, 404, "playlist not found");
                    return;
                }
                for (JsonElement sid : body.getAsJsonArray("id_collection")) pl.getAsJsonArray("song_ids").remove(sid);
                ok(x, 204, "");
                return;
            }
            case "GET favorite":
                list(x, q, songs(s -> favorites.contains(s.get("id").getAsInt())));
                return;
            case "POST favorite":
            case "DELETE favorite":
                for (JsonElement sid : body.getAsJsonArray("id_collection")) {
                    if (m.equals("POST") && song(sid.getAsInt()) != null) favorites.add(sid.getAsInt());
                    else favorites.remove(sid.getAsInt());
                }
                nas.emit("favorite.change", Map.of("data", favorites.size()));
                ok(x, 204, "");
                return;
            case "GET kqueue":
                list(x, q, queue);
                return;
            case "HEAD kqueue":
                x.headers.put("X-Result-Count", String.valueOf(queue.size()));
                ok(x, 204, "");
                return;
            case "DELETE kqueue": {
                JsonObject entry = find(queue, id);
                if (entry == null) error(x, 404, "not in the queue");
                else if (queue.indexOf(entry) == 0 && !state.equals("STOPPED")) error(x, 403, "the song is playing");
                else {
                    queue.remove(entry);
                    queueChanged();
                    ok(x, 204, "");
                }
                return;
            }
            case "GET khistory":
                list(x, q, history);
                return;
            case "POST player":
                addToQueue(x, body);
                return;
            case "GET player":
                ok(x, 200, playerState());
                return;
            case "POST player/playback_control":
            case "POST player/volume":
            case "POST player/pitch":
            case "POST player/mic_volume":
            case "POST player/mic_echo":
            case "POST player/sfx":
            case "POST player/guide":
                String v = body.has("mode") ? body.get("mode").getAsString() : body.has("level") ? body.get("level").getAsString() : "";
                if (control(p[1], v)) ok(x, 204, "");
                else error(x, 400, "bad value for " + p[1] + ": " + v);
                return;
            case "DELETE player/playback":
                if (!queue.isEmpty() && !state.equals("STOPPED")) finish();
                state = "STOPPED";
                ok(x, 204, "");
                return;
            case "GET system/info":
                ok(x, 200, data.get("system").toString());
                return;
            default:
                error(x, 404, "no such API: " + m + " " + rest);
        }
    }

    private void songRequest(NasStub.Http x, int id, String sub, String base) throws IOException {
        JsonObject s = song(id);
        int tracks = s == null ? 0 : s.get("tracks").getAsInt();
        if (s == null) error(x, 404, "song not found");
        else if (sub.isEmpty()) ok(x, 200, s.toString());
        else if (sub.equals("streams") && tracks == 0) error(x, 403, "the song's streams can't be read");
        else if (sub.equals("streams")) {
            // The stream list is built from the song's tracks count rather than read from its
            // file. Track 0 is a 16x16 h264 video, and each later track is mono 8000 Hz AAC, all 2
            // s long.
            JsonArray streams = new JsonArray();
            for (int i = 0; i < tracks; i++) {
                JsonObject st = JsonParser.parseString(i == 0
                        ? "{\"codec_name\":\"h264\",\"codec_type\":\"video\",\"width\":16,\"height\":16,\"pix_fmt\":\"yuv420p\",\"r_frame_rate\":\"2/1\"}"
                        : "{\"codec_name\":\"aac\",\"codec_type\":\"audio\",\"sample_rate\":\"8000\",\"channels\":1}").getAsJsonObject();
                st.addProperty("index", i);
                st.addProperty("duration", "2.000000");
                streams.add(st);
            }
            ok(x, 200, "{\"streams\":" + streams + "}");
        } else if (sub.equals("download_link") && tracks > 0) ok(x, 200, "{\"url\":\"" + base + "songs/" + id + "/file\"}");
        else if (sub.equals("file") && tracks > 0) download(x, s.get("url").getAsString());
        else error(x, 404, "no media for this song");
    }

    /** Serves the media file (one video and two audio tracks) of the song stored at path. */
    void download(NasStub.Http x, String path) throws IOException {
        for (JsonElement e : songs)
            if (e.getAsJsonObject().get("url").getAsString().equals(path.replaceAll("/+", "/")) && e.getAsJsonObject().get("tracks").getAsInt() > 0) {
                x.headers.put("Content-Disposition", "attachment; filename=\"" + e.getAsJsonObject().get("fileName").getAsString() + "\"");
                // Every song with tracks gets the same bundled song.mp4, whatever file its path
                // names, while the NAS sends the file stored at that path.
                NasStub.send(x, 200, "video/mp4", NasStub.resource("/song.mp4").readAllBytes());
                return;
            }
        error(x, 404, "file not found: " + path);
    }

    private void addPlaylist(NasStub.Http x, String name, String type, JsonArray songIds) throws IOException {
        for (JsonObject pl : playlists)
            if (pl.get("name").getAsString().equalsIgnoreCase(name) && pl.get("type").getAsString().equals(type)) {
                ok(x, 409, "{\"code\":11010,\"message\":\"playlist already exists\"}");
                return;
            }
        JsonObject pl = new JsonObject();
        pl.addProperty("id", nextId);
        pl.addProperty("name", name);
        pl.addProperty("type", type);
        pl.addProperty("end_point", (type.equals("Playlist") ? "/playlists/" : "/cloud_playlists/") + nextId++);
        pl.add("song_ids", songIds);
        playlists.add(pl);
        if (type.equals("CloudPlaylist")) nas.emit("youtube.playlist.change", Map.of("data", name));
        ok(x, 201, "{\"id\":" + pl.get("id") + "}");
    }

    private void addToQueue(NasStub.Http x, JsonObject body) throws IOException {
        List<JsonObject> add = new ArrayList<>();
        for (JsonElement sid : body.getAsJsonArray("song_id_collection")) {
            JsonObject s = song(sid.getAsInt());
            if (s == null) {
                error(x, 404, "song not found: " + sid);
                return;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", nextId++);
            entry.addProperty("priority", body.has("is_prioritized") && body.get("is_prioritized").getAsBoolean() ? 1 : 0);
            entry.addProperty("requested_date", LocalDateTime.now().toString());
            entry.addProperty("played_status", "waiting");
            entry.add("song", s);
            add.add(entry);
        }
        boolean next = add.size() > 0 && add.get(0).get("priority").getAsInt() == 1;
        queue.addAll(next ? Math.min(1, queue.size()) : queue.size(), add);
        if (state.equals("STOPPED")) play();
        queueChanged();
        ok(x, 201, "{}");
    }

    private boolean control(String what, String v) {
        switch (what + " " + v) {
            case "playback_control playpause":
                if (queue.isEmpty()) return false;
                played = position();
                startedAt = System.currentTimeMillis();
                state = state.equals("PLAYING") ? "PAUSED" : "PLAYING";
                return true;
            case "playback_control cut":
                if (queue.isEmpty()) return false;
                finish();
                return true;
            case "playback_control replay":
                played = 0;
                startedAt = System.currentTimeMillis();
                return !queue.isEmpty();
            case "volume up":
            case "volume down":
                music = Math.max(0, Math.min(100, music + (v.equals("up") ? 10 : -10)));
                return true;
            case "volume mute":
                mute = !mute;
                nas.emit("player.state.mute", Map.of("data", mute));
                return true;
            case "pitch up":
            case "pitch down":
                pitch = Math.max(-6, Math.min(6, pitch + (v.equals("up") ? 1 : -1)));
                return true;
            case "mic_volume up":
            case "mic_volume down":
                mic = Math.max(0, Math.min(100, mic + (v.equals("up") ? 10 : -10)));
                return true;
            case "mic_echo short":
            case "mic_echo middle":
            case "mic_echo long":
                echo = v.toUpperCase();
                nas.emit("player.state.echo_mode", Map.of("data", echo));
                return true;
            case "sfx applause":
            case "sfx boo":
                sfx = v;
                return true;
            case "guide ":
                guide = !guide;
                return true;
            default:
                return false;
        }
    }

    /** The playing song ends: it goes to the history and the next one plays. */
    private void finish() {
        JsonObject done = queue.remove(0);
        done.addProperty("played_date", LocalDateTime.now().toString());
        done.addProperty("played_status", "played");
        history.add(0, done);
        nas.emit("player.current_song_finish", Map.of("data", done.getAsJsonObject("song").get("id").getAsInt()));
        queueChanged();
        if (queue.isEmpty()) state = "STOPPED";
        else play();
    }

    /** Called every second: the playing song ends after its duration (seconds, in the data file). */
    synchronized void tick() {
        if (state.equals("PLAYING") && position() >= 1000L * queue.get(0).getAsJsonObject("song").get("duration").getAsInt()) finish();
    }

    private long position() {
        return played + (state.equals("PLAYING") ? System.currentTimeMillis() - startedAt : 0);
    }

    private void play() {
        state = queue.isEmpty() ? "STOPPED" : "PLAYING";
        played = 0;
        startedAt = System.currentTimeMillis();
        if (!queue.isEmpty()) queue.get(0).addProperty("played_status", "playing");
    }

    private void queueChanged() {
        nas.emit("playlist.change", Map.of("data", Map.of("total_current", queue.size())));
    }

    private String playerState() {
        JsonObject st = new JsonObject();
        JsonObject entry = !queue.isEmpty() ? queue.get(0) : history.isEmpty() ? null : history.get(0); // stopped: the last song
        if (entry != null) {
            JsonObject cur = entry.getAsJsonObject("song").deepCopy();
            cur.addProperty("position", String.valueOf(position() / 1000f));
            st.add("current_song", cur);
        }
        st.addProperty("state", state);
        st.addProperty("echo_mode", echo);
        st.addProperty("mute", mute);
        st.addProperty("music", music);
        JsonArray mics = new JsonArray();
        mics.add(mic);
        st.add("mic", mics);
        st.addProperty("mic_mute", false);
        st.addProperty("pitch", pitch);
        st.addProperty("audiompx", guide ? "vocal" : "music");
        st.addProperty("sfx", sfx);
        return st.toString();
    }

    private JsonObject summary(JsonObject pl) {
        JsonObject o = pl.deepCopy();
        o.addProperty("count", pl.getAsJsonArray("song_ids").size());
        if (!o.has("type")) o.addProperty("type", "Leaderboard");
        o.remove("song_ids");
        return o;
    }

    private List<JsonObject> songs(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : filter(songs, p)) out.add(song(s.get("id").getAsInt()));
        return out;
    }

    private JsonObject song(int id) {
        JsonObject s = find(filter(songs, t -> true), id);
        if (s == null) return null;
        s = s.deepCopy();
        s.addProperty("is_myfavorite", favorites.contains(id));
        return s;
    }

    private JsonObject byId(String list, int id) {
        return find(filter(data.getAsJsonArray(list), t -> true), id);
    }

    private static JsonObject find(List<JsonObject> list, int id) {
        for (JsonObject o : list) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    private static List<JsonObject> filter(Iterable<? extends JsonElement> in, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : in) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> in, java.util.function.ToLongFunction<JsonObject> key) {
        in.sort(Comparator.comparingLong(key));
        return in;
    }

    /** A filter given as 0 or left out matches everything. */
    private static boolean eq(Map<String, String> q, String key, JsonObject o) {
        String v = q.getOrDefault(key, "0");
        return v.equals("0") || (o.has(key) && o.get(key).getAsString().equals(v));
    }

    /** page_number counts from 1; items_per_page -1 means all. */
    private static void list(NasStub.Http x, Map<String, String> q, List<JsonObject> all) throws IOException {
        int n = Integer.parseInt(q.getOrDefault("items_per_page", q.getOrDefault("items", "-1")));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page_number", "1")));
        List<JsonObject> out = n < 0 ? all : all.subList(Math.min(all.size(), (page - 1) * n), Math.min(all.size(), page * n));
        ok(x, 200, new Gson().toJson(out));
    }

    private static JsonObject body(NasStub.Http x) throws IOException {
        String s = new String(x.body, StandardCharsets.UTF_8).trim();
        return s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : new JsonObject();
    }

    private static void ok(NasStub.Http x, int code, String json) throws IOException {
        NasStub.json(x, code, json);
    }

    private static void error(NasStub.Http x, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        NasStub.json(x, code, o.toString());
    }
}
