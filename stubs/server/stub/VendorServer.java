/*
 * Stand-in for the vendor servers (not the real service): one small HTTP server on 127.0.0.1 that
 * answers the calls of ServerApi and of the api/ and sdk/api/ Kotlin clients - app version, am_auth
 * ticket, signature list and download, cloud scan, report upload, URL safety and web categories,
 * contact backup, FET/OIDC sign-in, FET session and the bad-link page. Licence calls always refuse.
 * Plain JDK only (com.sun.net.httpserver); all state lives in memory and dies with the server.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request goes through handle, which uses read to fold the query string, multipart fields,
 * JSON or form body into one param map, then passes it to route and turns parse or cast failures
 * into a 400 and any other exception into a 500 JSON error. route picks a handler by the last
 * segment of q, else by the path ending. A ticket from am_auth must come before any signature or
 * backup call, and a sid from sessionGet before sessionSet. tokeninfo only knows id_tokens that
 * token issued, and all of this state sits in concurrent maps shared by the four pool threads.
 */
public final class VendorServer {

    private static final String APK_VERSION = "4.5.1";  // newest published app version (digits only, StartupTask parses it)
    private static final List<Integer> MALICIOUS = List.of(10, 11, 20, 30, 40, 60, 70, 71, 72, 90); // as LCVpnService groups them

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, String[]> malware = new ConcurrentHashMap<>();   // sha1 -> {threat type, short name, cloud vname}
    private final Map<String, Integer> sites = new ConcurrentHashMap<>();      // domain -> category id
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> tickets = new ConcurrentHashMap<>();     // am_auth ticket -> device id
    private final Map<String, byte[]> backups = new ConcurrentHashMap<>();     // device id/cat -> uploaded bytes
    private final Map<String, String> sessions = new ConcurrentHashMap<>();    // FET sid -> bound uid ("" until set)
    private final Map<String, Map<String, Object>> idTokens = new ConcurrentHashMap<>(); // id_token -> claims
    private final SecureRandom rnd = new SecureRandom();
    private volatile int sigVersion = 1;
    private volatile long sigDate = System.currentTimeMillis();

    private VendorServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "vendor-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // A couple of sites so the URL checks have something to find; no hashes are seeded.
        addSite("malware.test", 10);     // malicious
        addSite("casino.test", 11000);   // gambling (falls in the app's 10000-19000 adult range)
        addSite("news.test", 31000);     // news, in no blocking group
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static VendorServer start() {
        try {
            VendorServer s = new VendorServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start vendor stub", e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /**
     * Adds a hash to the malware list. A plain name becomes "Virus.AndroidOS.name.a"; a full
     * four-part name like "Trojan.AndroidOS.Fake.a" is kept as it is.
     */
    public void addMalwareSha1(String sha1, String virusName) {
        String[] p = virusName.split("\\.");
        String[] e = p.length == 4 ? new String[]{p[0], p[2], virusName}
                : new String[]{"Virus", virusName.replace('.', '_'), "Virus.AndroidOS." + virusName.replace('.', '_') + ".a"};
        malware.put(sha1.toLowerCase(), e);
    }

    public void addSite(String domain, int categoryId) { sites.put(domain.toLowerCase(), categoryId); }

    /** The version the list call offers; the app compares it as a 10-digit string. */
    public void setSignatureVersion(int v) { sigVersion = v; sigDate = System.currentTimeMillis(); }

    public List<String> reports() { synchronized (reports) { return new ArrayList<>(reports); } }

    // ---- plumbing ----

    private static final class Req {
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        Object json;
        String body = "";
        byte[] file;
    }

    private record Res(int code, String type, byte[] body) {}

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = route(read(ex));
        } catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
            res = json(400, err("E_BAD_REQUEST", String.valueOf(e)));   // body we could not read
        } catch (Exception e) {
            res = json(500, err("E_SERVER", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        // Length -1 means no body; a real length lets the Kotlin download see contentLength() > 0.
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (ct.startsWith("multipart/")) {
            multipart(raw, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim(), r);
            return r;
        }
        r.body = new String(raw, StandardCharsets.UTF_8).trim();
        if (r.body.startsWith("{") || r.body.startsWith("[")) {
            r.json = new JsonIn(r.body).value();
            // Top-level scalars count as params too, so JSON and form callers route the same way.
            if (r.json instanceof Map<?, ?> m) m.forEach((k, v) -> {
                if (!(v instanceof Map) && !(v instanceof List) && v != null) r.params.putIfAbsent((String) k, String.valueOf(v));
            });
        } else if (r.body.contains("=")) {
            form(r.body, r.params);   // query params (q, op) win over body fields of the same name
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            if (!k.isEmpty()) into.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // Fields become params; the part with a filename becomes the uploaded file.
    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;   // closing delimiter
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(b, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));   // drop CRLF before delimiter
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (fileName != null) r.file = content;
            else if (name != null) r.params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routing: q/op for mservice and fetnet calls, path tail for REST calls ----

    private Res route(Req r) {
        String q = r.params.getOrDefault("q", ""), op = r.params.getOrDefault("op", "");
        String svc = q.substring(q.lastIndexOf('/') + 1);   // "mobile_service/1.6/apk" -> "apk"
        String p = r.path;
        if (!q.isEmpty()) {
            switch (svc) {
                case "apk": return ok(map("current_version", APK_VERSION));
                case "am_auth": return amAuth(r);
                case "device": case "license": return noLicence(r);        // op=get_expired_date
                case "actk": return json(403, err("E_ACTK", "activation key not accepted"));
                case "am_sig_file": return signature(r);
                case "storage": return "file_upload".equals(op) ? backupUpload(r) : backupDownload(r);
                case "sess": return "set".equals(op) ? sessionSet(r) : sessionGet();
                case "npp": return noLicence(r);                               // op=auth comes in the body
                default: break;
            }
        }
        if (p.contains("badlink")) return badLink(r);
        if (p.endsWith("/tokeninfo")) return tokenInfo(r);
        if (p.endsWith("/token")) return token(r);
        if (p.endsWith("/report")) return report(r);
        if (p.endsWith("/query")) return urlSafety(r);
        if (p.endsWith("/queries")) return queries(r);
        if (p.contains("sig")) return signature(r);   // Kotlin signature list/download if it uses its own path
        return json(404, err("E_NOT_FOUND", "no such call: " + p + (q.isEmpty() ? "" : "?q=" + q)));
    }

    private Res amAuth(Req r) {
        String dev = first(r, "ssn", "uid", "udid");
        if (dev.isEmpty()) return json(400, err("E_AUTH", "device id missing"));
        String ticket = hex(16);
        tickets.put(ticket, dev);
        String self = baseUrl().substring(0, baseUrl().length() - 1);
        return ok(map("authres2", map("ticket", ticket,
                "ds", List.of(map("dls_server_ip", self)),
                "cs", List.of(map("cloud_server_ip", self)),
                "ufn", List.of(map("ufn_node_ip", "127.0.0.1", "ufn_node_port", String.valueOf(http.getAddress().getPort()))))));
    }

    private boolean badTicket(Req r) { return tickets.get(r.params.getOrDefault("ticket", "")) == null; }

    // The licence server of this stand-in grants nothing: every licence call is refused.
    private Res noLicence(Req r) {
        return json(403, err("E_LICENSE", "no licence for " + first(r, "ssn", "uid", "devid")));
    }

    private Res signature(Req r) {
        if (badTicket(r)) return json(401, err("E_TICKET", "invalid ticket"));
        String ver = String.format("%010d", sigVersion);
        boolean download = "dlreq".equals(r.params.get("msg")) || r.params.containsKey("file_ver");
        if (!download) {
            return ok(map("verres", map("sig", List.of(map("module_type", "1", "release_type", "100", "file_ver", ver,
                    "sig_format", "tsv", "sig_category", "av", "file_type", "raw",
                    "file_date", new SimpleDateFormat("yyyyMMdd").format(new Date(sigDate)), "file_sn", String.valueOf(sigVersion))))));
        }
        String want = r.params.get("file_ver");
        if (want != null && !want.equals(ver)) return json(404, err("E_SIG", "no signature file " + want));
        // VERSION line, then SHA1 and DEX lines: a listed hash is flagged as the file's or its classes.dex SHA-1.
        StringBuilder sb = new StringBuilder("VERSION\t").append(ver).append('\n');
        new TreeMap<>(malware).forEach((h, e) -> {
            sb.append("SHA1\t").append(h).append('\t').append(e[0]).append('\t').append(e[1]).append('\n');
            sb.append("DEX\t").append(h).append('\t').append(e[0]).append('\t').append(e[1]).append('\n');
        });
        return new Res(200, "application/octet-stream", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // CAS, WCF and CWG all end in ".../queries"; their prefixes vary, so tell them apart by body.
    private Res queries(Req r) {
        Map<?, ?> body = r.json instanceof Map<?, ?> m ? m : Map.of();
        List<Object> out = new ArrayList<>();
        if (body.get("queries") instanceof List<?> qs) {                     // WCF: {fb, queries:[{id,url}]}
            for (Object o : qs) {
                int cat = category(str((Map<?, ?>) o, "url"));
                out.add(map("id", num((Map<?, ?>) o, "id"), "cat", cat > 0 ? List.of(cat) : List.of(), "conf", cat > 0 ? 100 : 0, "ttl", 3600));
            }
            return ok(map("data", out));
        }
        List<?> items = body.get("data") instanceof List<?> l ? l : List.of();
        for (Object o : items) {
            Map<?, ?> it = (Map<?, ?>) o;
            if (it.containsKey("url") && !it.containsKey("sha1")) {              // CWG: {data:[{id,url}]}
                int cat = category(str(it, "url"));
                out.add(map("id", num(it, "id"), "cat", cat, "sev", MALICIOUS.contains(cat) ? 3 : cat > 0 ? 1 : 0, "host_type", 0, "ttl", 3600));
            } else {                                                            // CAS: {data:[{id,sha1,dexsha1,...}]}
                String[] hit = malware.get(str(it, "sha1").toLowerCase());
                if (hit == null) hit = malware.get(str(it, "dexsha1").toLowerCase());
                out.add(hit != null ? map("id", num(it, "id"), "vname", hit[2], "sens", 1, "sev", 3)
                        : map("id", num(it, "id"), "vname", "", "sens", 5, "sev", 0));
            }
        }
        return ok(map("data", out));
    }

    private Res report(Req r) {
        if (r.body.isEmpty()) return json(400, err("E_REPORT", "empty report"));
        reports.add(r.body);
        return ok(map("ret", 0, "id", reports.size()));
    }

    private Res urlSafety(Req r) {
        String url = r.params.getOrDefault("url", "");
        if (url.isEmpty()) return json(400, err("E_URL", "url missing"));
        int cat = category(url);
        return ok(map("data", map("url", url, "cat", cat > 0 ? List.of(cat) : List.of())));
    }

    // Longest listed suffix of the host wins: "a.b.malware.test" matches "malware.test".
    private int category(String url) {
        String h = url.toLowerCase().replaceFirst("^[a-z][a-z0-9+.-]*://", "");
        h = h.split("[/?#]", 2)[0];
        h = h.substring(h.lastIndexOf('@') + 1).replaceFirst(":\\d*$", "").replaceAll("\\.$", "");
        while (!h.isEmpty()) {
            Integer c = sites.get(h);
            if (c != null) return c;
            int dot = h.indexOf('.');
            if (dot < 0) break;
            h = h.substring(dot + 1);
        }
        return 0;
    }

    private Res backupUpload(Req r) {
        if (badTicket(r)) return json(401, err("E_TICKET", "invalid ticket"));
        if (r.file == null) return json(400, err("E_UPLOAD", "no file part"));
        backups.put(first(r, "uid", "ssn") + "/" + r.params.getOrDefault("cat", ""), r.file);
        return ok(map("ret", 0, "size", r.file.length));
    }

    private Res backupDownload(Req r) {
        if (badTicket(r)) return json(401, err("E_TICKET", "invalid ticket"));
        byte[] b = backups.get(first(r, "uid", "ssn") + "/" + r.params.getOrDefault("cat", ""));
        // ContactBackupDownloader reads a non-OK answer whose text is "No data" as "nothing backed up".
        return b == null ? new Res(404, "text/plain; charset=utf-8", "No data".getBytes(StandardCharsets.UTF_8))
                : new Res(200, "application/octet-stream", b);
    }

    private Res sessionGet() {
        String sid = hex(12);
        sessions.put(sid, "");
        return ok(map("sid", sid));
    }

    // "param" is Base64 of the app's encrypted session JSON; it binds only if it opens as JSON here.
    private Res sessionSet(Req r) {
        String sid = r.params.getOrDefault("_session_id", "");
        if (!sessions.containsKey(sid)) return json(401, err("E_SESSION", "unknown session"));
        try {
            String plain = new String(Base64.getMimeDecoder().decode(r.params.getOrDefault("param", "")), StandardCharsets.UTF_8);
            Object o = new JsonIn(plain.trim()).value();
            String uid = o instanceof Map<?, ?> m ? str(m, "uid") : "";
            if (!uid.isEmpty()) {
                sessions.put(sid, uid);
                return ok(map("uid", uid, "sid", sid));
            }
        } catch (RuntimeException ignored) {
            // falls through to the refusal
        }
        return json(400, err("E_PARAM", "session param unreadable"));
    }

    // OAuth/OIDC code exchange for both the FET and the OIDC clients: any non-empty code signs in.
    private Res token(Req r) {
        String code = r.params.getOrDefault("code", "");
        if (!"authorization_code".equals(r.params.get("grant_type")) || code.isEmpty())
            return json(400, map("error", "invalid_request"));
        long now = System.currentTimeMillis() / 1000;
        String access = hex(16);
        byte[] ah = sha("SHA-256", access.getBytes(StandardCharsets.US_ASCII));
        String sub = "user-" + HexFormat.of().formatHex(sha("SHA-1", code.getBytes(StandardCharsets.UTF_8))).substring(0, 8) + "@example.test";
        Map<String, Object> claims = map("iss", baseUrl(), "sub", sub, "aud", List.of(r.params.getOrDefault("client_id", "app")),
                "exp", now + 3600, "iat", now, "auth_time", now, "rat", now, "jti", hex(8), "sid", hex(8),
                "at_hash", Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(ah, 16)),
                "paid_type", "1", "sub_type", "1");
        String idToken = jwt(claims);
        idTokens.put(idToken, claims);
        return ok(map("access_token", access, "token_type", "Bearer", "expires_in", 3600, "scope", "openid", "id_token", idToken));
    }

    private Res tokenInfo(Req r) {
        Map<String, Object> claims = idTokens.get(r.params.getOrDefault("id_token", ""));
        return claims == null ? json(401, map("error", "invalid_token")) : ok(claims);
    }

    /*
     * Unsigned JWT ("alg":"none"). The writer escapes '>' '?' '~' and the payload is padded to a
     * multiple of 3 bytes, so the base64url text has no '-', '_' or '=' and also reads as plain
     * Base64 (ResponseParser.parseCredentialFET decodes it with Base64.DEFAULT).
     */
    private static String jwt(Map<String, Object> claims) {
        String payload = js(claims);
        while (payload.length() % 3 != 0) payload = payload.substring(0, payload.length() - 1) + " }";
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.US_ASCII)) + "."
                + enc.encodeToString(payload.getBytes(StandardCharsets.US_ASCII)) + ".";
    }

    private Res badLink(Req r) {
        String url = esc(r.params.getOrDefault("url", "")), cat = esc(r.params.getOrDefault("category", ""));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Link blocked</title></head><body>"
                + "<h1>This link is blocked</h1><p>The page you tried to open was blocked for your safety.</p>"
                + "<p>URL: <code>" + url + "</code></p><p>Category: " + cat + "</p></body></html>";
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- small helpers ----

    private static Res ok(Object o) { return json(200, o); }

    private static Res json(int code, Object o) {
        return new Res(code, "application/json; charset=utf-8", js(o).getBytes(StandardCharsets.UTF_8));
    }

    // Error shape ApiResult.getErrorDetail reads (ret.err[0].detail); any "err" also fails isOk().
    private static Map<String, Object> err(String code, String detail) {
        return map("ret", map("err", List.of(map("code", code, "detail", detail))));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String first(Req r, String... keys) {
        for (String k : keys) { String v = r.params.get(k); if (v != null && !v.isEmpty()) return v; }
        return "";
    }

    private static String str(Map<?, ?> m, String k) { Object v = m.get(k); return v == null ? "" : String.valueOf(v); }

    private static long num(Map<?, ?> m, String k) { return m.get(k) instanceof Number n ? n.longValue() : 0; }

    private String hex(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); return HexFormat.of().formatHex(b); }

    private static byte[] sha(String alg, byte[] in) {
        try { return MessageDigest.getInstance(alg).digest(in); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes Map / Collection / String / Number / Boolean / null as ASCII-only JSON. */
    private static String js(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder("{");
            m.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(js(String.valueOf(k))).append(':').append(js(v)));
            return sb.append('}').toString();
        }
        if (o instanceof Collection<?> c) {
            StringBuilder sb = new StringBuilder("[");
            for (Object v : c) sb.append(sb.length() > 1 ? "," : "").append(js(v));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0x7e || ch == '>' || ch == '?' || ch == '~') sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    /** Reads JSON into LinkedHashMap / ArrayList / String / Long / Double / Boolean / null. */
    private static final class JsonIn {
        private final String s;
        private int i;

        JsonIn(String s) { this.s = s; }

        Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end of JSON");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) return m;
                do { ws(); String k = (String) value(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch != '\\') { sb.append(ch); continue; }
                    ch = s.charAt(++i);
                    switch (ch) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                        default: sb.append(ch);
                    }
                }
                i++;
                return sb.toString();
            }
            int st = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(st, i);
            switch (w) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
                default: return w.matches("-?\\d{1,18}") ? (Object) Long.parseLong(w) : (Object) Double.parseDouble(w);
            }
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private boolean peek(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }

        private void expect(char c) { if (!peek(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i); }
    }
}
