package hdev.ixlara.balli.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * PLACEHOLDER so that the tree compiles while the real player (issue 4) is written; the player
 * branch replaces this whole file, with activity_fullscreen.xml and menu/setso.xml.
 */
public class ExooPlayer extends FrameLayout {
    public View mControlsFrame = this;
    public View mToolbarFrame = this;

    public ExooPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {}
    public void setSource(Uri source) {}
    public Toolbar getToolbar() { return new Toolbar(getContext()); }
    public void ShowHalfControl() {}
    public void disableControls() {}
    public void enableControls() {}
    public void setHideControlsOnPlay(boolean hide) {}
    public void setAutoPlay(boolean autoPlay) {}
    public void enableSwipeGestures(Window window) {}
    public void setCallback(ExooPlayerCallback callback) {}
    public void start() {}
    public void pause() {}
    public void seekTo(int position) {}
    public int getCurrentPosition() { return 0; }
    public boolean isPlaying() { return false; }
}
