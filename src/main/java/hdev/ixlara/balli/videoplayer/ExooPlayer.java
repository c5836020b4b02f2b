/*
 * Plays one media source through a MediaPlayer drawn on a TextureView and keeps the overlay
 * controls in step with it. setSource releases any old player, builds a new one and prepares it
 * asynchronously. onPrepared sets mPrepared, sizes the seek bar and may auto-start; until then
 * start and seekTo do nothing. The surface and the player can arrive in either order: whichever
 * arrives second attaches the surface. While playing, mUpdateProgress reposts itself every 100 ms.
 * Each touch gesture is classified once, on its first move past the slop, as a tap or a seek,
 * volume or brightness swipe.
 */
package hdev.ixlara.balli.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import hdev.ixlara.balli.videoplayer.utility.EmptyCallback;

/**
 * Video view that plays one source at a time through a MediaPlayer drawn on a TextureView, with a
 * top bar (mToolbarFrame) and bottom controls (mControlsFrame) laid over the video.
 */
public class ExooPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * What the current drag does; SWIPE_OTHER is a drag with swipes off or controls disabled.
     */
    private static final int SWIPE_NONE = 0, SWIPE_SEEK = 1, SWIPE_VOLUME = 2, SWIPE_BRIGHTNESS = 3, SWIPE_OTHER = 4;

    public View mControlsFrame;
    public View mToolbarFrame;
    private Toolbar mToolbar;
    private ImageButton mBtnPlayPause;
    private SeekBar mSeeker;
    private TextView mLabelPosition;
    private TextView mLabelDuration;

    private MediaPlayer mPlayer;
    private Surface mSurface;
    /**
     * True only from onPrepared until release. Every call into mPlayer that needs a prepared
     * player checks it first.
     */
    private boolean mPrepared;
    /**
     * Position answered while no prepared player exists, e.g. after release on detach.
     */
    private int mLastPosition;
    /**
     * Starts as an EmptyCallback, so the mCallback calls below work before setCallback is called.
     */
    private ExooPlayerCallback mCallback = new EmptyCallback();
    private boolean mAutoPlay;
    private boolean mHideControlsOnPlay;
    private boolean mControlsDisabled;

    /**
     * Set by enableSwipeGestures; null means swipes do nothing.
     */
    private Window mWindow;
    private AudioManager mAudioManager;
    private int mTouchSlop;
    /**
     * Holds one of the SWIPE_ constants. ACTION_DOWN resets it to SWIPE_NONE, and it is fixed on
     * the first move past mTouchSlop.
     */
    private int mSwipe;
    /**
     * These are captured at ACTION_DOWN. Every move computes the new value from them plus the
     * total drag, so nothing accumulates between moves.
     */
    private float mDownX, mDownY, mDownBrightness;
    private int mDownPosition, mDownVolume;

    private final Handler mHandler = new Handler();
    /**
     * The chain ends once isPlaying turns false. start, pause, completion and release also remove
     * pending posts, so at most one chain runs.
     */
    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    public ExooPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses this view as the root, so the layout's children become children of this FrameLayout
        // and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.exoo_player, this);
        ((TextureView) findViewById(R.id.texture)).setSurfaceTextureListener(this);
        mControlsFrame = findViewById(R.id.controls_frame);
        mToolbarFrame = findViewById(R.id.toolbar_frame);
        mToolbar = findViewById(R.id.toolbar);
        mLabelPosition = findViewById(R.id.position);
        mLabelDuration = findViewById(R.id.duration);
        mSeeker = findViewById(R.id.seeker);
        mSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The periodic setProgress calls in showPosition report fromUser false, so only a
                // drag by the user reaches seekTo and the progress updates do not feed back into
                // seeking.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mBtnPlayPause = findViewById(R.id.play_pause);
        mBtnPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A drag that never exceeds this distance on either axis counts as a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setCallback(ExooPlayerCallback callback) {
        mCallback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hide) {
        mHideControlsOnPlay = hide;
    }

    /**
     * Loads and prepares the source at once; the surface is attached whenever it becomes available.
     */
    public void setSource(Uri source) {
        // Frees the old player first and saves its position into mLastPosition before the field is
        // replaced.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface once it
        // is.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        mCallback.onPreparing(this);
        try {
            mPlayer.setDataSource(getContext(), source);
            // prepareAsync returns at once and onPrepared follows. If setDataSource throws, the
            // callback's onError receives the exception and mPrepared stays false.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            mCallback.onError(this, e);
        }
    }

    /**
     * Releases the current source so that setSource can load the next one.
     */
    public void reset() {
        release();
        // release has just stored the old position; clearing it here makes the label and seek bar
        // show 00:00.
        mLastPosition = 0;
        mSeeker.setMax(0);
        mLabelDuration.setText(format(0));
        updateProgress();
    }

    private void release() {
        if (mPlayer != null) {
            // Read before mPrepared is cleared, so the position comes from the live player. An
            // unprepared player keeps the previous mLastPosition.
            mLastPosition = getCurrentPosition();
            mHandler.removeCallbacks(mUpdateProgress);
            mBtnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
    }

    public void start() {
        // Calling start right after setSource does nothing; setAutoPlay makes onPrepared start
        // playback instead.
        if (!mPrepared) {
            return;
        }
        mPlayer.start();
        mBtnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        // Removing before posting keeps repeated start calls from running two update chains.
        mHandler.removeCallbacks(mUpdateProgress);
        mHandler.post(mUpdateProgress);
        if (mHideControlsOnPlay) {
            showControls(false, false);
        }
        mCallback.onStarted(this);
    }

    public void pause() {
        // isPlaying is false for an unprepared player, so this also guards pausing before
        // preparation.
        if (!isPlaying()) {
            return;
        }
        mPlayer.pause();
        mBtnPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mHandler.removeCallbacks(mUpdateProgress);
        updateProgress();
        mCallback.onPaused(this);
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
            // Moves the seek bar and label at once, since the update chain does not run while
            // paused.
            showPosition(msec);
        }
    }

    public int getCurrentPosition() {
        // Before preparation or after release, this reports mLastPosition.
        return mPrepared ? mPlayer.getCurrentPosition() : mLastPosition;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /**
     * Shows the top frame only, e.g. the lock bar with its unlock button.
     */
    public void ShowHalfControl() {
        showControls(true, false);
    }

    /**
     * While disabled, a tap toggles the top frame only and swipes do nothing.
     */
    public void disableControls() {
        mControlsDisabled = true;
    }

    public void enableControls() {
        mControlsDisabled = false;
    }

    /**
     * Horizontal drags seek; vertical drags change the music volume on the right half and the
     * window's brightness on the left half.
     */
    public void enableSwipeGestures(Window window) {
        mWindow = window;
    }

    private void showControls(boolean top, boolean bottom) {
        mToolbarFrame.setVisibility(top ? VISIBLE : INVISIBLE);
        mControlsFrame.setVisibility(bottom ? VISIBLE : INVISIBLE);
        // The callback gets true when either frame is visible.
        mCallback.onToggleControls(this, top || bottom);
    }

    private void updateProgress() {
        showPosition(getCurrentPosition());
    }

    private void showPosition(int position) {
        mSeeker.setProgress(position);
        mLabelPosition.setText(format(position));
    }

    /**
     * Formats milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    private static String format(int msec) {
        // Integer division drops the milliseconds. For example, 3725000 ms is 3725 s, which gives
        // "1:02:05", and 65000 ms gives "01:05".
        int seconds = msec / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Measured from the last down point. On ACTION_DOWN these are stale and go unused.
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSwipe = SWIPE_NONE;
                mDownPosition = getCurrentPosition();
                mDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (mWindow != null) {
                    float brightness = mWindow.getAttributes().screenBrightness;
                    // A negative screenBrightness means the window follows the system setting, so
                    // the swipe starts from a midpoint of 0.5.
                    mDownBrightness = brightness < 0 ? 0.5f : brightness;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag is classified once, as soon as either axis passes the slop. Later moves
                // keep that mode even if the direction changes.
                if (mSwipe == SWIPE_NONE && Math.max(Math.abs(dx), Math.abs(dy)) > mTouchSlop) {
                    // With no window, or with controls disabled, the drag does nothing, but
                    // ACTION_UP still does not treat it as a tap.
                    if (mWindow == null || mControlsDisabled) {
                        mSwipe = SWIPE_OTHER;
                    } else if (Math.abs(dx) > Math.abs(dy)) {
                        mSwipe = SWIPE_SEEK;
                    } else {
                        // A vertical drag starting right of the centre changes the volume; one
                        // starting left of it changes the brightness.
                        mSwipe = mDownX > getWidth() / 2 ? SWIPE_VOLUME : SWIPE_BRIGHTNESS;
                    }
                }
                if (mSwipe == SWIPE_SEEK && mPrepared) {
                    int duration = mPlayer.getDuration();
                    // The full view width spans the whole duration. For example, with width 1000,
                    // duration 10000 and dx 500, the target is mDownPosition + 5000, clamped to
                    // 0..duration.
                    seekTo(Math.max(0, Math.min(duration, mDownPosition + (int) (dx * duration / getWidth()))));
                } else if (mSwipe == SWIPE_VOLUME) {
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // An upward drag (negative dy) raises the volume, and the full height spans
                    // the full range. For example, with max 15, height 800 and dy -400, the volume
                    // rises by round(7.5), which is 8.
                    int volume = mDownVolume - Math.round(dy * max / getHeight());
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                } else if (mSwipe == SWIPE_BRIGHTNESS) {
                    WindowManager.LayoutParams lp = mWindow.getAttributes();
                    // An upward drag raises brightness by the fraction of the height moved,
                    // clamped to 0.01..1. For example, from 1.0 a downward drag of a quarter of
                    // the height gives 0.75.
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, mDownBrightness - dy / getHeight()));
                    mWindow.setAttributes(lp);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never left the slop counts as a tap.
                if (mSwipe == SWIPE_NONE) {
                    if (mControlsDisabled) {
                        // While controls are disabled, a tap toggles only the top frame; the
                        // bottom frame stays hidden.
                        showControls(mToolbarFrame.getVisibility() != VISIBLE, false);
                    } else {
                        // The bottom frame's visibility decides both frames, so they toggle
                        // together.
                        boolean show = mControlsFrame.getVisibility() != VISIBLE;
                        showControls(show, show);
                    }
                }
                break;
        }
        // Consuming every event makes the view receive the MOVE and UP that follow a DOWN.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // The seek bar's maximum is in milliseconds, the same unit as getCurrentPosition, so
        // progress maps one-to-one.
        mSeeker.setMax(mp.getDuration());
        mLabelDuration.setText(format(mp.getDuration()));
        updateProgress();
        mCallback.onPrepared(this);
        // Auto-start comes after the callback, so the callback's onPrepared sees a prepared player
        // that has not started yet.
        if (mAutoPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mBtnPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mHandler.removeCallbacks(mUpdateProgress);
        updateProgress();
        mCallback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mCallback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mCallback.onBuffering(percent);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        // The player is detached first, so it stops drawing into the surface before the surface is
        // released.
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Releases the player but keeps its last position, which the activity reads in onDestroy.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // release keeps the last position in mLastPosition, so getCurrentPosition still answers
        // after detach.
        release();
    }
}
