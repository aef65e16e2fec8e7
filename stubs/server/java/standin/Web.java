package standin;

// Part of the server stand-ins (see StandIn): a small HTTP/1.1 server on plain and TLS sockets. It is not
// com.sun.net.httpserver, which answers 400 to the app's image search (a raw '|' in the request line).

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Web {

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    static final class Request {
        String method;
        String host;
        String path;
        String rawQuery;
        String remote;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        Map<String, String> query() {
            return form(rawQuery);
        }

        Map<String, String> form() {
            return form(text());
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static Map<String, String> form(String encoded) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            return fields;
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response text(int status, String type, String text) {
            return new Response(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(int status, String json) {
            return text(status, "application/json; charset=UTF-8", json);
        }

        static Response redirect(String location) {
            Response r = text(302, "text/plain; charset=UTF-8", location + "\n");
            r.location = location;
            return r;
        }
    }

    private Web() {
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void daemon(Runnable job, String name) {
        Thread t = new Thread(job, name);
        t.setDaemon(true);
        t.start();
    }

    static void listen(final ServerSocket server, final Handler handler) {
        daemon(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serve(socket, handler);
                            }
                        }, "stand-in connection");
                    } catch (IOException e) {
                        // accept failed: go on listening while the socket is open
                    }
                }
            }
        }, "stand-in server :" + server.getLocalPort());
    }

    private static void serve(Socket socket, Handler handler) {
        try {
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            boolean open = true;
            while (open) {
                String line = line(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                Request r = new Request();
                r.remote = socket.getInetAddress().getHostAddress();
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        // A repeated header keeps only its last value, whereas HTTP lets repeated
                        // fields join into one comma-separated list.
                        r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                    }
                }
                String[] parts = line.split(" ");
                open = parts.length == 3 && (parts[2].equals("HTTP/1.1") ? !"close".equalsIgnoreCase(r.header("connection"))
                        : "keep-alive".equalsIgnoreCase(r.header("connection")));
                // Only a Content-Length body is read here; a chunked body is left unread, unlike
                // an HTTP/1.1 server, which must accept chunked transfer coding.
                if (r.header("content-length") != null) {
                    r.body = new byte[Integer.parseInt(r.header("content-length"))];
                    new DataInputStream(in).readFully(r.body);
                }
                Response response = parts.length == 3 ? handle(handler, r, parts[0], parts[1])
                        : Response.text(400, "text/plain", "Bad request line\n");
                write(out, response, "HEAD".equals(r.method), open);
            }
        } catch (IOException e) {
            // the client went away or the TLS handshake failed
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Response handle(Handler handler, Request r, String method, String target) {
        try {
            r.method = method;
            String host = r.header("host") == null ? "" : r.header("host").toLowerCase(Locale.ROOT);
            r.host = host.replaceFirst(":\\d+$", "");
            int q = target.indexOf('?');
            r.rawQuery = q < 0 ? "" : target.substring(q + 1);
            r.path = decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"));
            return handler.handle(r);
        } catch (IllegalArgumentException e) {
            return Response.text(400, "text/plain", "Bad request: " + e.getMessage() + "\n");
        } catch (Exception e) {
            return Response.text(500, "text/plain", "Stand-in failed: " + e + "\n");
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        if (c < 0) {
            return null;
        }
        for (; c >= 0 && c != '\n'; c = in.read()) {
            if (line.size() > 65536) {
                throw new IOException("line too long");
            }
            line.write(c);
        }
        return line.toString("ISO-8859-1").replaceFirst("\r$", "");
    }

    private static void write(OutputStream out, Response r, boolean head, boolean open) throws IOException {
        String[] reasons = {"200 OK", "302 Found", "400 Bad Request", "401 Unauthorized", "403 Forbidden", "404 Not Found",
                "405 Method Not Allowed"};
        // A status not listed below gets the reason "Error", so 500 is sent as "500 Error".
        String status = r.status + " Error";
        for (String reason : reasons) {
            status = reason.startsWith(r.status + " ") ? reason : status;
        }
        String lines = "HTTP/1.1 " + status + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\n"
                + (r.location == null ? "" : "Location: " + r.location + "\r\n")
                + "Connection: " + (open ? "keep-alive" : "close") + "\r\n\r\n";
        out.write(lines.getBytes(StandardCharsets.UTF_8));
        if (!head) {
            out.write(r.body);
        }
        out.flush();
    }
}
