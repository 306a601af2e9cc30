/*
 * Stores each value as a file named by its key under directory, and reads it back whole or as a
 * stream. put accepts only byte arrays and creates the directory on demand. After a successful
 * write it schedules trim on the executor, which deletes files, oldest modification time first,
 * until the directory total is at most maxSize. contains, getStream and get share one test: an
 * entry exists only as a non-empty regular file, so an empty file counts as missing.
 */
package lib.sdk.core.common.image.loader.cache.disk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;

import lib.sdk.core.common.image.DiskCache;

/**
 * One file per key in the directory; after each write the oldest files are deleted on the executor
 * until the directory fits its size.
 */
public final class DefaultDiskCache implements DiskCache {
    public final File directory;
    public final long maxSize;
    public final ExecutorService executor;

    public DefaultDiskCache(File directory, long maxSize, ExecutorService executor) {
        this.directory = directory;
        this.maxSize = maxSize;
        this.executor = executor;
    }

    @Override
    public boolean contains(String key) {
        File file = new File(directory, key);
        return file.isFile() && file.length() > 0;
    }

    @Override
    public Object get(String key) {
        try (InputStream in = getStream(key)) {
            if (in == null) {
                return null;
            }
            // read may return fewer bytes than asked, so the loop repeats until the buffer is full
            // or the stream ends.
            byte[] data = new byte[(int) new File(directory, key).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public InputStream getStream(String key) {
        if (!contains(key)) {
            return null;
        }
        try {
            return new FileInputStream(new File(directory, key));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean put(String key, Object value) {
        if (!(value instanceof byte[]) || (!directory.isDirectory() && !directory.mkdirs())) {
            return false;
        }
        File file = new File(directory, key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((byte[]) value);
        } catch (IOException e) {
            // A failed write deletes the partial file, so later lookups miss instead of reading a
            // truncated value.
            file.delete();
            return false;
        }
        executor.submit(this::trim);
        return true;
    }

    public synchronized void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Oldest first: with maxSize 100 and files of 60 (oldest), 30 and 40 bytes, the total of
        // 130 drops to 70 after deleting only the first file.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
