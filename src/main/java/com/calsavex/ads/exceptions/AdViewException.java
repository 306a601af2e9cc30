/*
 * Checked exception with one fixed message, for an ad view that cannot be handed out.
 */
package com.calsavex.ads.exceptions;

/**
 * Thrown when an ad unit has no view to hand out.
 */
public class AdViewException extends Exception {
    public AdViewException() {
        super("ad view is not available");
    }
}
