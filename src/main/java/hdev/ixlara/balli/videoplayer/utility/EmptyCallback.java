/*
 * Implements every ExooPlayerCallback method with an empty body, so it can serve as a do-nothing
 * listener, and a subclass overrides only the events it needs.
 */
package hdev.ixlara.balli.videoplayer.utility;

import hdev.ixlara.balli.videoplayer.ExooPlayer;
import hdev.ixlara.balli.videoplayer.ExooPlayerCallback;

public class EmptyCallback implements ExooPlayerCallback {
    @Override
    public void onStarted(ExooPlayer player) {

    }

    @Override
    public void onPaused(ExooPlayer player) {

    }

    @Override
    public void onPreparing(ExooPlayer player) {

    }

    @Override
    public void onPrepared(ExooPlayer player) {

    }

    /**
     * Unlike the other events, buffering carries no player argument, only a percentage.
     */
    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(ExooPlayer player, Exception exception) {

    }

    @Override
    public void onCompletion(ExooPlayer player) {

    }

    @Override
    public void onToggleControls(ExooPlayer player, boolean isShowing) {

    }
}
