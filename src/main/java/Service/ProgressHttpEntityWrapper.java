/*
 * Wraps an HTTP entity so that writing its body reports upload progress as a percentage. writeTo
 * passes the wrapped entity a counting filter stream. After every write, the filter adds the bytes
 * to its running total and calls the callback with transferred / content length * 100.
 */
package Service;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntityWrapper extends HttpEntityWrapper {

    private final ProgressCallback progressCallback;

    public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressCallback callback) {
        super(entity);
        this.progressCallback = callback;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // A stream that is already a progress filter is reused, so bytes are not counted and
        // reported twice when writeTo is nested.
        wrappedEntity.writeTo((out instanceof ProgressFilterOutputStream) ? out :
                new ProgressFilterOutputStream(out, progressCallback, getContentLength()));
    }

    public interface ProgressCallback {
        /**
         * Receives a percentage from 0 to 100, called on the thread doing the write, once per
         * write call.
         */
        void progress(float progress);
    }

    static class ProgressFilterOutputStream extends FilterOutputStream {

        private final ProgressCallback progressCallback;
        private long transferred;
        private long totalBytes;

        ProgressFilterOutputStream(final OutputStream out,
                                   final ProgressCallback progressCallback, long totalBytes) {
            super(out);
            this.progressCallback = progressCallback;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }

        /**
         * Overriding the array write keeps whole chunks going to the underlying stream;
         * FilterOutputStream's own version would send them one byte at a time through write(int).
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.progressCallback.progress(getCurrentProgress());
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.progressCallback.progress(getCurrentProgress());
        }

        private float getCurrentProgress() {
            // For example, 512 of 2048 bytes gives 0.25 * 100 = 25.0.
            return ((float) this.transferred / this.totalBytes) * 100;
        }
    }
}
