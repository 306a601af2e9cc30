/*
 * Pairs a file array with an integer count, both stored exactly as passed.
 */
package video.cache.storage;

import java.io.File;

public final class CacheFiles {
    public File[] files;
    public int count;

    public CacheFiles(File[] files, int count) {
        this.files = files;
        this.count = count;
    }
}
