// Stand-in for ftp4j (it.sauronsoftware.ftp4j), which is not served: it hands on to commons-net's
// FTPClient, with ftp4j's passive data connections and binary uploads.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private volatile boolean connecting;
    private volatile boolean aborted;

    /**
     * ftp4j's connect returns the welcome lines and throws IllegalStateException when already
     * connected; this stub returns nothing and makes no such check of its own.
     */
    public void connect(String host) throws IOException {
        aborted = false;
        connecting = true;
        try {
            ftp.connect(host);
        } catch (RuntimeException e) {
            if (!aborted) {
                throw e;
            }
        } catch (IOException e) {
            if (!aborted) {
                closeQuietly();
                throw e;
            }
        } finally {
            connecting = false;
        }
        if (aborted) {
            closeQuietly();
            throw new IOException("Connection attempt aborted");
        }
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = ftp.getReplyString().trim();
            closeQuietly();
            throw new IOException("Connection refused: " + reply);
        }
        ftp.enterLocalPassiveMode();
    }

    public void abortCurrentConnectionAttempt() {
        if (connecting) {
            aborted = true;
            closeQuietly();
        }
    }

    /**
     * ftp4j throws FTPException with the reply code here; this stub throws a plain IOException
     * with the reply text.
     */
    public void login(String username, String password) throws IOException {
        if (!ftp.login(username, password)) {
            throw new IOException("Login failed: " + ftp.getReplyString().trim());
        }
    }

    public void changeDirectory(String path) throws IOException {
        if (!ftp.changeWorkingDirectory(path)) {
            throw new IOException("Cannot change directory: " + ftp.getReplyString().trim());
        }
    }

    /**
     * ftp4j signals an abort with FTPAbortedException and a broken transfer with
     * FTPDataTransferException; here both are plain IOException.
     */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw new IOException("Cannot set binary type: " + ftp.getReplyString().trim());
        }
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) {
                throw new IOException("Upload refused: " + ftp.getReplyString().trim());
            }
            if (listener != null) {
                listener.started();
            }
            try {
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (aborted) {
                            throw new IOException("Transfer aborted");
                        }
                        out.write(buffer, 0, n);
                        if (listener != null) {
                            listener.transferred(n);
                        }
                    }
                } finally {
                    out.close();
                }
                if (!ftp.completePendingCommand()) {
                    throw new IOException("Upload failed: " + ftp.getReplyString().trim());
                }
            } catch (IOException e) {
                if (listener != null) {
                    if (aborted) {
                        listener.aborted();
                    } else {
                        listener.failed();
                    }
                }
                throw e;
            }
        } finally {
            in.close();
        }
        if (listener != null) {
            listener.completed();
        }
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        aborted = true;
        try {
            if (sendQuitCommand && ftp.isConnected()) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }

    private void closeQuietly() {
        try {
            ftp.disconnect();
        } catch (IOException ignored) {
        }
    }
}
