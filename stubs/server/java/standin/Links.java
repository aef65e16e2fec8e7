/*
 * Keeps every short link as a file that create starts and click extends. Parse, longUrl, clicks
 * and analytics read those files back, and they share one store across the three services, so a
 * code is only unique within its own service folder.
 */
package standin;

// Stand-in for the short-link services shortlinks.example, api.yon.ir / yon.ir and goo.gl (Google's
// urlshortener API): each link is a file ${stubs.work}/links/<service>/<code> whose first line is the long
// URL and whose further lines are its clicks, one JSON object each.

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Links {

    private static final String[] SERVICES = {"shortlinks", "yon", "googl"};
    private static final String[] PREFIXES = {"https://shortlinks.example/", "http://yon.ir/", "https://goo.gl/"};
    /** Where a link that is only a query (the app's deep-link form "?m0=...") leads. */
    static final String CARD_PAGE = "http://dl.cardsite.example/index.html";
    /** No address-to-country table here: every client counts as this "unknown" code. */
    static final String COUNTRY = "ZZ";
    private static final String[] WINDOWS = {"allTime", "month", "week", "day", "twoHours"};
    private static final long HOUR = 3600000L;
    private static final long[] SPANS = {Long.MAX_VALUE, 720 * HOUR, 168 * HOUR, 24 * HOUR, 2 * HOUR};
    private static final String CODE_CHARS = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Links() {
    }

    static String prefix(String service) {
        return PREFIXES[Arrays.asList(SERVICES).indexOf(service)];
    }

    static String serviceOfHost(String host) {
        for (int i = 0; i < PREFIXES.length; i++) {
            if (URI.create(PREFIXES[i]).getHost().equals(host)) {
                return SERVICES[i];
            }
        }
        return null;
    }

    /** {service, code} of a short URL of any of the three services, or null. */
    static String[] parse(String shortUrl) {
        try {
            URI uri = URI.create(shortUrl.contains("://") ? shortUrl : "http://" + shortUrl);
            String service = uri.getHost() == null ? null : serviceOfHost(uri.getHost().toLowerCase());
            String code = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
            return service == null || !valid(code) ? null : new String[]{service, code};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String absolute(String longUrl) {
        if (longUrl.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*")) {
            return longUrl;
        }
        return longUrl.startsWith("?") ? CARD_PAGE + longUrl : "http://" + longUrl;
    }

    /** Stores the link under the wished code when it is free, else under a new random one. */
    static String create(String service, String longUrl, String wish) throws IOException {
        File dir = new File(StandIn.work(), "links/" + service);
        dir.mkdirs();
        byte[] content = (absolute(longUrl.trim()) + "\n").getBytes(StandardCharsets.UTF_8);
        String code = wish != null && valid(wish) ? wish : null;
        while (true) {
            if (code == null) {
                StringBuilder random = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    random.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
                }
                code = random.toString();
            }
            try {
                Files.write(new File(dir, code).toPath(), content, StandardOpenOption.CREATE_NEW);
                return code;
            } catch (FileAlreadyExistsException e) {
                code = null;
            }
        }
    }

    private static boolean valid(String code) {
        return code.matches("[A-Za-z0-9_-]{1,64}");
    }

    private static File file(String service, String code) {
        return valid(code) ? new File(StandIn.work(), "links/" + service + "/" + code) : null;
    }

    private static List<String> read(String service, String code) throws IOException {
        File f = file(service, code);
        return f == null || !f.isFile() ? null : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    static String longUrl(String service, String code) throws IOException {
        List<String> lines = read(service, code);
        return lines == null || lines.isEmpty() ? null : lines.get(0);
    }

    static void click(String service, String code, Web.Request r) throws IOException {
        String referer = r.header("referer") == null ? "" : r.header("referer").replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://([^/:?#]*).*$", "$1");
        String referrer = referer.matches("[A-Za-z0-9.-]+") ? referer : "unknown";
        String agent = r.header("user-agent") == null ? "" : r.header("user-agent");
        String click = Json.obj("time", String.valueOf(System.currentTimeMillis()), "referrer", referrer, "country", COUNTRY,
                "browser", name(agent, BROWSERS), "platform", name(agent, PLATFORMS));
        Files.write(file(service, code).toPath(), (click + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    static List<Map<String, String>> clicks(String service, String code) throws IOException {
        List<String> lines = read(service, code);
        return lines == null ? new ArrayList<Map<String, String>>() : Json.lines(String.join("\n", lines.subList(1, lines.size())));
    }

    private static final String[] BROWSERS = {"Edg Edge", "OPR Opera", "Opera Opera", "Chrome Chrome", "Firefox Firefox",
            "Safari Safari", "Dalvik Android-app", "Apache-HttpClient HttpClient", "Java Java"};
    private static final String[] PLATFORMS = {"Android Android", "iPhone iOS", "iPad iOS", "Windows Windows",
            "Macintosh Macintosh", "Linux Linux"};

    /** The name of the first "marker name" pair whose marker is in the User-Agent, else "Other". */
    private static String name(String agent, String[] pairs) {
        for (String pair : pairs) {
            if (agent.contains(pair.split(" ")[0])) {
                return pair.split(" ")[1];
            }
        }
        return "Other";
    }

    /** The analytics object of the urlshortener API, counted from the recorded clicks. */
    static String analytics(String service, String code, long now) throws IOException {
        List<Map<String, String>> own = clicks(service, code);
        List<Map<String, String>> sameLongUrl = new ArrayList<Map<String, String>>();
        String longUrl = longUrl(service, code);
        // longUrlClicks adds up the clicks of every stored link, from all three services, whose
        // long URL matches exactly, whereas goo.gl counted only goo.gl short URLs for that long
        // URL. shortUrlClicks and the breakdowns use this link's own clicks alone.
        for (String s : SERVICES) {
            File[] files = new File(StandIn.work(), "links/" + s).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (longUrl.equals(longUrl(s, files[i].getName()))) {
                    sameLongUrl.addAll(clicks(s, files[i].getName()));
                }
            }
        }
        Map<String, Object> windows = new LinkedHashMap<String, Object>();
        for (int w = 0; w < WINDOWS.length; w++) {
            long since = SPANS[w] == Long.MAX_VALUE ? Long.MIN_VALUE : now - SPANS[w];
            List<Map<String, String>> in = since(own, since);
            windows.put(WINDOWS[w], Json.raw(Json.obj("shortUrlClicks", String.valueOf(in.size()),
                    "longUrlClicks", String.valueOf(since(sameLongUrl, since).size()),
                    "referrers", counts(in, "referrer"), "countries", counts(in, "country"), "browsers", counts(in, "browser"),
                    "platforms", counts(in, "platform"))));
        }
        return Json.obj(windows);
    }

    private static List<Map<String, String>> since(List<Map<String, String>> clicks, long since) {
        List<Map<String, String>> in = new ArrayList<Map<String, String>>();
        for (Map<String, String> click : clicks) {
            if (Long.parseLong(click.get("time")) >= since) {
                in.add(click);
            }
        }
        return in;
    }

    private static Json.Raw counts(List<Map<String, String>> clicks, String field) {
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Map<String, String> click : clicks) {
            String id = click.get(field);
            counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
        }
        List<String> ids = new ArrayList<String>(counts.keySet());
        Collections.sort(ids, new Comparator<String>() {
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        List<Json.Raw> items = new ArrayList<Json.Raw>();
        for (String id : ids) {
            items.add(Json.raw(Json.obj("count", String.valueOf(counts.get(id)), "id", id)));
        }
        return Json.raw(Json.arr(items));
    }
}
