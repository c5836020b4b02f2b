/*
 * Plays a local video file named by the launch intent's "path" extra in a full-screen player, with
 * previous, next and auto-advance through an optional "list" extra of paths. Default shared
 * preferences link sessions: "recent" holds the last file path and "recent_time" the last position
 * as a string. onCreate reads the old "recent" before overwriting it, and when it matches path the
 * player's start is paused and onPrepared asks whether to start over or resume, with resumeAnswer
 * marking that an answer was given. The position is saved on back press and in onDestroy, and
 * handler runnables hide the system bars.
 */
package com.mirolor.rajputana.videoplayer;

import hdev.ixlara.balli.videoplayer.ExooPlayer;
import hdev.ixlara.balli.videoplayer.ExooPlayerCallback;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class FullscreenActivity extends AppCompatActivity implements
		SurfaceHolder.Callback
{

	private final static String ACTION_PLAY = "com.example.action.PLAY";
	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	 /**
	  * File name shown in the toolbar for the launching path; set once in onCreate, unlike vname,
	  * which follows list navigation.
	  */
	 private String VideoName;
	private static final int UI_ANIMATION_DELAY = 300;
	private final Handler mHideHandler = new Handler();
	private ExooPlayer mExooPlayer;
	private boolean mVisible;
	ArrayList mAlbumFiles;
	/**
	 * Last saved playback position read from "recent_time", or "" when none was ever saved; the
	 * Resume button parses it back to an int.
	 */
	String recent_time;
	AlertDialog dialog;
	 ImageButton imforward, imbackward,imlock,imunlock,imrot;
	Toolbar lockToolbar, mainToolbar;
	/**
	 * True while the controls are locked; set by the lock button, cleared by unlock and by the
	 * rotate button's locked branch.
	 */
	boolean lock=false;
    /**
     * Stays 0 until the resume dialog is answered, then becomes 123; this class only ever compares
     * it with 0, so the exact nonzero value does not matter.
     */
    int resumeAnswer=0;
	 SharedPreferences sp;
	private SparseArray<PointF> mActivePointers;
	NotificationManager mNotificationManager;
	float mVideoHeight;
	float mVideoWidth;

	 int count = 0;
	private String vname;

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses on leaving the foreground; onResume only calls super, so nothing here restarts
		// playback.
		mExooPlayer.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops every pending hide and show runnable so none of them touches the player after the
		// activity is gone.
		mHideHandler.removeCallbacksAndMessages(null);
		// An unanswered resume dialog leaves the saved position as it was.
		if (path.equals(previousPath) && resumeAnswer == 0) {
			return;
		}
		 // Reached when the launch file differs from the previous session's, or when the resume
		 // question was answered.
		 SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
		 
		 SharedPreferences.Editor e = s.edit();
	    // The position is stored as a decimal string, e.g. 45230 becomes "45230", which the Resume
	    // button turns back into an int with Integer.parseInt.
	    e.putString("recent_time", String.valueOf(mExooPlayer.getCurrentPosition()));
	       
	       
	       e.commit();
		
	}

	/**
	 * The "recent" path left by the previous launch, or "" if none was stored.
	 */
	private String previousPath;
	/**
	 * The path this activity was launched with; it is never reassigned when moving through the
	 * list, so every resume check refers to this file.
	 */
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fullscreen);
		
		Bundle b = getIntent().getExtras();
		path = b.getString("path");
		
		
		 SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
		 // Read before "recent" is overwritten below, so previousPath holds the previous session's
		 // file and is compared with path to decide whether to offer a resume.
		 previousPath = s.getString("recent", "");
		 // Read now, before any save later in this session changes it.
		 recent_time = s.getString("recent_time", "");
		 
		 SharedPreferences.Editor e = s.edit();
	    // Committed synchronously so the next launch sees this file as the previous one.
	    e.putString("recent", path);
	       
	       
	       e.commit();
		// Without a "list" extra the list is empty, which turns off previous, next and
		// auto-advance: index stays 0, 0 > 0 fails and 0 < -1 fails.
		if (b.getParcelableArrayList("list") != null) {
                 mAlbumFiles =b.getParcelableArrayList("list");
            }
            else
                {
                mAlbumFiles = new ArrayList<>();
            }
        sp= PreferenceManager.getDefaultSharedPreferences(this);
		 // Takes the text after the last '/', e.g. "/sdcard/Movies/clip.mp4" gives "clip.mp4"; a
		 // path with no '/' gives -1 + 1 = 0, so the whole string.
		 VideoName = path.substring(path.lastIndexOf("/") + 1);
       

		mActivePointers = new SparseArray<>();
		mVisible = true;
		mExooPlayer = findViewById(R.id.bvp);
		// The player is reset before a source is set; the forward, backward and completion
		// handlers use the same reset-then-setSource order.
		mExooPlayer.reset();
		mExooPlayer.setSource(Uri.fromFile(new File(path)));
   mExooPlayer.getToolbar().setTitle(VideoName);
		vname = VideoName;
		
		// Finds the launch path in the list with equals; the last match wins, and index stays 0 if
		// nothing matches. E.g. list [a, b, c] with path b gives index 1.
		for (int x = 0; x < mAlbumFiles.size(); x++) {
			if (mAlbumFiles.get(x).equals(path)) {
				index = x;
			}
		}
		
	imforward = mExooPlayer.mControlsFrame
				.findViewById(R.id.imageButton3);
		imforward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Advances only while a later entry exists: with three entries, index 2 fails 2 <
				// 2 and the click does nothing.
				if (index < mAlbumFiles.size() - 1) {
					index++;
					String paths = mAlbumFiles.get(index).toString();

					 SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
					 
					 SharedPreferences.Editor e = s.edit();
				    // Records the new file as "recent" for the next launch; path is left
				    // unchanged.
				    e.putString("recent", paths);
				       
				       
				       e.commit();
					mExooPlayer.reset();
					mExooPlayer.setSource(Uri.fromFile(new File(paths)));
					// Both the title and vname use the text after the last '/' of the list entry.
					mExooPlayer.getToolbar().setTitle(mAlbumFiles.get(index).toString().substring(mAlbumFiles.get(index).toString().lastIndexOf("/") + 1));
					vname=mAlbumFiles.get(index).toString().substring(mAlbumFiles.get(index).toString().lastIndexOf("/") + 1);

				}
			}
		});
		
		// Lock and unlock swap two toolbars: mainToolbar is shown when unlocked, lockToolbar when
		// locked.
		imlock=mExooPlayer.mControlsFrame
				.findViewById(R.id.imageButton4);
		// Unlike lock, forward and backward, the unlock and rotate buttons are looked up in the
		// toolbar frame rather than the controls frame.
		imunlock=mExooPlayer.mToolbarFrame
				.findViewById(R.id.imageButton5);
		// Undoes lock: shows mainToolbar and rotate, hides itself, and fades the controls back in
		// before enabling them again.
		imunlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				
				mainToolbar.setVisibility(View.VISIBLE);
				lockToolbar.setVisibility(View.INVISIBLE);
				lock=false;
				imrot.setVisibility(View.VISIBLE);
				imunlock.setVisibility(View.INVISIBLE);
				// Any running animation is cancelled and alpha is reset to 0, so the fade always
				// runs from transparent to opaque and translationY ends at 0.
				mExooPlayer.mControlsFrame.animate().cancel();
				 mExooPlayer.mControlsFrame.setAlpha(0f);
	                mExooPlayer.mControlsFrame.setVisibility(View.VISIBLE);
				mExooPlayer.mControlsFrame.animate().alpha(1f).translationY(0f).setListener
					(null).setInterpolator(new DecelerateInterpolator()).start();
				mExooPlayer.enableControls();
			}
		});
		// Lock hides rotate and shows unlock, then disables the player's controls; only unlock or
		// rotate's locked branch reverse this.
		imlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				mainToolbar.setVisibility(View.INVISIBLE);
				lockToolbar.setVisibility(View.VISIBLE);
				lock=true;
				imunlock.setVisibility(View.VISIBLE);
				imrot.setVisibility(View.INVISIBLE);
				
				mExooPlayer.ShowHalfControl();
				mExooPlayer.disableControls();
			}
		});
		imbackward = mExooPlayer.mControlsFrame
				.findViewById(R.id.imageButton2);
		imbackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps back only when index is above 0, so the first entry has no predecessor.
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
		});
		imrot=mExooPlayer.mToolbarFrame
				.findViewById(R.id.fgh);
		imrot.setOnClickListener(new View.OnClickListener() {
			
			// When locked, rotate repeats the unlock steps and sets its landscape/portrait icon;
			// otherwise it flips the screen orientation and the landscape flag.
			@Override
			public void onClick(View view)
			{   if(lock){
				mainToolbar.setVisibility(View.VISIBLE);
				lockToolbar.setVisibility(View.INVISIBLE);
				lock=false;
				imrot.setImageResource(android.R.drawable.ic_menu_always_landscape_portrait);
				mExooPlayer.mControlsFrame.animate().cancel();
				 mExooPlayer.mControlsFrame.setAlpha(0f);
	                mExooPlayer.mControlsFrame.setVisibility(View.VISIBLE);
				mExooPlayer.mControlsFrame.animate().alpha(1f).translationY(0f).setListener
					(null).setInterpolator(new DecelerateInterpolator()).start();
				mExooPlayer.enableControls();}
				else{if(landscape){
				// Value 1 requests portrait and 0 requests landscape, matching the landscape flag
				// set beside each call.
				setRequestedOrientation(1);
						landscape=false;}
				else{
				setRequestedOrientation(0);
				landscape=true;
			}}
			}
		});


		// set the player params
		mExooPlayer.setHideControlsOnPlay(true);
		// With autoplay on, preparing leads straight to a start, which onStarted pauses while a
		// resume question is pending.
		mExooPlayer.setAutoPlay(true);
		mExooPlayer.enableSwipeGestures(getWindow());
		mExooPlayer.setCallback(new ExooPlayerCallback()
		{
			@Override
			public void onStarted(ExooPlayer castPlayer)
			{
				Log.i("yes", "Started");
				// resumeAnswer stays 0 until the user answers the resume dialog; after that, starts
				// are left alone.
				if (path.equals(previousPath)
						&& resumeAnswer == 0) {
					// Holds playback while the dialog shown from onPrepared is open.
					mExooPlayer.pause();
				}

			}

			@Override
			public void onPaused(ExooPlayer castPlayer)
			{
			}

			@Override
			public void onPreparing(ExooPlayer castPlayer)
			{
			}

			@Override
			public void onPrepared(ExooPlayer castPlayer)
			{
				// Asks only when the launch file matches the previous session's and no answer has
				// been given yet; after an answer it never asks again.
				if (path.equals(previousPath)
						&& resumeAnswer == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FullscreenActivity.this);
					builder.setTitle(vname);
					builder.setMessage("Do you wish to resume from where you Stopped?");
					builder.create();
					// Backing out of the dialog closes the activity with resumeAnswer still 0, so
					// onDestroy keeps the old saved position.
					builder.setOnCancelListener(new AlertDialog.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							finish();
						}
					});
					// Start Over plays without seeking, so recent_time is not used.
					builder.setPositiveButton("Start Over",
									new AlertDialog.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Setting resumeAnswer stops onStarted from pausing
											// again when start() runs.
											resumeAnswer=123;
											mExooPlayer.start();
											dialog.dismiss();
										}
									});
					// Resume sits on the negative button; it seeks to the saved position unless
					// none was stored, then starts playback either way.
					builder.setNegativeButton("Resume",
									new AlertDialog.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											 resumeAnswer=123;
											// recent_time is "" only when the preference was never
											// written, because "" is the default used when reading
											// it.
											if (recent_time.equals("")) {
												Toast.makeText(FullscreenActivity.this, " Can not Resume!!!", Toast.LENGTH_SHORT).show();
											} else {
												// E.g. a saved "45230" seeks to 45230 before start.
												mExooPlayer.seekTo(Integer.parseInt(recent_time));
											}
											mExooPlayer.start();
											dialog.dismiss();
										}
									});
                    dialog = builder.create();

					dialog.show();
				

				}
			}

			@Override
			public void onBuffering(int percent)
			{
			}

			@Override
			public void onError(ExooPlayer castPlayer, Exception e)
			{
			}

			@Override
			public void onCompletion(ExooPlayer castPlayer)
			{
				// On completion the next list entry is loaded the same way as the forward button;
				// after the last entry the activity ends through onBackPressed.
				if (index < mAlbumFiles.size() - 1) {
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
				else{
					// The finished file is saved at its start, not at its end.
					mExooPlayer.seekTo(0);
					onBackPressed(); 
				}
			}

			@Override
			public void onToggleControls(ExooPlayer castPlayer, boolean isShowing)
			{

			}
		});
		// Opens in landscape, which matches the initial landscape == true.
		setRequestedOrientation(0);
		lockToolbar = mExooPlayer.mToolbarFrame.findViewById(R.id.toolbar1);

		mainToolbar = mExooPlayer.mToolbarFrame.findViewById(R.id.toolbar);
		
		  // The player's toolbar gets a back arrow that goes through onBackPressed, so leaving
		  // this way saves the position.
		  mExooPlayer.getToolbar().setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		  mExooPlayer.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            
             @Override
             public void onClick(View v)
             {
            	 onBackPressed();
             }
         });
		// Starts unlocked, with only mainToolbar visible.
		lockToolbar.setVisibility(View.INVISIBLE);
		ImageButton im = mainToolbar.findViewById(R.id.ghj);
		im.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showPopup(v);
				// Hides the system bars again 300 ms after the popup opens.
				mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
			}
		});
	}

	/**
	 * Shows the overflow menu; only menu_main_setting is handled, by opening a system chooser for
	 * any openable file with request code 0.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.setso, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{

				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					boolean flag = false;

					switch (item.getItemId()) {

						case R.id.menu_main_setting:
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("*/*");
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							try {
								startActivityForResult(
										Intent.createChooser(intent, "Select a File to Upload"), 0);
							} catch (ActivityNotFoundException ex) {
							}
							// The item counts as handled even when no app could show the chooser.
							flag = true;
							break;
					}
					// Any other item returns false and is left unhandled here.
					return flag;
				}
			});
		popup.show();
	}


	/**
	 * Touch listener to use for in-layout UI controls to delay hiding the
	 * system UI. This is to prevent the jarring behavior of controls going away
	 * while interacting with activity UI.
	 */
	private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			delayedHide(AUTO_HIDE_DELAY_MILLIS);
			return false;
		}
	};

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
	 * Switches between hide and show based on mVisible.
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
	 * Hides the system UI.
	 */
	private void hide()
	{
		// Hide UI first
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		// mVisible changes at once, before the delayed part runs, so toggle sees the new state
		// immediately.
		mVisible = false;

		// Schedule a runnable to remove the status and navigation bar after a
		// delay
		mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		// A show part still queued is dropped so it cannot bring the action bar back after this
		// hide.
		mHideHandler.removeCallbacks(mShowPart2Runnable);
		mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
	}

	private final Runnable mHidePart2Runnable = new Runnable()
	{
		@SuppressLint("InlinedApi")
		@Override
		public void run()
		{
			// Delayed removal of status and navigation bar

			// Note that some of these constants are new as of API 16 (Jelly
			// Bean)
			// and API 19 (KitKat). It is safe to use them, as they are inlined
			// at compile-time and do nothing on earlier devices.
			mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				
		}
	};

	/**
	 * Mirror of hide: sets the layout flags now, cancels any queued hide part, and shows the
	 * action bar after UI_ANIMATION_DELAY.
	 */
	@SuppressLint("InlinedApi")
	private void show()
	{
		// Show the system bar
		mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		mVisible = true;

		// Schedule a runnable to display UI elements after a delay
		mHideHandler.removeCallbacks(mHidePart2Runnable);
		mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
	}

	private final Runnable mShowPart2Runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Delayed display of UI elements
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
		}
	};
	/**
	 * Runs the full hide; only delayedHide queues it.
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
	 * Schedules a call to hide() in delay milliseconds, canceling any
	 * previously scheduled calls.
	 */
	private void delayedHide(int delayMillis)
	{
		// Removing first leaves a single pending hide, so the latest delay wins: delayedHide(100)
		// followed by delayedHide(3000) hides after 3000 ms.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        outState.putInt("starttime", mExooPlayer.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

	/**
	 * The surface callbacks take no action.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
	}

	/**
	 * Returns false while the player is still null, so this can be called before onCreate has set
	 * it.
	 */
	public boolean isPlaying()
	{
		return mExooPlayer != null && mExooPlayer.isPlaying();
	}
    /**
     * Saves the position on every back press, unlike onDestroy, which skips the save while a
     * resume question is unanswered; after the last file completes this saves 0 because of the
     * seekTo(0) before it.
     */
    public   void onBackPressed() {
        super.onBackPressed();

        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = s.edit();
        e.putString("recent_time", String.valueOf(mExooPlayer.getCurrentPosition()));
        e.commit();

        finish();

    }

   
	/**
	 * Starts true to match the landscape request made in onCreate; the rotate button flips it.
	 */
	boolean landscape = true;
	/**
	 * Position of the playing file in mAlbumFiles; set in onCreate and moved by forward, backward
	 * and completion.
	 */
	int index = 0;
	
}
