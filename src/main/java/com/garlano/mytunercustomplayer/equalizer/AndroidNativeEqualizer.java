/*
 * Keeps the chosen preset in a field and pushes it onto a platform Equalizer whenever either one
 * changes: init creates the Equalizer and applies the preset, and changePreset stores the new
 * preset and applies it.
 */
package com.garlano.mytunercustomplayer.equalizer;

import android.media.audiofx.Equalizer;

/**
 * The platform equalizer on the player's audio session. A preset of -1 turns it off; a preset
 * chosen before init is applied once the session is known.
 */
public class AndroidNativeEqualizer implements AbstractEqualizer {

    private Equalizer equalizer;
    private short preset = -1;

    @Override
    public void init(int audioSessionId) {
        // Releasing first keeps a second init from leaving the earlier Equalizer attached.
        release();
        try {
            equalizer = new Equalizer(0, audioSessionId);
            apply();
        } catch (RuntimeException e) {
            // Creation can fail with a RuntimeException; the equalizer then stays null and later
            // presets are only remembered.
            equalizer = null;
        }
    }

    @Override
    public void changePreset(short preset) {
        this.preset = preset;
        apply();
    }

    @Override
    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    private void apply() {
        if (equalizer == null) return;
        // Any preset outside 0 to count minus 1 disables the effect, e.g. with 5 presets a value
        // of 5 or -1 turns it off.
        if (preset >= 0 && preset < equalizer.getNumberOfPresets()) {
            equalizer.usePreset(preset);
            equalizer.setEnabled(true);
        } else {
            equalizer.setEnabled(false);
        }
    }
}
