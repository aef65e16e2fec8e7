package standin;

// Stand-in for every server the app calls by host name, started with StandIn.start(): HTTP on 127.0.0.1:80,
// HTTPS on 127.0.0.1:443 (see Sites, Links) and the FTP upload server ftp.greetingapp.example on 127.0.0.1:21.
// The JVM reaches them through -Djdk.net.hosts.file=stubs/hosts and trusts them through target/stub-tls.

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public final class StandIn {

    public static final String FTP_USER = "payamneshan";
    public static final String FTP_PASS = "greetingapp";
    public static final String FTP_PASSIVE_PORTS = "50100-50199";
    /**
     * A system property, so every class loader of the JVM (each Robolectric sandbox) sees it; the literal is
     * interned JVM-wide, so it is also one lock for them all.
     */
    private static final String STARTED = "standin.started";
    private static final String ADDRESS = "127.0.0.1";

    private StandIn() {
    }

    /**
     * Starts the HTTP, HTTPS and FTP stand-ins once per JVM; later calls, from any class loader, return at
     * once. Servers run on daemon threads (FTP stops itself once only its own threads are left).
     */
    public static void start() {
        synchronized (STARTED) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            List<ServerSocket> bound = new ArrayList<ServerSocket>();
            try {
                Sites sites = new Sites();
                ServerSocket http = bind(new ServerSocket(), 80, bound);
                ServerSocket https = bind(tls().getServerSocketFactory().createServerSocket(), 443, bound);
                startFtp();
                Web.listen(http, sites);
                Web.listen(https, sites);
            } catch (Exception e) {
                for (ServerSocket s : bound) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
                throw new IllegalStateException("The server stand-ins did not start: " + e, e);
            }
            System.setProperty(STARTED, "http 80, https 443, ftp 21");
        }
    }

    private static ServerSocket bind(ServerSocket socket, int port, List<ServerSocket> bound) throws IOException {
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(ADDRESS, port), 50);
        bound.add(socket);
        return socket;
    }

    /** The key pair made at build time beside the trust store (target/stub-tls/server.p12). */
    private static SSLContext tls() throws Exception {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        if (trustStore == null) {
            throw new IllegalStateException("-Djavax.net.ssl.trustStore=target/stub-tls/truststore.p12 is not set");
        }
        KeyStore keys = KeyStore.getInstance(new File(new File(trustStore).getParentFile(), "server.p12"), "changeit".toCharArray());
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    private static void startFtp() throws Exception {
        File home = ftpHome();
        for (int month = 1; month <= 12; month++) {
            new File(home, "public_html/uploads/sound/" + month).mkdirs();
        }
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(ADDRESS);
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(ADDRESS);
        data.setPassivePorts(FTP_PASSIVE_PORTS);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager manager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASS);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(0, 0),
                new TransferRatePermission(0, 0)));
        manager.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(manager);
        final FtpServer server = factory.createServer();

        // MINA makes non-daemon threads; made from a thread of this group they all belong to it, and the
        // watcher stops the server when no thread outside the group would keep the JVM alive.
        final ThreadGroup group = new ThreadGroup("stand-in ftp");
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(group, new Runnable() {
            public void run() {
                try {
                    server.start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "stand-in ftp start");
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        Web.daemon(new Runnable() {
            public void run() {
                while (othersAlive(group)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                server.stop();
            }
        }, "stand-in ftp watcher");
    }

    private static boolean othersAlive(ThreadGroup group) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            ThreadGroup g = t.getThreadGroup();
            if (t.isAlive() && !t.isDaemon() && g != null && !group.parentOf(g) && !t.getName().equals("DestroyJavaVM")) {
                return true;
            }
        }
        return false;
    }

    // ---- where things are, and what was recorded

    /** ${stubs.work}: records of the stand-ins (forms/, links/, drive/, ftp/). */
    public static File work() {
        return new File(System.getProperty("stubs.work", "target/stub-work"));
    }

    static File www() {
        return new File(System.getProperty("stubs.dir", "stubs"), "server/www");
    }

    /** The FTP account's home; uploads land under public_html/uploads/sound/<month>/. */
    public static File ftpHome() {
        return new File(work(), "ftp");
    }

    /** A file the FTP account stored, by its path under the home, e.g. "public_html/uploads/sound/5/a.mp3"; null if none. */
    public static File ftpFile(String path) throws IOException {
        File f = Sites.under(ftpHome(), path);
        return f != null && f.isFile() ? f : null;
    }

    /** The posts to docs.google.com/forms/d/<formId>/formResponse, oldest first: "timestamp" and the decoded entry.N fields. */
    public static List<Map<String, String>> formRecords(String formId) throws IOException {
        File f = Sites.formFile(formId);
        if (!f.isFile()) {
            return Collections.emptyList();
        }
        return Json.lines(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** Where a short link of shortlinks.example, yon.ir or goo.gl leads, or null if the service never made it. */
    public static String longUrl(String shortUrl) throws IOException {
        String[] link = Links.parse(shortUrl);
        return link == null ? null : Links.longUrl(link[0], link[1]);
    }

    /** The recorded clicks of a short link, oldest first: time (epoch ms), referrer, country, browser, platform. */
    public static List<Map<String, String>> clicks(String shortUrl) throws IOException {
        String[] link = Links.parse(shortUrl);
        return link == null ? new ArrayList<Map<String, String>>() : Links.clicks(link[0], link[1]);
    }

    /** A Drive upload's metadata (id, title, mimeType, owner, and shared=anyone once granted), or null. */
    public static Map<String, String> driveInfo(String id) throws IOException {
        return Sites.driveInfo(id);
    }

    /** The bytes a Drive upload stored, or null. */
    public static byte[] driveBytes(String id) throws IOException {
        return Sites.driveInfo(id) == null ? null : Files.readAllBytes(new File(Sites.driveDir(), id).toPath());
    }
}
