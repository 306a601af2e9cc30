// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here; media3 replaced it): only the members this project calls.
package com.google.android.exoplayer2;

/** The ExoPlayer type that ad SDKs hold their video player as. */
public interface ExoPlayer extends Player {
}
