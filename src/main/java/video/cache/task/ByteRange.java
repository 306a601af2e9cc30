/*
 * Holds start and end integer offsets, plus a key that is set separately after construction.
 */
package video.cache.task;

public final class ByteRange {
    public String key;

    public int start;

    public int end;

    public ByteRange(int s, int e) {
        this.start = s;
        this.end = e;
    }
}
