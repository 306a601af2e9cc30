/*
 * Decrypts Base64 text with AES, using a key made from the bytes of a string. The Cipher
 * transformation comes from decodeTransformation, which runs a fixed byte string through unmask.
 * decrypt computes that transformation on first use and keeps it in the shared static
 * cachedTransformation, so later calls reuse it.
 */
package lib.sdk.core.common.crypto;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {

    /**
     * Public and static, so every caller shares it. decrypt fills it only while it is empty.
     */
    public static String cachedTransformation;

    @Deprecated
    public static String decrypt(String data, String key) {

        // Null or empty data returns null before any decoding or key handling.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] decode = Base64.decode(data, Base64.DEFAULT);
            SecretKeySpec rawKey = new SecretKeySpec(key.getBytes(), "AES");

            if (TextUtils.isEmpty(cachedTransformation)) {
                // decodeTransformation is deterministic, so threads that race here all store the
                // same value.
                cachedTransformation = decodeTransformation();
            }

            Cipher cipher = Cipher.getInstance(cachedTransformation);
            cipher.init(Cipher.DECRYPT_MODE, rawKey);

            byte[] decrypted = cipher.doFinal(decode);
            return new String(decrypted);
        } catch (Exception e) {
            // Any failure (bad Base64, a key length the cipher rejects, bad padding) is printed,
            // and the method returns null.
            e.printStackTrace();
        }

        return null;
    }

    public static String decodeTransformation() {
        byte[] encryptedTransformation = "AES/CBC/PKCS5Padding".getBytes();
        return unmask(encryptedTransformation);
    }

    // XORs every byte with a fixed 20-entry mask
    private static String unmask(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return new String(bytes);
        }

        int[] keys = {0, 0, 0, 0, 6, 1, 1, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        byte[] result = new byte[bytes.length];
        for (int pos = 0; pos < bytes.length; pos++) {
            // pos % keys.length repeats the 20-entry mask for inputs longer than 20 bytes.
            byte key = (byte) keys[(pos % keys.length)];
            result[pos] = (byte) ((bytes[pos] ^ key));
        }

        return new String(result);
    }
}
