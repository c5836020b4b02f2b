/*
 * Plays a local video file, passed as the "path" extra, full screen in an ExooPlayer view, and
 * steps through an optional "list" of paths with forward and back buttons and on completion.
 * Default SharedPreferences hold the last opened path under "recent" and the playback position in
 * milliseconds, as a string, under "recent_time". When the launch path equals the previous
 * "recent" value, the player pauses as it starts and a dialog offers to resume or start over. A
 * lock button hides the main toolbar and disables controls, and a rotate button toggles
 * orientation or unlocks. Runnables posted on one Handler hide and show the system bars in two
 * delayed steps.
 */
package com.selnerel.tool.videoplayer;

import hdev.ixlara.balli.videoplayer.ExooPlayer;
import hdev.ixlara.balli.videoplayer.ExooPlayerCallback;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FullscreenActivity extends AppCompatActivity implements SurfaceHolder.Callback
{
    private static final String ACTION_PLAY = "com.example.action.PLAY";
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    /**
     * Milliseconds between the first and second steps of hide() and show(); the overflow button
     * also uses it before re-entering immersive mode.
     */
    private static final int UI_ANIMATION_DELAY = 300;

    private SparseArray<PointF> mActivePointers;

    private ExooPlayer mExooPlayer;

    /**
     * True while the UI counts as shown; toggle() reads it, hide() clears it and show() sets it.
     */
    private boolean mVisible;
    /**
     * Created while the activity is built, so it posts to the main thread's Looper; onDestroy
     * drops every pending runnable from it.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Second hide step, posted UI_ANIMATION_DELAY after hide() and after an overflow-button tap,
     * which applies the full immersive flag set.
     */
    private final Runnable mHidePart2Runnable = new Runnable()
    {
        @SuppressLint("InlinedApi")
        @Override
        public void run()
        {
            // IMMERSIVE_STICKY lets a swipe reveal the bars briefly, after which they hide again
            // without clearing these flags.
            mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    };

    /**
     * Second show step; getActionBar() returns the platform action bar, which can be null, hence
     * the check.
     */
    private final Runnable mShowPart2Runnable = new Runnable()
    {
        @Override
        public void run()
        {
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
            {
                actionBar.show();
            }
        }
    };


    /**
     * Posted only through delayedHide(), so each new delay replaces the one before it.
     */
    private final Runnable mHideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hide();
        }
    };
    /**
     * Returns false so the touch still reaches the view, while the auto-hide timer restarts at
     * 3000 ms on every touch.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if (AUTO_HIDE)
            {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };
    /**
     * Swapped in visibility by lock and unlock: lockToolbar shows only while locked.
     */
    Toolbar lockToolbar, mainToolbar;
    /**
     * True while controls are locked; the rotate button unlocks instead of rotating while it is
     * set.
     */
    boolean lock = false;
    /**
     * Mirrors the last requested orientation; it starts true to match the landscape request in
     * onCreate.
     */
    boolean landscape = true;
    ImageButton imforward,imbackward,imunlock,imrot,imlock;
    /**
     * VideoName is the file name of the launch path; vname follows the item currently playing and
     * titles the resume dialog.
     */
    private String VideoName,vname;
    /**
     * path is set only in onCreate, so every resume check compares the launch file, not the
     * current list item; recent_time is the saved position read once at creation.
     */
    String path,recent_time,previousPath;
    NotificationManager mNotificationManager;
    /**
     * resumeAnswer stays 0 until a resume-dialog button is pressed, then 123 blocks the dialog and
     * the auto-pause from repeating.
     */
    int resumeAnswer = 0,count=0;
    /**
     * Raw list whose items are matched to path with equals() and turned into paths with
     * toString().
     */
    ArrayList mAlbumFiles;
    SharedPreferences sp;
    /**
     * Position of the current item in mAlbumFiles; it stays 0 when the launch path is not in the
     * list.
     */
    int index=0;
    AlertDialog dialog;
    float mVideoHeight;
    float mVideoWidth;
    /**
     * Playback pauses whenever the activity leaves the foreground, and onResume does not restart
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mExooPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending hide and show runnables would otherwise run against a destroyed view.
        mHideHandler.removeCallbacksAndMessages(null);
        // An unanswered resume dialog leaves the saved position as it was.
        if (path.equals(previousPath) && resumeAnswer == 0) {
            return;
        }
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences( this );
        SharedPreferences.Editor e = s.edit();
        // Stores the current player position whichever list item is playing; commit() writes
        // synchronously.
        e.putString( "recent_time", String.valueOf(mExooPlayer.getCurrentPosition()) );
        e.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        // The launching intent must carry a "path" string extra.
        Bundle b = getIntent().getExtras();
        path = b.getString("path");
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before "recent" is overwritten, so it holds the path from the previous launch; for
        // example, opening /a.mp4 twice gives "" the first time and "/a.mp4" the second, which
        // triggers the resume flow.
        previousPath = s.getString("recent", "");
        recent_time=s.getString( "recent_time", "" );
        SharedPreferences.Editor e = s.edit();
        e.putString("recent", path);

        e.commit();
        // Without a "list" extra an empty list is used, so forward, back and completion find no
        // next item and never switch files.
        if (null != (b.getParcelableArrayList("list")))
            this.mAlbumFiles = b.getParcelableArrayList("list");
        else
            this.mAlbumFiles = new ArrayList();
        sp = PreferenceManager.getDefaultSharedPreferences( this );
        // Text after the last '/': "/sdcard/Movies/clip.mp4" gives "clip.mp4"; a path with no '/'
        // gives lastIndexOf -1, so substring(0) keeps the whole string.
        VideoName=path.substring(path.lastIndexOf("/") + 1);
        mActivePointers = new SparseArray<>();
        mVisible = true;
        mExooPlayer = findViewById(R.id.bvp);
        // The player is reset before it gets a new source; every file switch below repeats this
        // order.
        mExooPlayer.reset();
        mExooPlayer.setSource(Uri.fromFile(new File(path)));
        mExooPlayer.getToolbar().setTitle(VideoName);
        vname=VideoName;

        int x = 0;
        // The loop scans the whole list without stopping, so with duplicates the last matching
        // position wins.
        for(x=0;x<mAlbumFiles.size();x++)
        {
            if(mAlbumFiles.get(x).equals(path))
            {
                index=x;
            }
        }
        imforward=mExooPlayer.mControlsFrame.findViewById( R.id.imageButton3 );
        // Advances only when a later item exists, then records the new path in "recent" so the
        // next launch compares against it, and titles the toolbar with its file name.
        imforward.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index < mAlbumFiles.size()-1) {
                    index++;

                    String paths = mAlbumFiles.get(index).toString();
                    SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
                    SharedPreferences.Editor e = s.edit();
                    e.putString("recent", paths);
                    e.commit();
                    mExooPlayer.reset();
                    mExooPlayer.setSource(Uri.fromFile(new File(paths)));
                    mExooPlayer.getToolbar().setTitle(mAlbumFiles.get(index).toString().substring(mAlbumFiles.get(index).toString().lastIndexOf("/") + 1));
                    vname=mAlbumFiles.get(index).toString().substring(mAlbumFiles.get(index).toString().lastIndexOf("/") + 1);
                }
            }
            } );
        // The lock button lives in the controls frame and the unlock button in the toolbar frame,
        // which stays reachable while controls are disabled.
        imlock=mExooPlayer.mControlsFrame.findViewById( R.id.imageButton4 );
        imunlock=mExooPlayer.mToolbarFrame.findViewById(R.id.imageButton5);
        imunlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlock shows the main toolbar and rotate button again, hides itself, and fades
                // the controls back in.
                mainToolbar.setVisibility( View.VISIBLE );
                lockToolbar.setVisibility( View.INVISIBLE );
                lock = false;
                imrot.setVisibility( View.VISIBLE );
                imunlock.setVisibility(View.INVISIBLE);
                // Cancelling first stops a running animation from overriding the alpha reset; the
                // fade then runs from alpha 0 to 1 with translation restored to 0.
                mExooPlayer.mControlsFrame.animate().cancel();
                mExooPlayer.mControlsFrame.setAlpha( 0.0f );
                mExooPlayer.mControlsFrame.setVisibility( View.VISIBLE );
                mExooPlayer.mControlsFrame
                        .animate()
                        .alpha( 1.0f )
                        .translationY( 0.0f )
                        .setListener( null )
                        .setInterpolator( new DecelerateInterpolator() )
                        .start();
                mExooPlayer.enableControls();
            }
        });

        imlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lock swaps in the lock toolbar, shows unlock, hides rotate, then calls
                // ShowHalfControl before disabling controls.
                mainToolbar.setVisibility( View.INVISIBLE );
                lockToolbar.setVisibility( View.VISIBLE );
                lock = true;
                imunlock.setVisibility(View.VISIBLE);
                imrot.setVisibility(View.INVISIBLE);
                mExooPlayer.ShowHalfControl();
                mExooPlayer.disableControls();
                }
        });
        imbackward=mExooPlayer.mControlsFrame.findViewById( R.id.imageButton2 );
        imbackward.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the forward button, stopping at index 0.
                if (index > 0) {
                    index--;
                    String paths = mAlbumFiles.get(index).toString();
                    SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
                    SharedPreferences.Editor e = s.edit();
                    e.putString("recent", paths);
                    e.commit();
                    mExooPlayer.reset();
                    mExooPlayer.setSource(Uri.fromFile(new File(paths)));
                    mExooPlayer.getToolbar().setTitle(mAlbumFiles.get(index).toString().substring(mAlbumFiles.get(index).toString().lastIndexOf("/") + 1));
                    vname=mAlbumFiles.get(index).toString().substring(mAlbumFiles.get(index).toString().lastIndexOf("/") + 1);
                }
            }
            } );
        imrot=mExooPlayer.mToolbarFrame.findViewById(R.id.fgh);
        imrot.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While locked, this button restores the unlocked state and sets its own icon, the
                // same as the unlock button apart from that icon.
                if(lock)
                {
                    mainToolbar.setVisibility( View.VISIBLE );
                    lockToolbar.setVisibility( View.INVISIBLE );
                    lock = false;
                    imrot.setImageResource(android.R.drawable.ic_menu_always_landscape_portrait);
                    mExooPlayer.mControlsFrame.animate().cancel();
                    mExooPlayer.mControlsFrame.setAlpha( 0.0f );
                    mExooPlayer.mControlsFrame.setVisibility( View.VISIBLE );
                    mExooPlayer.mControlsFrame
                            .animate()
                            .alpha( 1.0f )
                            .translationY( 0.0f )
                            .setListener( null )
                            .setInterpolator( new DecelerateInterpolator() )
                            .start();
                    mExooPlayer.enableControls();
                }
                else {
                    // Flips between the two orientations; since landscape starts true, the first
                    // tap requests portrait.
                    if (landscape) {
                        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                        landscape = false;
                    } else {
                        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                        landscape = true;
                    }
                }
            }
            });
        // Hide-on-play and auto-play are set before the callback is attached.
        mExooPlayer.setHideControlsOnPlay(true);
        mExooPlayer.setAutoPlay(true);
        mExooPlayer.enableSwipeGestures(getWindow());

        mExooPlayer.setCallback(new ExooPlayerCallback() {
            @Override
            public void onStarted(ExooPlayer player) {
                Log.i("yes","Started");
                // On reopening the launch file before any dialog answer, auto-play is paused so
                // playback waits for the choice in onPrepared.
                if(path.equals(previousPath)&&resumeAnswer==0) {
                    mExooPlayer.pause();

                }
            }

            @Override
            public void onPaused(ExooPlayer player) {

            }

            @Override
            public void onPreparing(ExooPlayer player) {

            }

            @Override
            public void onPrepared(ExooPlayer player)
            {
                // The dialog appears only in the same case as the pause in onStarted; once either
                // button sets resumeAnswer, later prepares skip it.
                if(path.equals(previousPath)&&resumeAnswer==0)
                {
                    if(resumeAnswer==0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FullscreenActivity.this);
                        builder.setTitle(vname);
                        builder.setMessage("Do you wish to resume from where you Stopped?");
                        builder.create();
                        // Cancelling by back or an outside touch finishes the activity with
                        // resumeAnswer still 0.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });

                        // "Start Over" plays from the current position without seeking.
                        builder.setPositiveButton("Start Over", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumeAnswer = 123;
                                mExooPlayer.start();
                                dialog.dismiss();
                            }

                        });
                        builder.setNegativeButton("Resume", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumeAnswer = 123;
                                // The saved value comes from String.valueOf of the player
                                // position, so it is numeric whenever it is not empty; an empty
                                // value shows a toast and plays without seeking.
                                if(recent_time.equals(""))
                                    Toast.makeText(FullscreenActivity.this," Can not Resume!!!",Toast.LENGTH_SHORT).show();
                                else
                                    mExooPlayer.seekTo(Integer.parseInt(recent_time));
                                mExooPlayer.start();
                                dialog.dismiss();
                            }
                        });
                        dialog = builder.create();
                        dialog.show();
                    }
                }
            }

            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onError(ExooPlayer player, Exception e) {

            }

            @Override
            public void onCompletion(ExooPlayer player) {
                // Moves to the next list item the same way the forward button does.
                if (index < mAlbumFiles.size()-1) {
                    index++;

                    String paths = mAlbumFiles.get(index).toString();
                    SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
                    SharedPreferences.Editor e = s.edit();
                    e.putString("recent", paths);

                    e.commit();
                    mExooPlayer.reset();
                    mExooPlayer.setSource(Uri.fromFile(new File(paths)));
                    mExooPlayer.getToolbar().setTitle(mAlbumFiles.get(index).toString().substring(mAlbumFiles.get(index).toString().lastIndexOf("/") + 1));
                    vname=mAlbumFiles.get(index).toString().substring(mAlbumFiles.get(index).toString().lastIndexOf("/") + 1);
                }
                else {
                    // The finished file is saved at its start, not at its end.
                    mExooPlayer.seekTo(0);
                    // onBackPressed saves the position, which is 0 after the seek.
                    onBackPressed();
                }
            }

            @Override
            public void onToggleControls(ExooPlayer player, boolean isShowing) {

            }
        });


        // Matches the initial landscape = true.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        lockToolbar = mExooPlayer.mToolbarFrame.findViewById(R.id.toolbar1);
        mainToolbar = mExooPlayer.mToolbarFrame.findViewById(R.id.toolbar);
        // The back arrow goes through onBackPressed, so it also saves the position.
        mExooPlayer.getToolbar().setNavigationIcon( R.drawable.abc_ic_ab_back_material );
        mExooPlayer.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        lockToolbar.setVisibility(View.INVISIBLE);
        // The overflow button opens the popup and schedules the full immersive step
        // UI_ANIMATION_DELAY later.
        final ImageButton im = mainToolbar.findViewById(R.id.ghj);
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
                mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
            }
        });
    }

    /**
     * The one handled item opens a system chooser for any openable file with request code 0; when
     * no app can handle it, the exception is caught and nothing happens, and any other item
     * returns false.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu( this, v );
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate( R.menu.setso, popup.getMenu() );
        popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_main_setting:
                        Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
                        intent.setType( "*/*" );
                        intent.addCategory( Intent.CATEGORY_OPENABLE );

                        try {
                            startActivityForResult(
                                    Intent.createChooser( intent, "Select a File to Upload" ),
                                    0 );
                        } catch (ActivityNotFoundException ex) {
                        }
                        return true;
                    default:
                        return false;
                }
            }
        } );
        popup.show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100);
    }

    /**
     * Calls hide() or show() depending on mVisible.
     */
    private void toggle()
    {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * First step: it hides the action bar and sets layout flags so content is laid out as if the
     * bars were gone, then cancels any pending show step before scheduling the full hide.
     */
    private void hide()
    {
        // Hide UI first
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);

    }

    /**
     * Drops the hide-only flags and keeps the layout flags, then cancels any pending hide step
     * before scheduling the action bar's return.
     */
    @SuppressLint("InlinedApi")
    private void show()
    {
        // Show the system bar
        mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        mVisible = true;

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Removing first keeps at most one pending hide, so the latest call decides when it runs.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position goes into the bundle under "starttime", but onCreate does not read
        // savedInstanceState.
        outState.putInt("starttime", mExooPlayer.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onBackPressed() {
        // The position is saved after super.onBackPressed(), before onDestroy may save it again.
        super.onBackPressed();
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences( this );
        SharedPreferences.Editor e = s.edit();
        e.putString( "recent_time", String.valueOf(mExooPlayer.getCurrentPosition()) );
        e.commit();
        finish();
    }
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    public boolean isPlaying(){
        // Returns false while no player view has been found, instead of calling into a null
        // player.
        return mExooPlayer!= null && mExooPlayer.isPlaying();
    }
}
