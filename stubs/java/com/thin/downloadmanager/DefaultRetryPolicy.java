// Stand-in for ThinDownloadManager (com.mani:ThinDownloadManager), which is not served:
// a 5 s timeout and one retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    private int timeoutMs = 5000;
    private int retryCount;
    private final int maxRetries = 1;

    public int getCurrentTimeout() {
        return timeoutMs;
    }

    public boolean retry() {
        if (retryCount >= maxRetries) {
            return false;
        }
        retryCount++;
        timeoutMs *= 2;
        return true;
    }
}
