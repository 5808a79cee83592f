// Stand-in for the app's content servers (api, users and media hosts): a small HTTP server on
// 127.0.0.1 that answers the paths of api/BabyApi from its data file (content.json), computing
// each answer from that data: paging, search, lookups by id and each user's own data, which it
// keeps in memory, with the works users upload. The audio, video, picture and lyric files and the
// game bundle it serves are made here at start.
// Point the app at it with -Dstory.api.domain=127.0.0.1:<port> (and the feedback posts with
// -Dstory.feedback.url=http://127.0.0.1:<port>/logs/log.php, the picture uploads with
// -Dstory.upload.host=127.0.0.1:<port>).
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * A small HTTP server. start parses the data file, and the constructor copies its lists and builds
 * every media file into files. An accept thread passes each connection to the pool, where serve
 * parses one request and calls handle. handle is synchronized, so users, follows, likes, codes,
 * albums, items, files and nextId are changed by one request at a time. The unchecked warnings
 * come from treating parsed JSON as maps and lists.
 */
@SuppressWarnings("unchecked")
public class ContentServer {
    /** The key and iv text of AesCipher.encryptWithDefaultKey, which encrypts the "data" of POSTs. */
    private static final String AES_KEY = "PLACEHOLDER_AES_KEY";
    /**
     * Neither text is used as the AES key or IV directly: decrypt hashes each with MD5, which
     * gives the 16 bytes that AES-128 and CBC need.
     */
    private static final String AES_IV = "PLACEHOLDER_AES_IV";
    /**
     * The page size used when a request sends no ps or pagesize, or sends 0 or less. followfeeds
     * always uses it, and search uses it unless a size key is sent.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Bound to loopback only. Closing it is what ends acceptLoop.
     */
    private final ServerSocket socket;
    /**
     * A cached pool starts a thread for each connection running at the same time. The threads are
     * daemons, so open requests never keep the JVM alive; stop interrupts them with shutdownNow.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "content-server-request");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    /**
     * The parsed root object. config, tabs, hotkeys, kalaok, exchange and flowpkg are read from it
     * on each request, and flowpkg's map is changed in place.
     */
    private final Map<String, Object> data;
    /**
     * Shared with data and only read. Categories are never added or removed.
     */
    private final List<Map<String, Object>> cats;
    /**
     * Albums and items are copied into ArrayLists of their own, because mkalbum, upload and
     * delworks add to them and remove from them.
     */
    private final List<Map<String, Object>> albums;
    private final List<Map<String, Object>> items;
    /** Picture books (each with its pages) and the study list's games. */
    private final List<Map<String, Object>> books;
    private final List<Map<String, Object>> games;
    /** The form fields of the last feedback posted to /logs/log.php (act=fb), for a test to read. */
    public static volatile Map<String, String> lastFeedback;
    /**
     * uid to user map. The LinkedHashMap keeps data-file order, then sign-up order. That is the
     * order of followlist and fanslist, and of getstaruser ties.
     */
    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    /**
     * uid to the uids that user follows. There is no reverse map: fans() counts by scanning every
     * set.
     */
    private final Map<Long, Set<Long>> follows = new HashMap<>();
    /**
     * uid to the item ids that user liked. The data file fills nothing here; only praise does.
     */
    private final Map<Long, Set<Long>> likes = new HashMap<>();
    /**
     * Phone text to the last four-digit code sent by verifycode. A newer code replaces the older
     * one, and register removes it once it has been used.
     */
    private final Map<String, String> codes = new HashMap<>();
    /** The redeem codes of the data file already taken: each is accepted once. */
    private final Set<String> usedCodes = new HashSet<>();
    /**
     * Relative path, such as "audio/12.wav" or "duoduoerge/x.png", to its bytes. The constructor,
     * uploads and PUTs add to it, and media adds a picture the first time one is asked for.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Used only to draw verify codes.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter for new users, albums and items, so nothing made here shares an id with
     * something else made here. Ids from the data file are not checked against it.
     */
    private long nextId = 900000;

    /**
     * Builds all media up front. itemBean, pageBean, gameBean and banzou read a file's size with
     * files.get(...).length, so each item, page, game and accompaniment needs its file made here.
     */
    private ContentServer(int port, Map<String, Object> data) throws IOException {
        // Backlog of 50. Port 0 lets the system pick a free port.
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + socket.getLocalPort();
        this.data = data;
        cats = (List<Map<String, Object>>) data.get("categories");
        // albums and items are both copied; see the field comments.
        albums = new ArrayList<>((List<Map<String, Object>>) data.get("albums"));
        items = new ArrayList<>((List<Map<String, Object>>) data.get("items"));
        // Each user is copied into a map of its own, so upinfo edits never reach data. "follow"
        // ids go through lng, so numbers and numeric strings both work.
        for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
            long uid = lng(u.get("uid"));
            users.put(uid, new LinkedHashMap<>(u));
            Set<Long> f = new LinkedHashSet<>();
            for (Object o : (List<Object>) u.getOrDefault("follow", new ArrayList<>())) {
                f.add(lng(o));
            }
            follows.put(uid, f);
        }
        for (Map<String, Object> it : items) {
            long id = lng(it.get("id"));
            // Any kind other than "video" gets a WAV tone. A missing duration reads as 0, and wav
            // and avi raise it to at least one second.
            if ("video".equals(it.get("kind"))) {
                files.put("video/" + id + ".avi", avi(id, (int) lng(it.get("duration"))));
            } else {
                files.put("audio/" + id + ".wav", wav(id, (int) lng(it.get("duration"))));
            }
            // Same condition as itemBean's cdnlrcx, so a lyric link always has a file behind it.
            if (it.get("lyric") != null) {
                files.put("lrc/" + id + ".lrc", lrc(it));
            }
        }
        // Each accompaniment gets a tone under its mid. banzou reads that file's size.
        for (Map<String, Object> k : (List<Map<String, Object>>) data.getOrDefault("kalaok", new ArrayList<>())) {
            files.put("audio/" + lng(k.get("mid")) + ".wav", wav(lng(k.get("mid")), (int) lng(k.get("duration"))));
        }
        // game/1.zip is made whether or not the data lists any games.
        files.put("game/1.zip", gameZip());
        books = (List<Map<String, Object>>) data.getOrDefault("books", new ArrayList<>());
        for (Map<String, Object> b : books) {
            // Each page n from 1 gets a one-second tone under pageId: book 7, page 3 is stored as
            // "audio/703.wav".
            for (int n = 1; n <= ((List<Object>) b.get("pages")).size(); n++) {
                files.put("audio/" + pageId(b, n) + ".wav", wav(pageId(b, n), 1));
            }
        }
        // Each game's zip is stored under its id, where gameBean reads its size.
        games = (List<Map<String, Object>>) data.getOrDefault("games", new ArrayList<>());
        for (Map<String, Object> g : games) {
            files.put("game/" + lng(g.get("id")) + ".zip", gameZip());
        }
    }

    /**
     * Uses the default data lookup of readData.
     */
    public static ContentServer start(int port) throws IOException {
        return start(port, null);
    }

    /** dataFile: a content.json path; null reads story.content.data, then the class path, then stubs/server. */
    public static ContentServer start(int port, String dataFile) throws IOException {
        // Json.parse runs before the constructor, so an unreadable data file fails before the
        // socket is opened.
        ContentServer s = new ContentServer(port, (Map<String, Object>) Json.parse(readData(dataFile)));
        // The accept loop runs on a daemon thread of its own, so start returns at once.
        Thread t = new Thread(s::acceptLoop, "content-server");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /**
     * Closing the socket makes a blocked accept throw. acceptLoop then sees isClosed and ends, and
     * shutdownNow interrupts requests still running.
     */
    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        // First argument is the port (default 0, a free port); second is the data file (default is
        // the readData lookup).
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("content server on 127.0.0.1:" + s.port()
                + "  (start the app with -Dstory.api.domain=127.0.0.1:" + s.port() + ")");
        // Joining the current thread never returns. It keeps main alive, since every server thread
        // is a daemon.
        Thread.currentThread().join();
    }

    private static String readData(String dataFile) throws IOException {
        // Lookup order: the argument, then the story.content.data property, then content.json next
        // to this class on the class path, then stubs/server/content.json under the working
        // directory.
        String path = dataFile != null ? dataFile : System.getProperty("story.content.data");
        if (path != null) {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        }
        try (InputStream in = ContentServer.class.getResourceAsStream("content.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // Relative to the working directory. If it is missing, start fails with the I/O exception.
        return new String(Files.readAllBytes(Paths.get("stubs/server/content.json")), StandardCharsets.UTF_8);
    }

    // ---- HTTP/1.1, one request a connection (the app sends query text as raw UTF-8 too) ----

    /** One request and its answer. */
    private static final class Exchange {
        /**
         * Method, path and query come from the request line. body holds exactly Content-Length
         * bytes.
         */
        String method;
        String path;
        String query;
        /**
         * Empty by default, so a POST without a body reads as an empty form.
         */
        byte[] body = new byte[0];
        final Map<String, String> headers = new HashMap<>();
        /**
         * Response headers. Their insertion order is kept, so Location or Content-Range set by a
         * handler comes before the three that send adds.
         */
        final Map<String, String> out = new LinkedHashMap<>();
        /**
         * The connection's stream. send writes to it, and serve's try block closes it with the
         * socket.
         */
        OutputStream os;
    }

    private void acceptLoop() {
        // An exception from accept is dropped and the loop tests isClosed again. After stop it
        // ends; otherwise it goes on accepting.
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                // Parsing runs in parallel on the pool, but handle is synchronized, so answers are
                // built one at a time.
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * One request per connection. The try-with-resources closes the socket after the answer, and
     * send announces Connection: close.
     */
    private void serve(Socket c) {
        try (Socket conn = c; InputStream in = new java.io.BufferedInputStream(conn.getInputStream())) {
            Exchange ex = new Exchange();
            ex.os = conn.getOutputStream();
            // "GET /baby/bb.php?type=config HTTP/1.1" splits into three parts. A blank or one-word
            // line, such as at end of stream, closes without an answer.
            String[] line = readLine(in).split(" ");
            if (line.length < 2) {
                return;
            }
            ex.method = line[0];
            // Splits at the first '?': "/baby/bb.php?type=config&pg=0" gives path "/baby/bb.php"
            // and query "type=config&pg=0".
            int qi = line[1].indexOf('?');
            ex.path = qi < 0 ? line[1] : line[1].substring(0, qi);
            ex.query = qi < 0 ? "" : line[1].substring(qi + 1);
            // Reads until a blank line. readLine also returns "" at end of stream, so a truncated
            // request ends the loop.
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int k = h.indexOf(':');
                if (k > 0) {
                    // Names are lower-cased so that the "content-length" and "range" lookups match
                    // any case. A repeated header keeps its last value.
                    ex.headers.put(h.substring(0, k).trim().toLowerCase(), h.substring(k + 1).trim());
                }
            }
            // A missing or non-numeric length reads as 0, and no body is read. readNBytes returns
            // fewer bytes if the stream ends early.
            int len = intOf(ex.headers.get("content-length"));
            if (len > 0) {
                ex.body = in.readNBytes(len);
            }
            // Any exception from handle is printed and answered as 500, with the exception's text
            // as the body.
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** A header line, its bytes read as ISO-8859-1 so that raw UTF-8 stays byte for byte. */
    private static String readLine(InputStream in) throws IOException {
        // Bytes are read up to '\n' with '\r' dropped. ISO-8859-1 maps each byte to one char from
        // 0 to 255, which unescape writes back as that same byte.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    // ---- dispatch ----

    private synchronized void handle(Exchange ex) throws Exception {
        // Routing order: /res/ media, then the upload host, then the exact API paths. A handler's
        // null answer becomes 404.
        String path = ex.path;
        Map<String, String> q = form(ex.query);
        // Body fields are put after query fields, so a body field wins over a query field of the
        // same name.
        if ("POST".equals(ex.method)) {
            q.putAll(form(new String(ex.body, StandardCharsets.ISO_8859_1)));
        }
        if (path.startsWith("/res/")) {
            // Strips "/res/": "/res/audio/12.wav" is looked up as "audio/12.wav".
            media(ex, path.substring(5));
            return;
        }
        if (path.startsWith("/duoduoerge/")) {
            // the upload host (story.upload.host): covers and user pictures the app puts here are
            // kept, and served at the same path
            if ("PUT".equals(ex.method)) {
                // Stored under the path without its leading slash, as "duoduoerge/a/b.png". A
                // later GET of the same path reaches it through media, and upinfo builds that same
                // address.
                files.put(path.substring(1), ex.body);
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                media(ex, path.substring(1));
            }
            return;
        }
        Object answer = null;
        switch (path) {
            // The check path that the config answer's duocheck and cdn1check point to.
            case "/verify.dat":
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            case "/baby/bblog.php":
            case "/baby/bb.php":
            case "/baby/v1/bb.php":
                if ("geturl".equals(q.get("type"))) {
                    // oriurl is the URL-safe Base64 of a media address: send the client there.
                    ex.out.put("Location",
                            new String(Base64.getUrlDecoder().decode(q.get("oriurl")), StandardCharsets.UTF_8));
                    send(ex, 302, "text/plain", new byte[0]);
                    return;
                }
                answer = bb(q);
                break;
            case "/logs/log.php":
                // the feedback and log host: a feedback (act=fb) is kept as the last one
                if ("fb".equals(q.get("act"))) {
                    // Keeps the whole merged field map (query plus body), replaced by each later
                    // feedback. The field is volatile, so a test thread reading it sees the latest
                    // one.
                    lastFeedback = q;
                }
                // Every post to the log host gets the same answer, with or without act=fb.
                answer = ret(200, "");
                break;
            case "/baby/v1/users/userv2.php":
                answer = users(q);
                break;
            case "/baby/flowpkg.php":
                answer = flowpkg(q);
                break;
            case "/baby/v1/users/migu.php":
            case "/baby/v1/users/imusic.php":
            case "/baby/sharevip.php":
            case "/baby/v1/pay/payv2.php":
                // Carrier and payment services: refused, nothing is bought here.
                answer = ret(403, "not offered by this server");
                break;
            default:
                break;
        }
        // Unknown paths, unknown types and ids that were not found all end here. The merged fields
        // are echoed to help a test see what was asked.
        if (answer == null) {
            send(ex, 404, "text/plain", ("no answer for " + path + "?" + q).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // An array answer has no object to carry the sign: it goes Base64-encoded, which the
        // array parser decodes first (CryptoHelper.decode).
        String body = answer instanceof List
                ? Base64.getEncoder().encodeToString(Json.write(answer).getBytes(StandardCharsets.UTF_8))
                : signed(Json.write(answer));
        // A list goes out as Base64 of its JSON, so the array [1] is sent as "WzFd". Any other
        // answer is sent through signed.
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Puts "sign", a digest of the answer, first. The parsers keep it as the answer's signature;
     * being padded Base64 at the head of the body, it also makes their CryptoHelper.decode step
     * fail, after which they read the body as the plain JSON it is.
     */
    private static String signed(String json) throws Exception {
        // The MD5 digest is 16 bytes, so sign is 24 Base64 characters ending in "==". Dropping the
        // first character of json removes its opening brace: {"a":1} becomes {"sign":"…","a":1},
        // and {} becomes {"sign":"…"}.
        String sign = Base64.getEncoder().encodeToString(md5(json.getBytes(StandardCharsets.UTF_8)));
        return "{\"sign\":\"" + sign + "\"" + ("{}".equals(json) ? "}" : "," + json.substring(1));
    }

    /**
     * The operator's data plan service. It knows the phone by its mobile network, so the plan is
     * the one of the data file: its state (0; 199 once unsubscribed, in force to the month's end),
     * today's and this month's use, and whether that is over the limit. Orders are not taken here.
     */
    private Object flowpkg(Map<String, String> q) {
        // The data file's own map, so unsubscribe changes it for every later status request until
        // restart.
        Map<String, Object> plan = (Map<String, Object>) data.get("flowpkg");
        String act = q.getOrDefault("act", "");
        // No plan in the data, or any act other than status or unsubscribe, gives 403.
        if (plan == null || !("status".equals(act) || "unsubscribe".equals(act))) {
            return ret(403, "not offered by this server");
        }
        if ("unsubscribe".equals(act)) {
            // A second unsubscribe answers code 1 and leaves the state at 199.
            if (lng(plan.get("status")) == 199) {
                return map("code", 1, "resMessage", "already unsubscribed");
            }
            plan.put("status", 199);
            return map("code", 0);
        }
        // Missing values read as 0. Month 1024 with limit 1024 gives overlimit 1, and so does a
        // plan with neither value (0 ≥ 0).
        return map("code", 0, "status", plan.get("status"), "day", plan.get("day"), "month", plan.get("month"),
                "overlimit", lng(plan.get("month")) >= lng(plan.get("limit")) ? 1 : 0);
    }

    private Object bb(Map<String, String> q) {
        // Dispatches on type. A null return becomes 404 in handle, and a List return is sent
        // Base64-encoded.
        String type = q.getOrDefault("type", "");
        // pg comes from pg, else page, and counts from 0. ps comes from ps, else pagesize. A
        // missing or bad value reads as 0.
        int pg = intOf(q.containsKey("pg") ? q.get("pg") : q.get("page"));
        int ps = intOf(q.containsKey("ps") ? q.get("ps") : q.get("pagesize"));
        if (ps <= 0) {
            ps = PAGE_SIZE;
        }
        switch (type) {
            case "config": {
                Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) data.get("config"));
                String host = base.substring("http://".length());
                c.put("server", map("duohost", host, "duocheck", "/verify.dat", "checktype", 1,
                        "cdn1", host, "cdn1check", "/verify.dat", "defip1", host));
                return c;
            }
            case "maintab": {
                // Each tab key maps to a list of category ids. An id with no category is dropped,
                // and the others keep the tabs order.
                Map<String, Object> out = map("hasmore", 0, "curpage", 1);
                for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("tabs")).entrySet()) {
                    List<Object> tabs = new ArrayList<>();
                    for (Object id : (List<Object>) e.getValue()) {
                        if (find(cats, lng(id)) != null) {
                            tabs.add(catBean(find(cats, lng(id))));
                        }
                    }
                    out.put(e.getKey(), tabs);
                }
                return out;
            }
            case "list":
                if ("nav".equals(q.get("listtype"))) {
                    // the modules of a tablet page: the category's child categories, as an array
                    return children(lng(q.get("pid")));
                }
                // arrayPages false gives map pages. An unknown pid returns null, which becomes
                // 404.
                Map<String, Object> listed = node(q.get("pid"), pg, ps, false);
                // With catid, the category page is replaced by every album filed under that catid,
                // in one page with hasmore 0.
                if (listed != null && q.containsKey("catid")) {
                    // a collection page (VideoCollFrgN): the albums filed under the collection's catid
                    List<Object> coll = new ArrayList<>();
                    for (Map<String, Object> a : albums) {
                        if (lng(a.get("catid")) == lng(q.get("catid"))) {
                            coll.add(albumBean(a));
                        }
                    }
                    listed.put("category", page(coll, 0, coll.size() + 1));
                }
                return listed;
            case "getcate":
                return node(q.get("cateid"), pg, ps, true);
            case "getpicturelist":
                return node(q.get("collectid"), pg, ps, true);
            case "getpicturestory": {
                // a book's pages as a plain array, as the page turner reads them
                Map<String, Object> b = find(books, lng(q.get("rid")));
                if (b == null) {
                    return null;
                }
                List<Object> pages = new ArrayList<>();
                for (int n = 1; n <= ((List<Object>) b.get("pages")).size(); n++) {
                    pages.add(pageBean(b, n));
                }
                return map("cdnhost", base, "list", slice(pages, pg, ps));
            }
            case "getnav": {
                // parentType is read as the parent category id.
                List<Object> nav = children(lng(q.get("parentType")));
                return map("cdnhost", base, "list", v1(nav, 0, nav.size() + 1));
            }
            case "getlist": {
                // hot songs, hot stories, an album collection by name, or a category's albums
                if (q.containsKey("hotsong") || q.containsKey("hotstory")) {
                    List<Object> l = top(q.containsKey("hotsong") ? "song" : "story");
                    return map("cdnhost", base, "list", v1(l, pg, ps));
                }
                // Albums whose name contains the sort text. An empty sort matches nothing, since
                // matches rejects an empty keyword.
                if (q.containsKey("collection")) {
                    List<Object> l = new ArrayList<>();
                    for (Map<String, Object> a : albums) {
                        if (matches(a, q.getOrDefault("sort", ""))) {
                            l.add(albumBean(a));
                        }
                    }
                    return map("cdnhost", base, "list", v1(l, pg, ps));
                }
                return node(q.get("listid"), pg, ps, true);
            }
            case "gethotkey":
                // Every item, most played first.
                return map("cdnhost", base, "list", v1(top(null), pg, ps));
            case "search":
            case "searchv2":
                // A size key sent with 0 or less still gives 30, through the default above.
                return search(q, pg, q.containsKey("pagesize") || q.containsKey("ps") ? ps : PAGE_SIZE);
            case "hotkey": {
                // the tablet's search page lists the hot keys as a page of named rows
                List<Object> keys = new ArrayList<>();
                for (Object k : (List<Object>) data.get("hotkeys")) {
                    keys.add(map("name", k));
                }
                return map("cdnhost", base, "hasmore", 0, "curpage", 1, "hotkey", data.get("hotkeys"),
                        "audio", slice(top("audio"), 0, 6), "video", slice(top("video"), 0, 6),
                        "list", page(keys, 0, keys.size() + 1));
            }
            case "keytips": {
                // Names from albums first, then items. The set drops repeated names, and the size
                // test stops adding at ten.
                Set<String> tips = new LinkedHashSet<>();
                for (Map<String, Object> m : concat(albums, items)) {
                    if (tips.size() < 10 && matches(m, q.getOrDefault("keyword", ""))) {
                        tips.add((String) m.get("name"));
                    }
                }
                return map("list", new ArrayList<>(tips));
            }
            case "recalbum": {
                // Returns null (404) for an unknown album. Otherwise it returns the other albums
                // of the same kind; the album itself is left out because the comparison is by
                // identity.
                Map<String, Object> a = find(albums, lng(q.get("id")));
                if (a == null) {
                    return null;
                }
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> o : albums) {
                    if (o != a && o.get("kind").equals(a.get("kind"))) {
                        l.add(albumBean(o));
                    }
                }
                return flat("list", l, 0, l.size() + 1);
            }
            case "resinfo": {
                List<Object> l = new ArrayList<>();
                // When an id names both an item and an album, the item wins. Blank or non-numeric
                // ids read as 0 and are skipped unless something has id 0.
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    Map<String, Object> it = find(items, lng(id));
                    Map<String, Object> a = find(albums, lng(id));
                    if (it != null || a != null) {
                        l.add(it != null ? itemBean(it) : albumBean(a));
                    }
                }
                return flat("list", l, 0, l.size() + 1);
            }
            case "radio": {
                List<Object> l = new ArrayList<>();
                // Every non-video item under pid (see subtreeItems).
                for (Map<String, Object> it : subtreeItems(lng(q.get("pid")))) {
                    if (!"video".equals(it.get("kind"))) {
                        l.add(itemBean(it));
                    }
                }
                Map<String, Object> out = flat("data", l, pg, ps);
                // The same page list is sent under both data and info.
                out.put("info", out.get("data"));
                return out;
            }
            case "kalaok": {
                // the accompaniments as ListParser pages them; "id" (first page only) names one to show first as "data"
                List<Object> l = new ArrayList<>();
                // "data" is set whatever pg is asked. If several accompaniments match the id by
                // mid or by song, the last one is kept.
                Map<String, Object> out = map("cdnhost", base);
                for (Map<String, Object> k : (List<Map<String, Object>>) data.getOrDefault("kalaok", new ArrayList<>())) {
                    l.add(banzou(k));
                    if (q.containsKey("id") && (lng(q.get("id")) == lng(k.get("mid")) || lng(q.get("id")) == lng(k.get("song")))) {
                        out.put("data", banzou(k));
                    }
                }
                out.put("list", v1(l, pg, ps));
                return out;
            }
            case "cartoonstar": {
                // the cartoon stars: the categories under 49 (the root the star grid files its taps
                // under), each opened as a cartoon category (method 100) that lists its albums
                List<Object> stars = children(49);
                for (Object star : stars) {
                    ((Map<String, Object>) star).put("method", 100);
                }
                return map("cdnhost", base, "list", page(stars, pg, ps));
            }
            case "storybz":
                // Songs only, most played first.
                return map("cdnhost", base, "list", v1(top("song"), pg, ps));
            case "minerec":
                // Every item, most played first.
                return flat("list", top(null), pg, ps);
            case "personal":
            case "quitad":
            case "minead":
                // no ad or promotion entries in this data
                return flat("list", new ArrayList<>(), 0, ps);
            case "buylist":
                // nothing bought: purchases are not taken by this server
                return flat("list", new ArrayList<>(), pg, ps);
            case "playlog":
            case "playdur": {
                // a play report (log host): counts toward the item's play count
                Map<String, Object> it = find(items, lng(q.get("rid")));
                if (it == null) {
                    return null;
                }
                it.put("playcnt", lng(it.get("playcnt")) + 1);
                return ret(200, "");
            }
            case "dloadlog":
            case "favlog":
            case "logdload":
                // The rid must name an item or an album, else 404. Nothing is recorded.
                return find(items, lng(q.get("rid"))) == null && find(albums, lng(q.get("rid"))) == null ? null : ret(200, "");
            case "appupdate":
                // Sent exactly as the data file holds it. A missing updatev1 is null and becomes
                // 404.
                return ((Map<String, Object>) data.get("config")).get("updatev1");
            default:
                return null;
        }
    }

    /**
     * A category (its child categories as nav; as list, the songs and stories under it for an audio
     * category (method 1), the videos under it for one marked "videos", its books for a picture book
     * one (18), its games for a study one (100), else its albums) or an album (its items).
     */
    private Map<String, Object> node(String idText, int pg, int ps, boolean arrayPages) {
        // Categories are searched first, so an id found among both categories and albums is taken
        // as a category.
        long id = lng(idText);
        Map<String, Object> cat = find(cats, id);
        Map<String, Object> album = cat == null ? find(albums, id) : null;
        if (cat == null && album == null) {
            return null;
        }
        Map<String, Object> out = cat != null ? catBean(cat) : albumBean(album);
        out.put("cdnhost", base);
        // Only a category has nav, namely its direct child categories. An album's nav is empty.
        List<Object> nav = cat != null ? children(id) : new ArrayList<>();
        List<Object> list = new ArrayList<>();
        int method = cat != null ? intOf(cat.get("method")) : 0;
        // Kind of list, by example. Method 1 lists the non-video items under it. "videos":true
        // with any other method lists the video items. A category with both method 1 and videos
        // true gets the non-video items, since method 1 decides the test below.
        if (method == 1 || cat != null && Boolean.TRUE.equals(cat.get("videos"))) {
            for (Map<String, Object> it : subtreeItems(id)) {
                // an audio category lists what is not video; one marked "videos" only its videos
                if ("video".equals(it.get("kind")) == (method != 1)) {
                    list.add(itemBean(it));
                }
            }
        } else if (method == 18 || method == 100) {
            Set<Long> under = subtree(id);
            for (Map<String, Object> m : method == 18 ? books : games) {
                if (under.contains(lng(m.get("pid")))) {
                    list.add(method == 18 ? bookBean(m) : gameBean(m));
                }
            }
        } else if (cat != null) {
            Set<Long> under = subtree(id);
            for (Map<String, Object> a : albums) {
                if (under.contains(lng(a.get("pid")))) {
                    list.add(albumBean(a));
                }
            }
        } else {
            // An album: the items whose album field is its id, in data order.
            for (Map<String, Object> it : items) {
                if (lng(it.get("album")) == id) {
                    list.add(itemBean(it));
                }
            }
        }
        if (arrayPages) {
            // nav is sent whole, in one page.
            out.put("nav", v1(nav, 0, nav.size() + 1));
            out.put("list", v1(list, pg, ps));
        } else {
            Map<String, Object> navPage = page(nav, 0, nav.size() + 1);
            // page would report curpage 1 for nav. It is set to pg+1 so nav reports the same page
            // as the list: pg 2 gives curpage 3 for both.
            navPage.put("curpage", pg + 1);
            out.put("nav", navPage);
            out.put("list", page(list, pg, ps));
        }
        return out;
    }

    /** Titles holding the keyword (sent as Base64), grouped by method as the search screens read them. */
    private Map<String, Object> search(Map<String, String> q, int pg, int ps) {
        String kw = q.getOrDefault("keyword", "");
        try {
            // A plain word that happens to be valid Base64, such as a four-letter word, is decoded
            // as well. Text that is not valid Base64 stays as it was sent.
            kw = new String(Base64.getDecoder().decode(kw), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // not Base64: taken as it is
        }
        // 0 or missing lists every group. Otherwise only the group whose method number equals it
        // is listed.
        int method = intOf(q.get("method"));
        List<Object> sound = new ArrayList<>();
        List<Object> video = new ArrayList<>();
        List<Object> audioAlbums = new ArrayList<>();
        List<Object> videoAlbums = new ArrayList<>();
        for (Map<String, Object> it : items) {
            if (matches(it, kw)) {
                ("video".equals(it.get("kind")) ? video : sound).add(itemBean(it));
            }
        }
        for (Map<String, Object> a : albums) {
            if (matches(a, kw)) {
                ("video".equals(a.get("kind")) ? videoAlbums : audioAlbums).add(albumBean(a));
            }
        }
        if ("page".equals(q.get("listtype"))) {
            // the tablet's search: the items found, as one list page
            List<Object> found = new ArrayList<>(sound);
            found.addAll(video);
            return map("cdnhost", base, "keyword", kw, "list", page(found, pg, ps));
        }
        List<Object> groups = new ArrayList<>();
        boolean more = false;
        // Pairs of method number and list: 4 for songs and stories, 1 for audio albums, 16 for
        // videos, 15 for video albums. These match the methods that itemBean and albumBean give.
        Object[] all = {4, sound, 1, audioAlbums, 16, video, 15, videoAlbums};
        for (int i = 0; i < all.length; i += 2) {
            List<Object> l = (List<Object>) all[i + 1];
            // Empty groups are left out, so finding nothing gives an empty list with hasmore 0.
            if (!l.isEmpty() && (method <= 0 || method == (int) all[i])) {
                Map<String, Object> g = flat("list", l, pg, ps);
                g.put("method", all[i]);
                // Each group is paged by the same pg and ps. The whole answer has more when any
                // one group has more.
                more |= (int) g.get("hasmore") == 1;
                groups.add(g);
            }
        }
        return map("cdnhost", base, "keyword", kw, "hasmore", more ? 1 : 0, "curpage", pg + 1, "list", groups);
    }

    // ---- users ----

    private Object users(Map<String, String> q) throws Exception {
        // The act is read from "action", else from "act".
        String act = q.containsKey("action") ? q.get("action") : q.getOrDefault("act", "");
        // data is the encrypted JSON object of a POST. Text that fails to decrypt or parse throws,
        // and serve answers 500.
        Map<String, Object> d = q.containsKey("data") ? (Map<String, Object>) Json.parse(decrypt(q.get("data"))) : new HashMap<>();
        int pg = intOf(q.get("pg"));
        int ps = intOf(q.get("ps")) > 0 ? intOf(q.get("ps")) : PAGE_SIZE;
        // A uid in the query wins over one inside data. Neither gives 0, which matches no user.
        long uid = lng(q.containsKey("uid") ? q.get("uid") : d.get("uid"));
        switch (act) {
            case "getinfo": {
                Map<String, Object> u = users.get(uid);
                if (u == null) {
                    return null;
                }
                Map<String, Object> out = fullInfo(u);
                out.put("retCode", 200);
                return out;
            }
            case "gethotlist":
            case "getnewlist": {
                // Works are items with an owner (uid above 0). Hot is sorted by playcnt, new by
                // ctime, each largest first through the negated key. A missing ctime counts as 0
                // and sorts last.
                List<Map<String, Object>> works = new ArrayList<>();
                for (Map<String, Object> it : items) {
                    if (lng(it.get("uid")) > 0) {
                        works.add(it);
                    }
                }
                String key = "gethotlist".equals(act) ? "playcnt" : "ctime";
                // List.sort is stable, so ties keep data order, with uploads last.
                works.sort(Comparator.comparingLong(m -> -lng(m.get(key))));
                return flat("list", beans(works), pg, ps);
            }
            case "getstaruser": {
                List<Map<String, Object>> l = new ArrayList<>(users.values());
                // Most fans first. Ties keep the users order because the sort is stable.
                l.sort(Comparator.comparingLong(u -> -fans(lng(u.get("uid")))));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> u : l) {
                    out.add(userJson(u));
                }
                return flat("list", out, pg, ps);
            }
            case "getslist": {
                // Every item of the album, whoever owns it.
                long albumId = lng(q.get("albumid"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> it : items) {
                    if (lng(it.get("album")) == albumId) {
                        l.add(it);
                    }
                }
                return flat("list", beans(l), pg, ps);
            }
            case "getalist":
                return flat("list", userAlbums(uid), pg, ps);
            case "gethomelist": {
                // Songs and stories, paged, with every album of the user attached unpaged.
                Map<String, Object> out = flat("list", beans(works(uid, false)), pg, ps);
                out.put("albumlist", userAlbums(uid));
                return out;
            }
            case "svworkslist":
                return flat("list", beans(works(uid, true)), pg, ps);
            case "svlikelist": {
                List<Map<String, Object>> l = new ArrayList<>();
                // In the order liked. A liked item that has since been deleted is skipped.
                for (long id : likes.getOrDefault(uid, new HashSet<>())) {
                    if (find(items, id) != null) {
                        l.add(find(items, id));
                    }
                }
                return flat("list", beans(l), pg, ps);
            }
            case "followlist":
            case "fanslist": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> u : users.values()) {
                    long other = lng(u.get("uid"));
                    // followlist lists the users uid follows; fanslist lists the users who follow
                    // uid. Both come in users order, not in the order followed.
                    boolean in = "followlist".equals(act) ? follows.getOrDefault(uid, new HashSet<>()).contains(other)
                            : follows.getOrDefault(other, new HashSet<>()).contains(uid);
                    if (in) {
                        l.add(fullInfo(u));
                    }
                }
                return flat("list", l, pg, ps);
            }
            case "followfeeds": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> it : items) {
                    // Items by the users uid follows, newest first. pg and ps are not used here:
                    // this is always the first page of 30.
                    if (follows.getOrDefault(uid, new HashSet<>()).contains(lng(it.get("uid")))) {
                        l.add(it);
                    }
                }
                l.sort(Comparator.comparingLong(m -> -lng(m.get("ctime"))));
                List<Object> feed = beans(l);
                for (int i = 0; i < l.size(); i++) {   // a followed user's work: 1002 a video, 1001 a song
                    ((Map<String, Object>) feed.get(i)).put("method", "video".equals(l.get(i).get("kind")) ? 1002 : 1001);
                }
                return flat("list", feed, 0, PAGE_SIZE);
            }
            case "dsvideo": {
                List<Map<String, Object>> l = new ArrayList<>();
                // Video items only, under pid (see subtreeItems).
                for (Map<String, Object> it : subtreeItems(lng(q.get("pid")))) {
                    if ("video".equals(it.get("kind"))) {
                        l.add(it);
                    }
                }
                return flat("list", beans(l), pg, ps);
            }
            case "getsvtags": {
                List<Object> nav = children(lng(q.get("pid")));
                return map("cdnhost", base, "nav", v1(nav, 0, nav.size() + 1));
            }
            case "svinfo": {
                Map<String, Object> it = find(items, lng(q.get("id")));
                // An unknown id returns null, which becomes 404.
                return it == null ? null : itemBean(it);
            }
            case "checkquery":
                return ret(200, "");
            case "verifycode": {
                // The code goes to the phone by text message; this server prints it instead.
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(String.valueOf(d.get("phone")), code);
                System.out.println("content server: verify code for " + d.get("phone") + " is " + code);
                return ret(200, "");
            }
            case "reg":
            case "bindphone":
                return register(d);
            case "login": {
                Map<String, Object> u = users.get(uid);
                // Found by uid. An unknown uid gives 404.
                return u == null ? ret(404, "no such user") : withUser(u);
            }
            case "upinfo": {
                Map<String, Object> u = users.get(uid);
                if (u == null) {
                    return ret(404, "no such user");
                }
                // Only the fields sent are changed. nickname is stored under "name", the key that
                // userJson and withUser read.
                for (String k : new String[]{"nickname", "icon", "bgimg", "gender", "intro", "bbgender", "bbirth"}) {
                    if (d.containsKey(k)) {
                        // an uploaded picture comes as its path on the upload host (this server)
                        boolean uploaded = ("icon".equals(k) || "bgimg".equals(k)) && !String.valueOf(d.get(k)).contains("://");
                        u.put("nickname".equals(k) ? "name" : k, uploaded ? base + "/duoduoerge/" + d.get(k) : d.get(k));
                    }
                }
                Map<String, Object> saved = withUser(u);
                for (String k : new String[]{"icon", "bgimg"}) {   // the saved pictures' addresses
                    if (d.containsKey(k)) {
                        saved.put(k, u.get(k));
                    }
                }
                return saved;
            }
            case "follow": {
                // fuid follows tuid, and both must exist. isfollow 1 adds the link and any other
                // value removes it. The set makes a second follow change nothing.
                long from = lng(d.get("fuid"));
                long to = lng(d.get("tuid"));
                if (!users.containsKey(from) || !users.containsKey(to)) {
                    return ret(404, "no such user");
                }
                Set<Long> f = follows.computeIfAbsent(from, k -> new LinkedHashSet<>());
                if (lng(d.get("isfollow")) == 1) {
                    f.add(to);
                } else {
                    f.remove(to);
                }
                return map("retCode", 200, "follows", f.size(), "fans", fans(to));
            }
            case "praise": {
                // The work must exist, but the liking uid is not looked up. praise 1 adds the like
                // and any other value removes it. The count covers every user's likes.
                long vid = lng(d.get("vid"));
                if (find(items, vid) == null) {
                    return ret(404, "no such work");
                }
                Set<Long> l = likes.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                if (lng(d.get("praise")) == 1) {
                    l.add(vid);
                } else {
                    l.remove(vid);
                }
                return map("retCode", 200, "praise", praises(vid));
            }
            case "mkalbum": {
                if (!users.containsKey(uid)) {
                    return ret(404, "no such user");
                }
                // A new audio album at top level (pid 0), owned by uid. It has no catid.
                long id = nextId++;
                albums.add(map("id", id, "pid", 0, "uid", uid, "kind", "audio", "name", d.get("name"), "desc", ""));
                return map("retCode", 200, "id", id);
            }
            case "delworks": {
                long rid = lng(d.get("rid"));
                // Type 101 deletes an album; any other type deletes an item. Data items without an
                // owner have uid 0, and uid 0 is refused, so they cannot be deleted.
                List<Map<String, Object>> from = lng(d.get("type")) == 101 ? albums : items;
                Map<String, Object> m = find(from, rid);
                if (m == null || lng(m.get("uid")) != uid || uid == 0) {
                    return ret(403, "not this user's work");
                }
                // Deleting an album leaves its items in place, and deleting an item leaves its
                // file in files.
                from.remove(m);
                return ret(200, "");
            }
            case "destroy":
                // Only the user entry goes. Its follows and likes sets remain, so its follows
                // still count in fans() and its likes in praises().
                return users.remove(uid) == null ? ret(404, "no such user") : ret(200, "");
            case "dev":
                return map("retCode", 200, "vip", 0);
            case "bind":
                return ret(403, "no VIP to bind");
            case "exchange": {
                // a redeem code of the data file, taken once: it gives the user its days of VIP
                Map<String, Object> u = users.get(uid);
                Map<String, Object> c = null;
                // Codes are compared as text, so 123 and "123" are equal. If several entries share
                // a code, the last one wins.
                for (Map<String, Object> e : (List<Map<String, Object>>) data.getOrDefault("exchange", new ArrayList<>())) {
                    if (String.valueOf(e.get("code")).equals(String.valueOf(d.get("code")))) {
                        c = e;
                    }
                }
                // An unknown user or code gives 404 before the used test, so such a request does
                // not take up the code.
                if (u == null || c == null) {
                    return ret(404, "no such code");
                }
                // usedCodes is shared by all users: once anyone redeems a code, every later try
                // gets 201.
                if (!usedCodes.add(String.valueOf(c.get("code")))) {
                    return ret(201, "used");
                }
                // Now plus vipdays days, formatted in the JVM's time zone. 30 days adds
                // 2,592,000,000 ms; the L suffix keeps the product in long.
                String viptime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new java.util.Date(System.currentTimeMillis() + lng(c.get("vipdays")) * 86400000L));
                u.put("vip", 1);
                u.put("viptime", viptime);
                return map("retCode", 200, "type", c.get("type"), "name", c.get("name"), "viptime", viptime);
            }
            case "uvideoshare":
                return find(items, lng(d.get("id"))) == null ? ret(404, "no such work") : ret(200, "");
            case "upload":
            case "upvideo": {
                // The work's file went to the storage service under the key "bos"; here the new
                // work plays from a file made like the others. Tag "1" is a song, "2" a story.
                if (!users.containsKey(uid)) {
                    return ret(404, "no such user");
                }
                long id = nextId++;
                // upvideo makes a video. upload makes a song for tag 1, and a story for any other
                // tag.
                boolean video = "upvideo".equals(act);
                int seconds = Math.max(1, (int) lng(d.get("duration")));
                // albumid reads 0 when missing. cover is kept, and itemBean then uses it as pic
                // instead of a generated picture.
                items.add(map("id", id, "album", lng(d.get("albumid")), "uid", uid,
                        "kind", video ? "video" : "1".equals(String.valueOf(d.get("tag"))) ? "song" : "story",
                        "name", d.get("name"), "duration", seconds, "playcnt", 0,
                        "ctime", System.currentTimeMillis() / 1000, "bos", d.get("bos"), "cover", d.get("cover")));
                // The file is made here, before itemBean can read its size.
                files.put(video ? "video/" + id + ".avi" : "audio/" + id + ".wav", video ? avi(id, seconds) : wav(id, seconds));
                return map("retCode", 200, "id", id);
            }
            default:
                return null;
        }
    }

    /** Phone sign-up or sign-in: a verify code sent before, or a phone token from the sign-in service. */
    private Object register(Map<String, Object> d) {
        // phone comes from "phone", else from "phoneToken". It becomes the text "null" if data has
        // neither.
        String phone = d.containsKey("phone") ? String.valueOf(d.get("phone")) : String.valueOf(d.get("phoneToken"));
        // With vcode, the code must equal the one last sent to that phone. Without it, any
        // non-empty verifyId is accepted.
        boolean ok = d.containsKey("vcode") ? String.valueOf(d.get("vcode")).equals(codes.get(phone))
                : d.get("verifyId") != null && !String.valueOf(d.get("verifyId")).isEmpty();
        // An openId without a phone replaces both the phone key and the check: the account is
        // keyed "open:<openId>".
        if (d.containsKey("openId") && !d.containsKey("phone")) {
            // a platform sign-in (regUser): the account of this openId, made on first use
            phone = "open:" + d.get("openId");
            ok = true;
        }
        if (!ok) {
            return ret(401, "wrong verify code");
        }
        // The code is removed once used, so a second sign-in needs a new verifycode.
        codes.remove(phone);
        // An existing user with this phone is signed in. Only when there is none is a user made.
        for (Map<String, Object> u : users.values()) {
            if (phone.equals(u.get("phone"))) {
                return withUser(u);
            }
        }
        long uid = nextId++;
        // With no name sent, the name is the fixed prefix plus the last four characters of phone:
        // "5551234567" gives the prefix followed by "4567".
        String name = d.get("name") != null ? String.valueOf(d.get("name")) : "用户" + phone.substring(Math.max(0, phone.length() - 4));
        Map<String, Object> u = map("uid", uid, "name", name, "phone", phone, "gender", 0, "bbgender", 0, "intro", "",
                "platform", d.get("platform"));   // the platform it signed up by ("phone", "qq", ...)
        users.put(uid, u);
        // Given an empty follow set at once, as the constructor does for data users.
        follows.put(uid, new LinkedHashSet<>());
        return withUser(u);
    }

    /** A user's full info (getinfo, follow and fan lists), whose name the app reads as Base64. */
    private Map<String, Object> fullInfo(Map<String, Object> u) {
        Map<String, Object> m = userJson(u);
        // Only this copy's name is encoded: "Ann" becomes "QW5u". userJson's own uname field keeps
        // the plain text.
        m.put("name", Base64.getEncoder().encodeToString(String.valueOf(u.get("name")).getBytes(StandardCharsets.UTF_8)));
        return m;
    }

    private Map<String, Object> withUser(Map<String, Object> u) {
        // The answer of login, sign-up and upinfo: retCode 200 and the user under "user".
        return map("retCode", 200, "user", userJson(u));
    }

    // ---- answer items ----

    private Map<String, Object> userJson(Map<String, Object> u) {
        // The counts are computed on each call from follows, likes and items, so they reflect
        // every change made so far.
        long uid = lng(u.get("uid"));
        List<String> f = new ArrayList<>();
        for (long o : follows.getOrDefault(uid, new HashSet<>())) {
            f.add(String.valueOf(o));
        }
        List<String> liked = new ArrayList<>();
        for (long o : likes.getOrDefault(uid, new HashSet<>())) {
            liked.add(String.valueOf(o));
        }
        // A user without an icon gets a generated picture address, which media makes on first
        // request.
        String icon = u.get("icon") != null ? String.valueOf(u.get("icon")) : base + "/res/pic/u" + uid + ".png";
        // follows and likes are sent as comma-separated id text. works counts songs, stories and
        // videos together. openId and unionId are built from uid.
        Map<String, Object> m = map("uid", uid, "name", u.get("name"), "icon", icon, "uname", u.get("name"),
                "uavatar", icon, "gender", u.get("gender"), "bbgender", u.get("bbgender"), "intro", u.get("intro"),
                "vip", u.getOrDefault("vip", 0), "follows", f.size(), "fans", fans(uid), "works", works(uid, false).size() + works(uid, true).size(),
                "followlist", String.join(",", f), "likes", map("pre", 0, "vids", String.join(",", liked)),
                "openId", "o" + uid, "unionId", "u" + uid);
        // Optional fields are added only when they are set.
        for (String k : new String[]{"bgimg", "bbirth", "viptime", "platform"}) {
            if (u.get(k) != null) {
                m.put(k, u.get(k));
            }
        }
        return m;
    }

    private Map<String, Object> catBean(Map<String, Object> c) {
        // tracks counts the albums anywhere under the category. With category 1 holding category
        // 2, an album with pid 2 counts for both 1 and 2.
        long id = lng(c.get("id"));
        int count = 0;
        Set<Long> under = subtree(id);
        for (Map<String, Object> a : albums) {
            count += under.contains(lng(a.get("pid"))) ? 1 : 0;
        }
        return map("id", id, "name", c.get("name"), "pid", c.get("pid"), "method", c.get("method"),
                "viewstyle", c.getOrDefault("viewstyle", 1), "pic", base + "/res/pic/c" + id + ".png", "tracks", count);
    }

    private Map<String, Object> albumBean(Map<String, Object> a) {
        // tracks and playcnt come from a scan of the items whose album field is this id.
        long id = lng(a.get("id"));
        int count = 0;
        long plays = 0;
        for (Map<String, Object> it : items) {
            count += lng(it.get("album")) == id ? 1 : 0;
            plays += lng(it.get("album")) == id ? lng(it.get("playcnt")) : 0;
        }
        // Video albums get method 15 and all others method 1, matching search's groups.
        Map<String, Object> m = map("id", id, "name", a.get("name"), "pid", a.get("pid"),
                "method", "video".equals(a.get("kind")) ? 15 : 1, "artist", a.getOrDefault("artist", ""),
                "desc", a.getOrDefault("desc", ""), "pic", base + "/res/pic/a" + id + ".png", "tracks", count,
                "playcnt", plays);
        // Only a user's album carries uid.
        if (lng(a.get("uid")) > 0) {
            m.put("uid", a.get("uid"));
        }
        if (lng(a.get("catid")) > 0) {
            // An album of a collection keeps its catid.
            m.put("catid", a.get("catid"));   // an album of a collection: its tap opens the collection page
        }
        return m;
    }

    private Map<String, Object> itemBean(Map<String, Object> it) {
        long id = lng(it.get("id"));
        boolean video = "video".equals(it.get("kind"));
        String file = video ? "video/" + id + ".avi" : "audio/" + id + ".wav";
        // The album is looked up by the item's album id. With no such album, the album name is "".
        Map<String, Object> album = find(albums, lng(it.get("album")));
        // Video items get method 16, others 4. ismusic is 1 only for songs. The filesize lookup
        // needs the file that the constructor or upload made.
        Map<String, Object> m = map("id", id, "name", it.get("name"), "artist", it.getOrDefault("artist", ""),
                "album", album == null ? "" : album.get("name"), "albumid", it.get("album"), "pid", it.get("album"),
                "method", video ? 16 : 4, "ismusic", "song".equals(it.get("kind")) ? 1 : 0,
                "duration", it.get("duration"), "playcnt", it.get("playcnt"), "ctime", it.get("ctime"),
                "praise", praises(id), "url", base + "/res/" + file, "filesize", files.get(file).length,
                "pic", it.get("cover") != null ? it.get("cover") : base + "/res/pic/i" + id + ".png");
        if (video) {
            // Two play entries for the same file, with vq 2 and vq 1.
            m.put("plist", List.of(map("vc", 1, "vq", 2, "url", base + "/res/" + file),
                    map("vc", 1, "vq", 1, "url", base + "/res/" + file)));
            m.put("ytid", it.getOrDefault("ytid", ""));
        }
        if (it.get("lyric") != null) {
            m.put("cdnlrcx", base + "/res/lrc/" + id + ".lrc");
        }
        Map<String, Object> owner = users.get(lng(it.get("uid")));
        // An owned work shows its owner's name as artist, along with the owner's avatar address.
        if (owner != null) {
            m.put("uid", owner.get("uid"));
            m.put("uname", owner.get("name"));
            m.put("uavatar", base + "/res/pic/u" + owner.get("uid") + ".png");
            m.put("artist", owner.get("name"));
        }
        return m;
    }

    /** A picture book as PictureHomeAdapter shows it; method 19 opens its pages (getpicturestory). */
    private Map<String, Object> bookBean(Map<String, Object> b) {
        long id = lng(b.get("id"));
        // method 19 marks a book. tracks is the number of pages. album and artist both hold the
        // book's artist.
        return map("id", id, "name", b.get("name"), "pid", b.get("pid"), "method", 19,
                "album", b.getOrDefault("artist", ""), "artist", b.getOrDefault("artist", ""),
                "pic", base + "/res/pic/b" + id + ".png", "tracks", ((List<Object>) b.get("pages")).size(),
                "playcnt", b.getOrDefault("playcnt", 0));
    }

    /** Page n (from 1) of a book: its text as name, its picture and its read-aloud audio. */
    private Map<String, Object> pageBean(Map<String, Object> b, int n) {
        long id = pageId(b, n);
        // n counts from 1, so page n is element n-1 of pages. Its name is the page's text.
        return map("id", id, "name", ((List<Object>) b.get("pages")).get(n - 1), "pid", b.get("id"),
                "pic", base + "/res/pic/p" + id + ".png", "url", base + "/res/audio/" + id + ".wav",
                "duration", 1, "filesize", files.get("audio/" + id + ".wav").length);
    }

    private static long pageId(Map<String, Object> b, int n) {
        // Book 7, page 3 gives 703. Ids stay apart only while every book has fewer than 100 pages:
        // book 7, page 101 would give 801, the id of book 8, page 1.
        return lng(b.get("id")) * 100 + n;
    }

    /** A game of the study list as GameListAdapterN shows it and the game loading screen fetches it. */
    private Map<String, Object> gameBean(Map<String, Object> g) {
        long id = lng(g.get("id"));
        // method 27 marks a game. url and filesize point at the zip made for its id.
        return map("id", id, "name", g.get("name"), "pid", g.get("pid"), "method", 27,
                "desc", g.getOrDefault("desc", ""), "ver", g.getOrDefault("ver", 1), "gtype", 0,
                "playcnt", g.getOrDefault("playcnt", 0), "pic", base + "/res/pic/g" + id + ".png",
                "url", base + "/res/game/" + id + ".zip", "filesize", files.get("game/" + id + ".zip").length);
    }

    /** A karaoke accompaniment as BanZouParser reads it: its own tone, and the original song's audio and lyric. */
    private Map<String, Object> banzou(Map<String, Object> k) {
        long mid = lng(k.get("mid"));
        long song = lng(k.get("song"));
        // haslrc follows whether the original song has a lyric file; the accompaniment itself
        // never does.
        boolean lyric = files.containsKey("lrc/" + song + ".lrc");
        // mid is sent as text. size is that of the accompaniment's own tone.
        return map("mid", String.valueOf(mid), "name", k.get("name"), "singer", k.getOrDefault("singer", ""),
                "path", base + "/res/audio/" + mid + ".wav", "songpath", base + "/res/audio/" + song + ".wav",
                "lrcpath", lyric ? base + "/res/lrc/" + song + ".lrc" : "", "haslrc", lyric ? 1 : 0,
                "size", files.get("audio/" + mid + ".wav").length);
    }

    private List<Object> beans(List<Map<String, Object>> l) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> it : l) {
            out.add(itemBean(it));
        }
        return out;
    }

    /**
     * Direct children only, in cats order, each as a new catBean map.
     */
    private List<Object> children(long pid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cats) {
            if (lng(c.get("pid")) == pid) {
                out.add(catBean(c));
            }
        }
        return out;
    }

    private Set<Long> subtree(long id) {
        // The id itself plus every category below it, to any depth.
        Set<Long> out = new LinkedHashSet<>();
        out.add(id);
        for (Map<String, Object> c : cats) {
            // A category listed as its own parent is skipped, which stops that one case from
            // recursing without end.
            if (lng(c.get("pid")) == id && lng(c.get("id")) != id) {
                out.addAll(subtree(lng(c.get("id"))));
            }
        }
        return out;
    }

    private List<Map<String, Object>> subtreeItems(long id) {
        Set<Long> under = subtree(id);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> it : items) {
            Map<String, Object> a = find(albums, lng(it.get("album")));
            // An item belongs if its album is the id itself, or if its album's pid lies in the
            // subtree. An album id therefore gives that album's items.
            if (lng(it.get("album")) == id || (a != null && under.contains(lng(a.get("pid"))))) {
                out.add(it);
            }
        }
        return out;
    }

    /** Items of a kind ("song", "story", "audio" = not video, "video", null = all), most played first. */
    private List<Object> top(String kind) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> it : items) {
            boolean video = "video".equals(it.get("kind"));
            // "audio" takes every kind but video, null takes everything, and any other value must
            // equal the kind exactly.
            if (kind == null || kind.equals(it.get("kind")) || ("audio".equals(kind) && !video)) {
                l.add(it);
            }
        }
        // Most played first. Ties keep data order because the sort is stable.
        l.sort(Comparator.comparingLong(m -> -lng(m.get("playcnt"))));
        return beans(l);
    }

    private List<Map<String, Object>> works(long uid, boolean videos) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> it : items) {
            // An owner uid of 0 has no works, so items without an owner are never counted.
            if (uid > 0 && lng(it.get("uid")) == uid && videos == "video".equals(it.get("kind"))) {
                out.add(it);
            }
        }
        return out;
    }

    private List<Object> userAlbums(long uid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : albums) {
            // As in works, uid 0 owns no albums.
            if (uid > 0 && lng(a.get("uid")) == uid) {
                out.add(albumBean(a));
            }
        }
        return out;
    }

    private int fans(long uid) {
        int n = 0;
        // Counts the follow sets that contain uid, including the sets of removed users.
        for (Set<Long> f : follows.values()) {
            n += f.contains(uid) ? 1 : 0;
        }
        return n;
    }

    private int praises(long id) {
        int n = 0;
        // Counts the like sets that contain the item id.
        for (Set<Long> l : likes.values()) {
            n += l.contains(id) ? 1 : 0;
        }
        return n;
    }

    private static boolean matches(Map<String, Object> m, String keyword) {
        // A case-insensitive substring test on name. An empty keyword matches nothing.
        return !keyword.isEmpty() && String.valueOf(m.get("name")).toLowerCase().contains(keyword.toLowerCase());
    }

    // ---- pages: pg counts from 0, curpage from 1 ----

    private static List<Object> slice(List<Object> l, int pg, int ps) {
        // With 65 items and ps 30: pg 2 gives items 60 to 64, and pg 5 starts at 65 and gives an
        // empty list. A negative pg reads as 0.
        int from = Math.min(l.size(), Math.max(0, pg) * ps);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + ps)));
    }

    private static int more(List<Object> l, int pg, int ps) {
        // There is more when the next page would start inside the list: pg 1 gives 60 < 65, so 1;
        // pg 2 gives 90, so 0.
        return (Math.max(0, pg) + 1) * ps < l.size() ? 1 : 0;
    }

    /** {"hasmore","curpage","data":[..],"list":[..]}: the page object of JsonArrayParser and ListPageParser. */
    private static Map<String, Object> page(List<Object> l, int pg, int ps) {
        List<Object> s = slice(l, pg, ps);
        // The same page list is sent under both data and list.
        return map("hasmore", more(l, pg, ps), "curpage", pg + 1, "data", s, "list", s);
    }

    /** [{"hasmore","curpage","start"}, item, ...]: the page array of ListParser; start is its first item's offset. */
    private static List<Object> v1(List<Object> l, int pg, int ps) {
        List<Object> out = new ArrayList<>();
        // start is pg × ps, such as 60 for pg 2 with ps 30. Unlike slice, it does not clamp a
        // negative pg.
        out.add(map("hasmore", more(l, pg, ps), "curpage", pg + 1, "start", pg * ps));
        out.addAll(slice(l, pg, ps));
        return out;
    }

    /** {"hasmore","curpage", key:[..]}: the page of PagedListParser. */
    private static Map<String, Object> flat(String key, List<Object> l, int pg, int ps) {
        // key names the list field, such as "list" or "data".
        return map("hasmore", more(l, pg, ps), "curpage", pg + 1, key, slice(l, pg, ps));
    }

    // ---- media made at start ----

    private void media(Exchange ex, String name) throws IOException {
        byte[] body = files.get(name);
        if (body == null && name.startsWith("pic/") && name.endsWith(".png")) {
            body = png(name);
            files.put(name, body);
        }
        if (body == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // The content type comes from the extension alone. Anything unknown, such as a .lrc, is
        // served as UTF-8 text.
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".avi") ? "video/x-msvideo"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "text/plain; charset=utf-8";
        String range = ex.headers.get("range");
        if (range != null && range.startsWith("bytes=")) {
            // "bytes=100-" runs to the last byte. "bytes=0-99" gives 0 to 99, with the end clamped
            // to the last byte. A suffix range such as "-500" fails to parse and becomes 500.
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0].trim());
            int to = r.length > 1 && !r[1].trim().isEmpty() ? Math.min(body.length - 1, Integer.parseInt(r[1].trim())) : body.length - 1;
            // A start past the end, such as from 20000 in a 16044-byte file, gives 416.
            if (from > to) {
                send(ex, 416, type, new byte[0]);
                return;
            }
            // Such as "bytes 0-99/16044" for the first 100 bytes of a one-second tone.
            ex.out.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(body, from, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, body);
    }

    /** A mono 16-bit 8 kHz tone, its pitch taken from the id. */
    private static byte[] wav(long id, int seconds) {
        // One second is 8000 samples, 16000 data bytes, 16044 bytes with the 44-byte header.
        int rate = 8000;
        int n = rate * Math.max(1, seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // A RIFF size of 36 plus the data, PCM (1), mono, 8000 Hz, 16000 bytes a second, blocks of
        // 2 bytes, 16 bits.
        b.put(ascii("RIFF")).putInt(36 + n * 2).put(ascii("WAVE")).put(ascii("fmt ")).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put(ascii("data")).putInt(n * 2);
        // Twelve pitches 30 Hz apart from 262 Hz: id 14 gives 262 + 2 × 30 = 322 Hz. The amplitude
        // is 6000 of 32767.
        double hz = 262 + (id % 12) * 30;
        for (int i = 0; i < n; i++) {
            b.putShort((short) (6000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }

    /** An uncompressed AVI, 32x24 pixels at one frame a second, each frame one colour. */
    private static byte[] avi(long id, int seconds) {
        // Each frame is 32 × 24 × 3 = 2304 bytes of 24-bit pixels.
        int w = 32, h = 24, frames = Math.max(1, seconds), size = w * h * 3;
        // The main header gives 1,000,000 µs a frame (one frame a second), flag 0x10 for an index
        // at the end, the frame count, one stream, and the frame size.
        ByteBuffer avih = le(56).putInt(1000000).putInt(size).putInt(0).putInt(0x10).putInt(frames).putInt(0)
                .putInt(1).putInt(size).putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
        // Stream header: video (vids), uncompressed DIB, scale 1 and rate 1 for 1 fps, length in
        // frames.
        ByteBuffer strh = le(56).put(ascii("vids")).put(ascii("DIB ")).putInt(0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(1).putInt(1).putInt(0).putInt(frames).putInt(size).putInt(-1).putInt(size)
                .putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
        // A 40-byte bitmap header: 24 bits per pixel, compression 0 (none), image size.
        ByteBuffer strf = le(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(size).putInt(0).putInt(0).putInt(0).putInt(0);
        byte[] hdrl = list("hdrl", chunk("avih", avih.array()), list("strl", chunk("strh", strh.array()), chunk("strf", strf.array())));
        byte[][] chunks = new byte[frames][];
        ByteBuffer idx = le(16 * frames);
        for (int f = 0; f < frames; f++) {
            // The hue steps through twelve colours by frame: id 5 starts at (35 % 12)/12 = 11/12.
            Color c = Color.getHSBColor(((id * 7 + f) % 12) / 12f, 0.6f, 0.9f);
            byte[] px = new byte[size];
            for (int i = 0; i < size; i += 3) {
                // Bytes go blue, green, red, the order a 24-bit DIB stores.
                px[i] = (byte) c.getBlue();
                px[i + 1] = (byte) c.getGreen();
                px[i + 2] = (byte) c.getRed();
            }
            chunks[f] = chunk("00db", px);
            // Index entry: chunk id, keyframe flag 0x10, offset from the "movi" type, and size. A
            // chunk is 8 + 2304 = 2312 bytes, so frame 0 sits at 4 and frame 1 at 2316.
            idx.put(ascii("00db")).putInt(0x10).putInt(4 + f * chunks[f].length).putInt(size);
        }
        return chunk("RIFF", concatBytes(ascii("AVI "), hdrl, list("movi", chunks), chunk("idx1", idx.array())));
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        // The low 8 bits of the name's hash pick the hue, so one name always gets one colour.
        int rgb = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f).getRGB();
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A game bundle: a zip holding the page the game engine opens, index.html. */
    private static byte[] gameZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A single entry, index.html. Every game zip built here is identical.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            zip.write("<html><body>game</body></html>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** The item's lyric lines one second apart, as LRC text; Base64, as the app's StringParser decodes it. */
    private static byte[] lrc(Map<String, Object> it) {
        // ti and ar tags from the item's name and artist.
        StringBuilder b = new StringBuilder("[ti:" + it.get("name") + "]\n[ar:" + it.getOrDefault("artist", "") + "]\n");
        int i = 0;
        for (Object line : (List<Object>) it.get("lyric")) {
            // Line i is timed at i seconds: the third line is "[00:02.00]".
            b.append(String.format("[00:%02d.00]%s\n", i++, line));
        }
        // The whole LRC text is Base64-encoded, not each line.
        return Base64.getEncoder().encode(b.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] chunk(String id, byte[] body) {
        // id, little-endian size, body, and a zero pad byte when the body is odd. The size
        // excludes the pad, so a 5-byte body gives 14 bytes.
        return le(8 + body.length + (body.length & 1)).put(ascii(id)).putInt(body.length).put(body).array();
    }

    private static byte[] list(String type, byte[]... parts) {
        // A LIST chunk whose body is the type's four letters followed by the parts.
        byte[][] all = new byte[parts.length + 1][];
        all[0] = ascii(type);
        System.arraycopy(parts, 0, all, 1, parts.length);
        return chunk("LIST", concatBytes(all));
    }

    private static byte[] concatBytes(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /**
     * A new list, so callers may change it without touching albums or items.
     */
    private static List<Map<String, Object>> concat(List<Map<String, Object>> a, List<Map<String, Object>> b) {
        List<Map<String, Object>> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, long id) {
        // A linear scan; the first match by id wins. lng makes 7 and "7" equal.
        for (Map<String, Object> m : l) {
            if (lng(m.get("id")) == id) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        // Key-value pairs in order, with each key cast to String. Insertion order is kept, so
        // answers list their fields as written.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ret(int code, String msg) {
        return map("retCode", code, "msg", msg);
    }

    private static long lng(Object o) {
        // A Double such as 12.5 becomes 12. The string "12.5", like null or any other non-integer
        // text, becomes 0.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intOf(Object o) {
        // Narrowed by a cast, so values beyond the int range wrap.
        return (int) lng(o);
    }

    private static byte[] md5(byte[] b) throws Exception {
        return MessageDigest.getInstance("MD5").digest(b);
    }

    /** The "data" of a POST: AES/CBC of AesCipher's default key, Base64 with line breaks. */
    private static String decrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(AES_KEY.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(md5(AES_IV.getBytes(StandardCharsets.UTF_8))));
        // The MIME decoder skips the line breaks in the Base64 text. A wrong key or broken padding
        // throws, and serve answers 500.
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Query or form text to a map; %XX and raw bytes are read as UTF-8. */
    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        // A null or empty text gives an empty map.
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            // A field without '=' gets "": "a=1&b" gives {a=1, b=}. A repeated key keeps its last
            // value.
            m.put(unescape(i < 0 ? kv : kv.substring(0, i)), unescape(i < 0 ? "" : kv.substring(i + 1)));
        }
        return m;
    }

    private static String unescape(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '+' becomes a space, and %XX becomes that byte, so "%C3%A9" gives "é". A '%' without
            // two hex digits after it stays as written.
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    private static void send(Exchange ex, int code, String type, byte[] body) throws IOException {
        // The reason text depends only on the range: below 300 is "OK" (so also 206), below 400
        // "Found", and everything else "Error".
        StringBuilder h = new StringBuilder("HTTP/1.1 " + code + (code < 300 ? " OK" : code < 400 ? " Found" : " Error") + "\r\n");
        ex.out.put("Content-Type", type);
        ex.out.put("Content-Length", String.valueOf(body.length));
        ex.out.put("Connection", "close");
        for (Map.Entry<String, String> e : ex.out.entrySet()) {
            h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        ex.os.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        // HEAD gets the headers, with the full Content-Length, but no body.
        if (!"HEAD".equals(ex.method)) {
            ex.os.write(body);
        }
        ex.os.flush();
    }
}
