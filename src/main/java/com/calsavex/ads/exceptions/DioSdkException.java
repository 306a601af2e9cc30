/*
 * Checked exception that carries only a message; the SDK's internal failure exception extends it.
 */
package com.calsavex.ads.exceptions;

/**
 * A failure of the SDK that its caller is expected to handle, such as an unknown placement.
 */
public class DioSdkException extends Exception {
    public DioSdkException(String message) {
        super(message);
    }
}
