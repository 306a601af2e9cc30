/*
 * Pairs a fixed source URL and int offset with a mutable file path and mutable sizes.
 */
package video.cache.task;

/**
 * One source of a cached video: where it is fetched from, the file that holds it, its length and
 * the bytes still to fetch.
 */
public final class MediaInfo {
    public final String url;
    public final int offset;
    public String path;
    public long length;
    public long remaining;

    public MediaInfo(String url, int offset, String path, long length) {
        this.url = url;
        this.offset = offset;
        this.path = path;
        this.length = length;
        // Starts equal to length, so a 1000-byte source begins with 1000 bytes remaining.
        this.remaining = length;
    }

    public String getUrl() {
        return url;
    }

    public int getOffset() {
        return offset;
    }
}
