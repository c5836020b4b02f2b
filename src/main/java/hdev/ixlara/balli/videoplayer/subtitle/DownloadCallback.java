/*
 * Reports a download outcome: the resulting File on success, or the Exception on failure.
 */
package hdev.ixlara.balli.videoplayer.subtitle;

import java.io.File;

public interface DownloadCallback {
    public void onDownload(File f);
    public void onFail(Exception e);
}
