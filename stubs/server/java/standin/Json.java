package standin;

// Part of the server stand-ins (see StandIn): the little JSON they write, and a lenient reader for the flat
// objects they receive (the app sends single-quoted JSON) and record.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    /** Text that is already JSON. */
    static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    private Json() {
    }

    static Raw raw(String json) {
        return new Raw(json);
    }

    static String obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return obj(map);
    }

    static String obj(Map<String, ?> map) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            out.append(out.length() == 0 ? "{" : ", ").append(q(e.getKey())).append(": ").append(value(e.getValue()));
        }
        return out.length() == 0 ? "{}" : out.append('}').toString();
    }

    static String arr(List<?> items) {
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            out.append(out.length() == 0 ? "[" : ", ").append(value(item));
        }
        return out.length() == 0 ? "[]" : out.append(']').toString();
    }

    private static String value(Object v) {
        if (v instanceof Raw) {
            return ((Raw) v).text;
        }
        return v == null || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : q(v.toString());
    }

    static String q(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(c == '\n' ? "\\n" : c == '\r' ? "\\r" : c == '\t' ? "\\t" : String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /**
     * Reads a flat object {key: value, ...} as strings; keys and values may be double-quoted, single-quoted
     * or bare. A single-quoted string ends only at a quote followed by ',', '}' or ':', so a quote inside
     * survives.
     */
    static Map<String, String> flat(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int[] at = {text.indexOf('{') + 1};
        while (at[0] > 0) {
            skip(text, at);
            if (at[0] >= text.length() || text.charAt(at[0]) == '}') {
                break;
            }
            if (text.charAt(at[0]) == ',') {
                at[0]++;
                continue;
            }
            String key = token(text, at);
            skip(text, at);
            if (at[0] >= text.length() || text.charAt(at[0]) != ':') {
                break;
            }
            at[0]++;
            skip(text, at);
            map.put(key, at[0] < text.length() ? token(text, at) : "");
        }
        return map;
    }

    /** One flat object per line, as the stand-ins record them. */
    static List<Map<String, String>> lines(String text) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                rows.add(flat(line));
            }
        }
        return rows;
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static String token(String s, int[] at) {
        char quote = s.charAt(at[0]);
        StringBuilder out = new StringBuilder();
        if (quote != '"' && quote != '\'') {
            while (at[0] < s.length() && ",}:".indexOf(s.charAt(at[0])) < 0) {
                out.append(s.charAt(at[0]++));
            }
            return out.toString().trim();
        }
        for (at[0]++; at[0] < s.length(); ) {
            char c = s.charAt(at[0]++);
            if (c == '\\' && at[0] < s.length()) {
                char e = s.charAt(at[0]++);
                if (e == 'u' && at[0] + 4 <= s.length()) {
                    out.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                } else {
                    out.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e);
                }
            } else if (c == quote && (quote == '"' || s.substring(at[0]).matches("(?s)\\s*([,}:].*)?"))) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
