/*
 * Computes an uppercase hexadecimal MD5 string of a text's UTF-8 bytes through one shared
 * MessageDigest, which the static initializer creates once. Every call locks on the class while
 * digesting, because all callers share that one digest object.
 */
package video.cache.util;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    public static String md5(String s) {
        // Returns an empty string for null or empty input, and also when MD5 was not available at
        // class load.
        if (md5Digest == null || TextUtils.isEmpty(s)) {
            return "";
        }
        byte[] input = s.getBytes(Charset.forName("UTF-8"));
        byte[] digest;
        // MessageDigest keeps state between calls, so concurrent digests on the shared instance
        // must not interleave.
        synchronized (HashUtil.class) {
            digest = md5Digest.digest(input);
        }
        if (digest == null || digest.length == 0) {
            return null;
        }
        // Each byte becomes two characters, high nibble first. For example, 0x3C gives (0x3C &
        // 240) >> 4 = 3, written as '3', then 0x3C & 15 = 12, written as 'C'. Masking keeps
        // negative bytes in range, so -1 gives "FF".
        char[] hex = new char[(digest.length << 1)];
        int i = 0;
        for (byte b : digest) {
            int next = i + 1;
            hex[i] = hexChars[(b & 240) >> 4];
            i = next + 1;
            hex[next] = hexChars[b & 15];
        }
        return new String(hex);
    }

    public final static MessageDigest md5Digest;

    static {
        MessageDigest messageDigest;
        try {
            // Java security algorithm names are case-insensitive, so the lowercase name finds the
            // standard MD5 implementation.
            messageDigest = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            messageDigest = null;
        }
        md5Digest = messageDigest;
    }

    public static final char hexChars[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
}
