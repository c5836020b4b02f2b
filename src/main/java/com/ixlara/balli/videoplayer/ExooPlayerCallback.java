package com.ixlara.balli.videoplayer;

import hdev.ixlara.balli.videoplayer.ExooPlayer;

/**
 * Listener for player lifecycle events. FullscreenActivity uses onStarted, onPrepared and
 * onCompletion to drive the resume prompt and advance through the album list; the rest may be left
 * empty.
 */
public interface ExooPlayerCallback {

    /**
     * Called when the player starts.
     *
     * @param player
     */
    void onStarted(ExooPlayer player);

    /**
     * Called when the player pauses.
     *
     * @param player
     */
    void onPaused(ExooPlayer player);

    /**
     * Called when the player begins preparing.
     *
     * @param player
     */
    void onPreparing(ExooPlayer player);

    /**
     * Called when the player is prepared.
     *
     * @param player
     */
    void onPrepared(ExooPlayer player);

    /**
     * Called periodically with the buffer value. Use to update a buffering
     * indicator.
     *
     * @param percent
     */
    void onBuffering(int percent);

    /**
     * Called if an error occurs during playback.
     *
     * @param player
     * @param e
     */
    void onError(ExooPlayer player, Exception e);

    /**
     * Called when video playback finished.
     *
     * @param player
     */
    void onCompletion(ExooPlayer player);

    /**
     * Called when the controls visibility has been toggled.
     *
     * @param player
     * @param isShowing
     */
    void onToggleControls(ExooPlayer player, boolean isShowing);
}
