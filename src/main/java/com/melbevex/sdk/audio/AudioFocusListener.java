/*
 * Declares one callback that receives each audio focus change as an int code.
 */
package com.melbevex.sdk.audio;

public interface AudioFocusListener {
    void onAudioFocusChange(int focusChange);
}
