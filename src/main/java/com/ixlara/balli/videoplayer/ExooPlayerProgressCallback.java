package com.ixlara.balli.videoplayer;

/**
 * Callback for progress updates.
 */
public interface ExooPlayerProgressCallback {
    /**
     * Receives the current playback position together with the total duration, so a caller can
     * work out progress as a fraction of the two.
     */
    void onVideoProgressUpdate(int currentPosition, int duration);
}
