/*
 * Reports playback progress as current and total values.
 */
package com.selnerel.tool.videoplayer;

public interface ExooPlayerProgressCallback {
    void onVideoProgressUpdate(int current,int total);
}
