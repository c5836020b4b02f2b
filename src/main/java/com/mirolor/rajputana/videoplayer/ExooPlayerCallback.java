/*
 * Listener for a player's lifecycle events: preparing, prepared, buffering percent, error, start,
 * pause, completion and control visibility changes, most passing the player itself.
 */
package com.mirolor.rajputana.videoplayer;

import hdev.ixlara.balli.videoplayer.ExooPlayer;

public interface ExooPlayerCallback {

	void onPreparing(ExooPlayer castPlayer);

	void onPrepared(ExooPlayer castPlayer);

	void onBuffering(int percent);

	void onError(ExooPlayer castPlayer, Exception e);

	void onStarted(ExooPlayer castPlayer);

	void onPaused(ExooPlayer castPlayer);

	void onToggleControls(ExooPlayer castPlayer, boolean isShowing);

	void onCompletion(ExooPlayer castPlayer);
}
