/*
 * Hashes the URL's UTF-8 bytes and writes each of the 16 digest bytes as two hex digits, giving a
 * 32-character key. If MD5 is unavailable, the key falls back to the decimal String.hashCode,
 * which may begin with a minus sign.
 */
package lib.sdk.core.common.image.loader.key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache keys are the lowercase hex MD5 of the URL, so they are safe file names.
 */
public final class CacheKeyUtils {
    public static String generate(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
