/*
 * Keeps the Content-Type text as given, without parsing or checking it.
 */
package net.jalvovia.core;

/**
 * A Content-Type value such as "application/json; charset=utf-8".
 */
public final class MediaType {
    public final String mediaType;

    public MediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
