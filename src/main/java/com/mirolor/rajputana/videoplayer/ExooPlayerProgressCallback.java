/*
 * Receives playback progress as current and total time in milliseconds.
 */
package com.mirolor.rajputana.videoplayer;

public interface ExooPlayerProgressCallback {

  void onVideoProgressUpdate(int currentMillis, int totalMillis);
}
