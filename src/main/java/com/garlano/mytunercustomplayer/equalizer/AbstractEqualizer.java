/*
 * Equalizer bound by init to an audio session, switched by preset index and freed by release.
 */
package com.garlano.mytunercustomplayer.equalizer;

/**
 * An equalizer attached to a player's audio session.
 */
public interface AbstractEqualizer {
    void init(int audioSessionId);

    void changePreset(short preset);

    void release();
}
