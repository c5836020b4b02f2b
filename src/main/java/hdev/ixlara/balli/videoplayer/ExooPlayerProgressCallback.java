/*
 * Single-method listener given a playback position and total length, both int milliseconds.
 */
package hdev.ixlara.balli.videoplayer;

public interface ExooPlayerProgressCallback {
    public void onVideoProgressUpdate(int msec,int totalMsec);
}
