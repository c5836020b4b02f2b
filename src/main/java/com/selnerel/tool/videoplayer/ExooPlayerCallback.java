/*
 * Receives playback lifecycle events from an ExooPlayer, such as start, pause, preparing,
 * prepared, error, completion and control toggling, plus buffering progress given as a bare
 * percent.
 */
package com.selnerel.tool.videoplayer;

import hdev.ixlara.balli.videoplayer.ExooPlayer;

public interface ExooPlayerCallback
{
    void onStarted(ExooPlayer player);

    void onPaused(ExooPlayer player);

    void onPreparing(ExooPlayer player);

    void onPrepared(ExooPlayer player);

    void onBuffering(int percent);

    void onError(ExooPlayer player, Exception e);

    void onCompletion(ExooPlayer player);

    void onToggleControls(ExooPlayer player, boolean isShowing);
}
