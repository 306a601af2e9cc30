/*
 * Accumulates caching statistics: running totals of downloaded and cached bytes, counts of
 * successful and failed HTML resource caching, and a one-way cancellation flag. It also keeps the
 * last error and status code, but toString reports only the five statistics above.
 */
package com.applovin.impl.sdk.d;

public final class CacheStatsTracker {
    private long cachedBytes;
    private boolean htmlCachingCancelled;
    private long htmlCacheFailureCount;
    private long htmlCacheSuccessCount;
    private long downloadedBytes;
    private Throwable error;
    private int statusCode;

    /**
     * Adds to the running total without checking the argument, so a negative value lowers it.
     */
    public void addDownloadedBytes(long bytes) {
        this.downloadedBytes += bytes;
    }

    public void addCachedBytes(long bytes) {
        this.cachedBytes += bytes;
    }

    public void incrementHtmlCacheFailureCount() {
        this.htmlCacheFailureCount += 1L;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CacheStatsTracker{totalDownloadedBytes=");
        sb.append(this.downloadedBytes);
        sb.append(", totalCachedBytes=");
        sb.append(this.cachedBytes);
        sb.append(", isHTMLCachingCancelled=");
        sb.append(this.htmlCachingCancelled);
        sb.append(", htmlResourceCacheSuccessCount=");
        sb.append(this.htmlCacheSuccessCount);
        sb.append(", htmlResourceCacheFailureCount=");
        sb.append(this.htmlCacheFailureCount);
        sb.append('}');
        return sb.toString();
    }

    public void cancelHtmlCaching() {
        // Nothing here resets the flag to false.
        this.htmlCachingCancelled = true;
    }

    public void incrementHtmlCacheSuccessCount() {
        this.htmlCacheSuccessCount += 1L;
    }

    public void setError(Throwable error) {
        // Keeps only the latest error; each call replaces the previous one.
        this.error = error;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
