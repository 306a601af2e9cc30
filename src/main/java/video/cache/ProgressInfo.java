/*
 * Holds one mutable float progress value, with no bounds or validation.
 */
package video.cache;

public final class ProgressInfo {
    public float value;
}
