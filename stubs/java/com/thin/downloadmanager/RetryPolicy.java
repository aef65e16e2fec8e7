// Stand-in for ThinDownloadManager (com.mani:ThinDownloadManager), which is not served.
package com.thin.downloadmanager;

public interface RetryPolicy {

    int getCurrentTimeout();

    // Returns false when no attempt is left; otherwise counts one more attempt.
    boolean retry();
}
