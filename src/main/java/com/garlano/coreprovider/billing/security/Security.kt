/*
 * Checks a purchase locally: the Base64 public key is decoded into an RSA key, the Base64
 * signature is decoded, and the signed text's bytes are verified against both. verifyPurchase
 * rejects empty input first, then chains generatePublicKey and verify, so a bad key throws while a
 * bad signature only answers false.
 */
package com.garlano.coreprovider.billing.security

import android.util.Base64
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Local check of a purchase's signature against the app's Play licence key (RSA, SHA1withRSA).
 */
object Security {

    /**
     * False for any empty argument or a signature that does not match; a key that cannot be read
     * throws IOException.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        return verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            // X509EncodedKeySpec expects the key's DER-encoded SubjectPublicKeyInfo bytes;
            // anything else ends in InvalidKeySpecException.
            return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // Java platforms are required to provide an RSA KeyFactory, so its absence is raised
            // unchecked instead of being reported as a bad key.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        } catch (e: IllegalArgumentException) {
            // Base64.decode throws IllegalArgumentException for malformed input, which is reported
            // here the same way as a bad key.
            throw IOException("Invalid key encoding: $e")
        }
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            // A signature that is not valid Base64 counts as a mismatch, not as an error.
            return false
        }
        return try {
            Signature.getInstance("SHA1withRSA").run {
                initVerify(publicKey)
                // Kotlin's toByteArray encodes in UTF-8, so the signature must have been made over
                // the UTF-8 bytes of this text.
                update(signedData.toByteArray())
                verify(signatureBytes)
            }
        } catch (e: InvalidKeyException) {
            false
        } catch (e: SignatureException) {
            false
        }
    }
}
