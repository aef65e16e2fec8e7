/*
 * Routes each request by host plus path. The Forms and Drive-permission patterns come first, then
 * the fixed API routes, then short-link hosts, and last static files from the host's folder or its
 * alias. Everything recorded goes to files under StandIn.work(), which StandIn's public readers
 * turn back into maps. Signed-in routes accept only the stub's own token form.
 */
package standin;

// Stand-in for the web servers the app names by host: static files from stubs/server/www/<host>/, Google
// Forms posts (docs.google.com), sign-in userinfo, Drive upload / permissions / download, image search
// (ajax.googleapis.com), checkip.amazonaws.com, and the short-link services (see Links).

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Sites implements Web.Handler {

    /** Hosts served from another host's folder. */
    private static final Map<String, String> ALIASES = new HashMap<String, String>();

    static {
        for (String host : new String[]{"dl.postcards.example", "dl.effects-cdn.example", "dl.greetings.example", "dl.app-site.example"}) {
            ALIASES.put(host, "dl.greetingapp.example");
        }
        ALIASES.put("dl.greetings-app.example", "dl.cardsite.example");
    }

    private static final Pattern FORM = Pattern.compile("docs\\.google\\.com/forms/d/([A-Za-z0-9_-]+)/formResponse");
    private static final Pattern PERMISSIONS = Pattern.compile("www\\.googleapis\\.com/drive/v2/files/([^/]+)/permissions");
    private static final String PICTURES = "http://dl.greetingapp.example/files/pic/";
    private static final SecureRandom RANDOM = new SecureRandom();

    public Web.Response handle(Web.Request r) throws Exception {
        String route = r.host + r.path;
        boolean post = r.method.equals("POST");
        Matcher form = FORM.matcher(route);
        Matcher grant = PERMISSIONS.matcher(route);
        if (form.matches() || grant.matches()) {
            return !post ? notAllowed() : form.matches() ? form(r, form.group(1)) : permission(r, grant.group(1));
        }
        switch (route) {
            case "docs.google.com/uc":
                return download(r.query().get("id"));
            case "www.googleapis.com/oauth2/v2/userinfo":
                return account(r) == null ? unauthorized() : userinfo(account(r));
            case "www.googleapis.com/upload/drive/v2/files":
                return post ? upload(r) : notAllowed();
            case "www.googleapis.com/urlshortener/v1/url":
                return shortener(r, post);
            case "ajax.googleapis.com/ajax/services/search/images":
                return search(r.query());
            case "checkip.amazonaws.com/":
                return Web.Response.text(200, "text/plain", r.remote + "\n");
            case "shortlinks.example/api/saveUrl":
                return post ? saveUrl(r.form()) : notAllowed();
            case "api.yon.ir/":
                return post ? yon(r.form()) : notAllowed();
            default:
                break;
        }
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) {
            return notAllowed();
        }
        String service = Links.serviceOfHost(r.host);
        if (service != null) {
            return follow(r, service, r.path.substring(1));
        }
        String folder = ALIASES.containsKey(r.host) ? ALIASES.get(r.host) : r.host;
        File f = under(new File(StandIn.www(), folder), r.path.endsWith("/") ? r.path + "index.html" : r.path);
        if (f == null || !f.isFile()) {
            return Web.Response.text(404, "text/plain", "Not found: " + route + "\n");
        }
        return new Web.Response(200, type(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static Web.Response error(int status, String message) {
        return Web.Response.json(status, Json.obj("error", Json.raw(Json.obj("code", status, "message", message))));
    }

    private static Web.Response notAllowed() {
        return error(405, "Method not allowed");
    }

    private static Web.Response unauthorized() {
        return error(401, "Invalid Credentials");
    }

    /** The file at rel inside base, or null when rel leads outside it. */
    static File under(File base, String rel) throws IOException {
        File root = base.getCanonicalFile();
        File f = new File(root, rel).getCanonicalFile();
        return f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String[] types = {"json application/json; charset=UTF-8", "html text/html; charset=UTF-8", "png image/png",
                "jpg image/jpeg", "jpeg image/jpeg", "gif image/gif", "mp3 audio/mpeg", "mp4 video/mp4"};
        for (String t : types) {
            if (t.startsWith(ext + " ")) {
                return t.substring(ext.length() + 1);
            }
        }
        return "application/octet-stream";
    }

    private static void append(File file, String line) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---- Google Forms: one line a post in ${stubs.work}/forms/<form id>

    static File formFile(String formId) {
        return new File(StandIn.work(), "forms/" + formId);
    }

    /**
     * Any form id is accepted and its fields are stored as posted, with no check that the form
     * exists or that the entries belong to it, unlike Google Forms, which rejects unknown forms.
     */
    private static Web.Response form(Web.Request r, String formId) throws IOException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("timestamp", iso.format(new Date()));
        record.putAll(r.form());
        append(formFile(formId), Json.obj(record));
        return Web.Response.text(200, "text/html; charset=UTF-8", "<html><body><p>Your response has been recorded.</p></body></html>\n");
    }

    // ---- sign-in: a token is "ya29." + base64url(account), as the Play-services stand-in makes it

    private static String account(Web.Request r) {
        String token = r.query().get("access_token");
        String auth = r.header("authorization");
        if (token == null && auth != null && auth.startsWith("Bearer ")) {
            token = auth.substring(7).trim();
        }
        try {
            String account = token == null || !token.startsWith("ya29.") ? ""
                    : new String(Base64.getUrlDecoder().decode(token.substring(5)), StandardCharsets.UTF_8);
            return account.matches("[^@\\s]+@[^@\\s]+") ? account : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The id comes only from the lowercased address: the first eight SHA-256 bytes, sign bit
     * cleared, padded to 20 digits after a leading 1. So one account keeps the same 21-digit id
     * across runs, whereas Google assigns ids itself.
     */
    private static String userId(String account) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(account.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        long n = 0;
        for (int i = 0; i < 8; i++) {
            n = (n << 8) | (hash[i] & 0xff);
        }
        return String.format(Locale.ROOT, "1%020d", n & Long.MAX_VALUE);
    }

    private static Web.Response userinfo(String account) throws NoSuchAlgorithmException {
        StringBuilder name = new StringBuilder();
        for (String w : account.substring(0, account.indexOf('@')).split("[._+-]+")) {
            if (!w.isEmpty()) {
                name.append(name.length() == 0 ? "" : " ").append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
            }
        }
        String id = userId(account);
        return Web.Response.json(200, Json.obj("id", id, "email", account, "name", name.toString(),
                "given_name", name.toString().split(" ")[0], "picture", "https://dl.greetingapp.example/files/avatar.png",
                "gender", "other", "link", "https://plus.google.com/" + id));
    }

    // ---- Drive: ${stubs.work}/drive/<id> holds the bytes, <id>.json the metadata, <id>.permissions the grants

    static File driveDir() {
        return new File(StandIn.work(), "drive");
    }

    static Map<String, String> driveInfo(String id) throws IOException {
        File meta = new File(driveDir(), id + ".json");
        if (!id.matches("[A-Za-z0-9_-]+") || !meta.isFile()) {
            return null;
        }
        Map<String, String> info = Json.flat(read(meta));
        File grants = new File(driveDir(), id + ".permissions");
        for (Map<String, String> grant : grants.isFile() ? Json.lines(read(grants)) : new ArrayList<Map<String, String>>()) {
            if ("anyone".equals(grant.get("type"))) {
                info.put("shared", "anyone");
            }
        }
        return info;
    }

    private static Web.Response upload(Web.Request r) throws IOException {
        String account = account(r);
        if (account == null) {
            return unauthorized();
        }
        String type = r.header("content-type") == null ? "" : r.header("content-type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        List<String> parts = new ArrayList<String>();
        if (type.startsWith("multipart/related") && boundary.find()) {
            for (String part : ("\r\n" + new String(r.body, StandardCharsets.ISO_8859_1)).split(Pattern.quote("\r\n--" + boundary.group(1)))) {
                if (part.startsWith("\r\n") && part.contains("\r\n\r\n")) {
                    parts.add(part);
                }
            }
        }
        // Only a multipart/related body is taken and the uploadType query is ignored, so a plain
        // media upload that Drive v2 accepts gets 400 here.
        if (parts.size() < 2) {
            return error(400, "A multipart/related body of metadata and file is expected");
        }
        String head = parts.get(1).substring(0, parts.get(1).indexOf("\r\n\r\n"));
        byte[] content = parts.get(1).substring(head.length() + 4).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> meta = Json.flat(new String(parts.get(0).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        Matcher partType = Pattern.compile("(?im)^content-type:\\s*([^;\\r\\n]+)").matcher(head);
        String mime = meta.containsKey("mimeType") ? meta.get("mimeType") : partType.find() ? partType.group(1).trim() : "application/octet-stream";
        String title = meta.containsKey("title") ? meta.get("title") : "Untitled";
        StringBuilder id = new StringBuilder("0B");
        while (id.length() < 28) {
            id.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(62)));
        }
        driveDir().mkdirs();
        Files.write(new File(driveDir(), id.toString()).toPath(), content);
        append(new File(driveDir(), id + ".json"), Json.obj("id", id.toString(), "title", title, "mimeType", mime, "owner", account));
        return Web.Response.json(200, Json.obj("kind", "drive#file", "id", id.toString(), "title", title, "mimeType", mime,
                "webContentLink", "https://docs.google.com/uc?id=" + id + "&export=download"));
    }

    private static Web.Response permission(Web.Request r, String id) throws Exception {
        if (account(r) == null) {
            return unauthorized();
        }
        if (driveInfo(id) == null) {
            return error(404, "File not found: " + id);
        }
        // Any signed-in account may add a grant to any stored file, while Drive lets only users
        // with sharing rights on that file do so.
        Map<String, String> asked = Json.flat(r.text());
        String type = asked.get("type");
        if (asked.get("role") == null || type == null || (!type.equals("anyone") && asked.get("value") == null)) {
            return error(400, "role and type (and value unless type is anyone) are required");
        }
        String grant = Json.obj("kind", "drive#permission", "id", type.equals("anyone") ? "anyone" : userId(asked.get("value")),
                "role", asked.get("role"), "type", type);
        append(new File(driveDir(), id + ".permissions"), grant);
        return Web.Response.json(200, grant);
    }

    /** docs.google.com/uc?id=: a Drive file shared with anyone, else a file the FTP upload left under public_html. */
    private static Web.Response download(String id) throws IOException {
        Map<String, String> info = id == null ? null : driveInfo(id);
        if (info != null) {
            return !info.containsKey("shared") ? error(403, "The file is not shared")
                    : new Web.Response(200, info.get("mimeType"), Files.readAllBytes(new File(driveDir(), id).toPath()));
        }
        File f = id == null || id.isEmpty() ? null : under(new File(StandIn.ftpHome(), "public_html"), id);
        if (f == null || !f.isFile()) {
            return error(404, "File not found: " + id);
        }
        return new Web.Response(200, type(f.getName()), Files.readAllBytes(f.toPath()));
    }

    // ---- image search: the served pictures whose path holds most of the query's words

    private static Web.Response search(Map<String, String> q) {
        final List<String> words = new ArrayList<String>();
        for (String w : (q.containsKey("q") ? q.get("q") : "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        int size = Math.max(1, Math.min(8, number(q.get("rsz"), 4)));
        int start = Math.max(0, number(q.get("start"), 0));
        List<String> pictures = new ArrayList<String>();
        list(new File(StandIn.www(), "dl.greetingapp.example/files/pic"), "", pictures);
        final Map<String, Integer> score = new HashMap<String, Integer>();
        for (String picture : pictures) {
            for (String w : words) {
                if (picture.toLowerCase(Locale.ROOT).contains(w)) {
                    score.put(picture, score.containsKey(picture) ? score.get(picture) + 1 : 1);
                }
            }
        }
        List<String> hits = new ArrayList<String>(score.keySet());
        Collections.sort(hits, new Comparator<String>() {
            public int compare(String a, String b) {
                return score.get(a).equals(score.get(b)) ? a.compareTo(b) : score.get(b) - score.get(a);
            }
        });
        List<Json.Raw> results = new ArrayList<Json.Raw>();
        for (String picture : hits.subList(Math.min(start, hits.size()), Math.min(start + size, hits.size()))) {
            String name = picture.substring(picture.lastIndexOf('/') + 1);
            results.add(Json.raw(Json.obj("url", PICTURES + picture.replace(" ", "%20"),
                    "tbUrl", PICTURES + "thumb/" + picture.replace(" ", "%20"),
                    "title", name.substring(0, name.lastIndexOf('.')).replace('_', ' '))));
        }
        String total = String.valueOf(hits.size());
        String cursor = Json.obj("resultCount", total, "estimatedResultCount", total, "currentPageIndex", start / size);
        return Web.Response.json(200, Json.obj("responseData", Json.raw(Json.obj("results", Json.raw(Json.arr(results)),
                "cursor", Json.raw(cursor))), "responseDetails", null, "responseStatus", 200));
    }

    private static void list(File dir, String prefix, List<String> into) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory() && !(prefix.isEmpty() && files[i].getName().equals("thumb"))) {
                list(files[i], prefix + files[i].getName() + "/", into);
            } else if (files[i].isFile()) {
                into.add(prefix + files[i].getName());
            }
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- short links (see Links)

    private static Web.Response saveUrl(Map<String, String> form) throws IOException {
        String longUrl = form.get("longUrl");
        if (longUrl == null || longUrl.trim().isEmpty()) {
            return Web.Response.json(200, Json.obj("status", "error", "message", "longUrl is empty", "url", ""));
        }
        String code = Links.create("shortlinks", longUrl, form.get("wishUrl"));
        return Web.Response.json(200, Json.obj("status", "success", "message", "The short link is made",
                "url", Links.prefix("shortlinks") + code));
    }

    private static Web.Response yon(Map<String, String> form) throws IOException {
        String url = form.get("url");
        url = url != null && !url.contains("://") ? Web.decode(url) : url;
        if (url == null || url.trim().isEmpty()) {
            return Web.Response.json(200, Json.obj("status", "false", "output", "url is empty"));
        }
        return Web.Response.json(200, Json.obj("status", "true", "output", Links.create("yon", url, form.get("wish"))));
    }

    private static Web.Response shortener(Web.Request r, boolean post) throws IOException {
        // Insert and lookup alike need a ya29 token here, whereas the urlshortener API also served
        // requests made with only an API key.
        if (account(r) == null) {
            return unauthorized();
        }
        if (post) {
            String longUrl = Json.flat(r.text()).get("longUrl");
            if (longUrl == null || longUrl.trim().isEmpty()) {
                return error(400, "longUrl is required");
            }
            String code = Links.create("googl", longUrl, null);
            return Web.Response.json(200, Json.obj("kind", "urlshortener#url", "id", Links.prefix("googl") + code,
                    "longUrl", Links.longUrl("googl", code)));
        }
        String shortUrl = r.query().get("shortUrl");
        String[] link = shortUrl == null ? null : Links.parse(shortUrl);
        String longUrl = link == null ? null : Links.longUrl(link[0], link[1]);
        if (longUrl == null) {
            return error(404, "Not found: " + shortUrl);
        }
        // Analytics come with every lookup and the projection parameter is ignored. Only a fields
        // value of exactly "analytics" trims the reply, while the API reads fields as a general
        // field mask.
        Json.Raw analytics = Json.raw(Links.analytics(link[0], link[1], System.currentTimeMillis()));
        if ("analytics".equals(r.query().get("fields"))) {
            return Web.Response.json(200, Json.obj("analytics", analytics));
        }
        return Web.Response.json(200, Json.obj("kind", "urlshortener#url", "id", shortUrl, "longUrl", longUrl,
                "status", "OK", "analytics", analytics));
    }

    private static Web.Response follow(Web.Request r, String service, String code) throws IOException {
        String longUrl = Links.longUrl(service, code);
        if (longUrl == null) {
            return Web.Response.text(404, "text/plain", "No such short link: " + r.host + r.path + "\n");
        }
        Links.click(service, code, r);
        return Web.Response.redirect(longUrl);
    }
}
