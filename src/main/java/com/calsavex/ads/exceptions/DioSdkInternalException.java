/*
 * Subtype of the SDK exception, so a catch of that base type also receives it.
 */
package com.calsavex.ads.exceptions;

/**
 * A failure inside the SDK while an ad is built or rendered.
 */
public class DioSdkInternalException extends DioSdkException {
    public DioSdkInternalException(String message) {
        super(message);
    }
}
