package app.ads;

/**
 * Resolves the host of the ad-log server; the settings hand it out and AdLogHelper keeps it.
 */
public class Resolver {
}
