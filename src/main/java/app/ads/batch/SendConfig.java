/*
 * Immutable set of three send options; batchSize is stored unchecked, so zero or negative values
 * pass through.
 */
package app.ads.batch;

public final class SendConfig {
    public final boolean enabled;
    public final int batchSize;
    public final boolean compressed;

    public SendConfig(boolean enabled, int batchSize, boolean compressed) {
        this.enabled = enabled;
        this.batchSize = batchSize;
        this.compressed = compressed;
    }
}
