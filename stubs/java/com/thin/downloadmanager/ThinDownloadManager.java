// Stand-in for ThinDownloadManager (com.mani:ThinDownloadManager), which is not served: each
// request is fetched with HttpURLConnection on a worker thread into its destination file, and its
// listener is called on the main thread.
package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ThinDownloadManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadRequest> requests = new HashMap<Integer, DownloadRequest>();
    private int lastId;

    public int add(final DownloadRequest request) {
        synchronized (requests) {
            request.id = ++lastId;
            requests.put(request.id, request);
        }
        Thread worker = new Thread(new Runnable() {
            public void run() {
                download(request);
            }
        }, "ThinDownloadManager-" + request.id);
        // The library queues requests by priority for a fixed set of dispatcher threads; here
        // every request gets its own thread at once, and priority only sets that thread's
        // scheduling priority.
        worker.setPriority(request.priority == DownloadRequest.Priority.LOW ? Thread.MIN_PRIORITY
                : request.priority == DownloadRequest.Priority.NORMAL ? Thread.NORM_PRIORITY : Thread.MAX_PRIORITY);
        worker.start();
        return request.id;
    }

    public int cancel(int id) {
        DownloadRequest request;
        synchronized (requests) {
            request = requests.remove(id);
        }
        if (request == null) {
            return 0;
        }
        request.cancelled = true;
        return 1;
    }

    private void download(DownloadRequest request) {
        File file = new File(request.destinationUri.getPath());
        while (true) {
            try {
                transfer(request, file);
                if (request.cancelled) {
                    file.delete();
                } else {
                    finish(request, 0, null);
                }
                return;
            } catch (HttpError e) {
                file.delete();
                // The library reports its DownloadManager ERROR_ constants to onDownloadFailed;
                // this stub passes the HTTP status itself, or -1 for other I/O failures.
                finish(request, e.code, e.getMessage());
                return;
            } catch (IOException e) {
                file.delete();
                if (request.cancelled || !request.retryPolicy.retry()) {
                    finish(request, -1, String.valueOf(e.getMessage()));
                    return;
                }
            }
        }
    }

    private void transfer(final DownloadRequest request, File file) throws IOException {
        // Characters a URL may not hold (a space, non-ASCII) are percent-encoded, as Android's HTTP stack sends them.
        String url = Uri.encode(request.uri.toString(), ":/?#[]@!$&'()*+,;=%");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int timeout = request.retryPolicy.getCurrentTimeout();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpError(code, "HTTP " + code + " " + conn.getResponseMessage());
            }
            final long total = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while (!request.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long downloaded = done;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (!request.cancelled && request.listener != null) {
                                    request.listener.onProgress(request.id, total, downloaded, progress);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void finish(final DownloadRequest request, final int errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            public void run() {
                synchronized (requests) {
                    requests.remove(request.id);
                }
                if (request.cancelled || request.listener == null) {
                    return;
                }
                if (errorMessage == null) {
                    request.listener.onDownloadComplete(request.id);
                } else {
                    request.listener.onDownloadFailed(request.id, errorCode, errorMessage);
                }
            }
        });
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
