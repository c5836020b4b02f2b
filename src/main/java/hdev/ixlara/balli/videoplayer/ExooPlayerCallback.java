package hdev.ixlara.balli.videoplayer;

/**
 * <p>
 * A callback interface for listening to lifecycle changes from a {@link ExooPlayer}.
 * </p>
 * 
 */
public interface ExooPlayerCallback {
    /**
     * Called when a video starts playing
     */
    void onStarted(ExooPlayer player);

    /**
     * Called when a video pauses
     */
    void onPaused(ExooPlayer player);

    /**
     * Called before the video is about to be prepared
     */
    void onPreparing(ExooPlayer player);

    /**
     * Called after the video has been prepared
     */
    void onPrepared(ExooPlayer player);

    /**
     * Called whenever the player is in a buffering state
     *
     * @param percent - The give percentage of the buffering
     */
    void onBuffering(int percent);

    /**
     * Called when an error occurs in the player
     *
     * @param exception - the exception called
     */
    void onError(ExooPlayer player, Exception exception);

    /**
     * Called when the file is finished.
     */
    void onCompletion(ExooPlayer player);
    /**
     * Called when video controls show and hide
     *
     */
    void onToggleControls(ExooPlayer player,boolean isShowing);
}
