/*
 * Plays a local video file whose path arrives in the launching intent, in a landscape, full-screen
 * view with immersive system UI. The path and the last playback position are kept in default
 * shared preferences under "recent" and "recent_time"; when the launched path equals the
 * previously saved one, the player callbacks pause playback and ask whether to resume or start
 * over. An optional list extra lets the forward and back buttons, and the end of a file, step
 * through neighbouring files, rewriting "recent" each time. A lock mode swaps toolbars and
 * disables the player controls, and one handler schedules the staged hiding and showing of the
 * system bars.
 */
package com.ixlara.balli.videoplayer;

import hdev.ixlara.balli.videoplayer.ExooPlayer;
import hdev.ixlara.balli.videoplayer.ExooPlayerCallback;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class FullscreenActivity extends AppCompatActivity implements SurfaceHolder.Callback {
	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final int UI_ANIMATION_DELAY = 300;
	/**
	 * Single handler for every delayed UI runnable, so onDestroy can drop all pending ones with
	 * one call.
	 */
	private final Handler mHideHandler = new Handler();
	private String previousPath;
	/**
	 * True while the controls are locked; the rotate button then acts as unlock.
	 */
	boolean lock = false;
	/**
	 * Stays 0 until either resume dialog button is pressed, which sets it to 123; only zero versus
	 * nonzero matters to the checks in the callbacks and onDestroy.
	 */
	int resumeAnswer = 0;
	int count = 0;
	ImageButton imforward, imbackward, imunlock, imlock, imrot;
	float mVideoHeight;
	Toolbar lockToolbar, mainToolbar;
	private SparseArray<PointF> mActivePointers;
	
	/**
	 * Second stage of hide(), posted after UI_ANIMATION_DELAY (300 ms), which applies the full
	 * immersive flag set to the player view.
	 */
	private final Runnable mHidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	};
	/**
	 * Second stage of show(); does nothing when getActionBar() returns null.
	 */
	private final Runnable mShowPart2Runnable = new Runnable() {
		@Override
		public void run() {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
		}
	};
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	/**
	 * Restarts the 3000 ms hide timer on each touch and returns false, so the touched view still
	 * handles the event.
	 */
	private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (AUTO_HIDE) {
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}

			return false;
		}
	};
	float mVideoWidth;
	/**
	 * Raw list from the "list" extra; each entry becomes a file path through toString().
	 */
	ArrayList mAlbumFiles;
	/**
	 * Saved position read at launch; an empty string means nothing was stored.
	 */
	String recent_time;
	private boolean mVisible;
	private ExooPlayer mExooPlayer;
	NotificationManager mNotificationManager;
	private static final String ACTION_PLAY = "com.example.action.PLAY";
	private String VideoName;
	SharedPreferences sp;
	private String vname;

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here keeps playback from running while the activity is not in the foreground.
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
		// Pending hide or show runnables would otherwise run against a destroyed activity.
		mHideHandler.removeCallbacksAndMessages(null);
		// An unanswered resume dialog leaves the saved position as it was.
		if (path.equals(previousPath) && resumeAnswer == 0) {
			return;
		}
		// Stores the position reached so a later launch of the same file can offer to resume from
		// it.
		SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
		SharedPreferences.Editor e = s.edit();
		e.putString("recent_time", String.valueOf(mExooPlayer.getCurrentPosition()));
		e.commit();

	}

	String path;
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen);

		// The launching intent must carry extras with a "path" string; without extras b is null
		// and the next line throws.
		Bundle b = getIntent().getExtras();
		
		path = b.getString("path");
		SharedPreferences s= PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
        // Must be read before "recent" is overwritten below, otherwise previousPath would always
        // equal path and the resume prompt would show on every launch.
        previousPath=	 s.getString("recent", "");    
        recent_time=	 s.getString("recent_time", "");    
        Editor e=s.edit();
        e.putString("recent", path);
        e.commit();
		if ( b.getParcelableArrayList("list")!= null) {
			mAlbumFiles =  b.getParcelableArrayList("list");
		} else {
			mAlbumFiles = new ArrayList<>();
			
		}

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Keeps the text after the last '/', for example "/sdcard/Movies/a.mp4" gives "a.mp4"; a
		// path without '/' gives lastIndexOf -1, so the whole string is kept.
		VideoName = path.substring(path.lastIndexOf("/") + 1);
		mActivePointers = new SparseArray<PointF>();
		mVisible = true;
		mExooPlayer = findViewById(R.id.bvp);
		// Player is reset before each new source, here and wherever the file changes.
		mExooPlayer.reset();
		mExooPlayer.setSource(Uri.fromFile(new File(path)));

		mExooPlayer.getToolbar().setTitle(VideoName);
        vname=VideoName;
        
		// Locates the launched file in the list so forward and back step from it; if several
		// entries match, the last one wins, and with no match index stays 0.
		for (int x = 0; x < mAlbumFiles.size(); x++) {
			if (mAlbumFiles.get(x).equals(path)) {
				index = x;
			}
		}
		imforward = mExooPlayer.mControlsFrame
				.findViewById(R.id.imageButton3);
		
		imforward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing on the last entry: with three files and index 2, 2 < 2 fails.
				if (index < mAlbumFiles.size() - 1) {
					index++;
					String paths = mAlbumFiles.get(index).toString();
					SharedPreferences s = PreferenceManager
							.getDefaultSharedPreferences(FullscreenActivity.this);
					Editor e = s.edit();
					// Rewrites "recent" to the new file, while the path field keeps the launch
					// path, so the resume checks in the callbacks still compare against the
					// launched file.
					e.putString("recent", paths);
					e.commit();
					mExooPlayer.reset();
					mExooPlayer.setSource(Uri.fromFile(new File(paths)));
					mExooPlayer.getToolbar()
							.setTitle(
									mAlbumFiles.get(index)
											.toString()
											.substring(
										mAlbumFiles.get(index)
													.toString()
													.lastIndexOf("/") + 1));
                    // Keeps the resume dialog title in step with the file now playing.
                    vname=mAlbumFiles.get(index)
							.toString()
							.substring(
						mAlbumFiles.get(index)
									.toString()
									.lastIndexOf("/")+1 );
					

				}
				
			}
		});

		imlock = mExooPlayer.mControlsFrame
				.findViewById(R.id.imageButton4);
		imunlock = mExooPlayer.mToolbarFrame
				.findViewById(R.id.imageButton5);
		imunlock.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainToolbar.setVisibility(View.VISIBLE);
				lockToolbar.setVisibility(View.INVISIBLE);
				lock=false;
				imrot.setVisibility(View.VISIBLE);
				imunlock.setVisibility(View.INVISIBLE);

			
				 // Cancelling first stops a running animation from overriding the fade-in that
				 // starts from alpha 0.
				 mExooPlayer.mControlsFrame.animate().cancel(); 
				 mExooPlayer.mControlsFrame.setAlpha(0f);
				  mExooPlayer.mControlsFrame.setVisibility(View.VISIBLE);
		          mExooPlayer.mControlsFrame.animate().alpha(1f).translationY(0)
				  .setListener(null).setInterpolator(new DecelerateInterpolator()).start(); 
		
				 
				 mExooPlayer.enableControls();
			}
		}));
		imlock.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Locking hides the main toolbar and rotate button, shows the unlock bar, and
				// disables the player controls.
				mainToolbar.setVisibility(View.INVISIBLE);
				lockToolbar.setVisibility(View.VISIBLE);
				lock=true;
				imunlock.setVisibility(View.VISIBLE);
				imrot.setVisibility(View.INVISIBLE);
				mExooPlayer.ShowHalfControl();
				mExooPlayer.disableControls();
			}
		}));

		imbackward = mExooPlayer.mControlsFrame
				.findViewById(R.id.imageButton2);
		imbackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at the first entry, mirroring the forward bound.
				if (index > 0) {
					index--;
					String paths = mAlbumFiles.get(index).toString();
					SharedPreferences s = PreferenceManager
							.getDefaultSharedPreferences(FullscreenActivity.this);
					Editor e = s.edit();
					e.putString("recent", paths);
					e.commit();
					mExooPlayer.reset();
					mExooPlayer.setSource(Uri.fromFile(new File(paths)));
					mExooPlayer.getToolbar()
							.setTitle(
									mAlbumFiles.get(index)
											.toString()
											.substring(
									mAlbumFiles.get(index)
													.toString()
													.lastIndexOf("/") + 1));

                    vname=mAlbumFiles.get(index)
							.toString()
							.substring(
							mAlbumFiles.get(index)
									.toString()
									.lastIndexOf("/")+1 );
                  
				}
				
			}
		});

		imrot = mExooPlayer.mToolbarFrame
				.findViewById(R.id.fgh);

		imrot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While locked, this button acts as unlock. Otherwise it flips orientation between
				// portrait and landscape, tracked by the landscape flag, which starts as true to
				// match the landscape request in onCreate.
				if(lock){mainToolbar.setVisibility(View.VISIBLE);
				lockToolbar.setVisibility(View.INVISIBLE);
				lock=false;
				// Restores the rotate icon when this button ends a lock.
				imrot.setImageResource(android.R.drawable.ic_menu_always_landscape_portrait);
				
				
			
				 mExooPlayer.mControlsFrame.animate().cancel(); 
				 mExooPlayer.mControlsFrame.setAlpha(0f);
				  mExooPlayer.mControlsFrame.setVisibility(View.VISIBLE);
		          mExooPlayer.mControlsFrame.animate().alpha(1f).translationY(0)
				  .setListener(null).setInterpolator(new DecelerateInterpolator()).start(); 
		
				 
				 mExooPlayer.enableControls();}
				else if( landscape ){  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				   landscape=false;
				   	}
				else{	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				    landscape=true;}

			}
		});
		mExooPlayer.setHideControlsOnPlay(true);
		mExooPlayer.setAutoPlay(true);
		mExooPlayer.enableSwipeGestures(getWindow());
		mExooPlayer.setCallback(new ExooPlayerCallback() {

			@Override
			public void onStarted(ExooPlayer player) {

				Log.i("yes", "Started");
				// Autoplay starts the relaunched file before the user has answered, so playback is
				// held here until a dialog button calls start().
				if(path.equals(previousPath)&&resumeAnswer==0)
				{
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
			public void onPrepared(ExooPlayer player) {
				// Shown only for a relaunch of the saved path and only while unanswered; since
				// resumeAnswer is never reset to 0, it appears once per activity.
				if(path.equals(previousPath)&&resumeAnswer==0)
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(FullscreenActivity.this);

					
					
					 builder.setTitle(vname);
					 builder.setMessage("Do you wish to resume from where you Stopped?");
					 builder.create();
					 // Dismissing the dialog without choosing closes the whole screen.
					 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						FullscreenActivity.this.finish();
							
						}
					});
					 builder.setPositiveButton("Start Over" ,new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Start Over plays from the player's current position without
								// seeking.
								resumeAnswer=123;
								mExooPlayer.start();
								dialog.dismiss();
								
								
							}
						});
				
					builder.setNegativeButton("Resume" ,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							resumeAnswer=123;
							// The stored value is written with String.valueOf of the position, so
							// a nonempty value parses back; an empty one shows a toast and plays
							// without seeking.
							if(recent_time.equals(""))
							{
								Toast.makeText(FullscreenActivity.this, " Can not Resume!!!", Toast.LENGTH_SHORT).show();
								
							}
							else
							{
								
								mExooPlayer.seekTo(Integer.parseInt(recent_time));
							}
							mExooPlayer.start();
							dialog.dismiss();
							
							
						}
					});
				      // Kept in a field so the shown dialog stays reachable from the activity.
				      dialog = builder.create();
					 
						dialog.show();
					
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
				// Advances through the list like the forward button; on the last entry it leaves
				// the screen instead.
				if (index < mAlbumFiles.size() - 1) {
					index++;
					String paths = mAlbumFiles.get(index).toString();
					SharedPreferences s = PreferenceManager
							.getDefaultSharedPreferences(FullscreenActivity.this);
					Editor e = s.edit();
					e.putString("recent", paths);
					e.commit();
					mExooPlayer.reset();
					mExooPlayer.setSource(Uri.fromFile(new File(paths)));
					mExooPlayer.getToolbar()
							.setTitle(
									mAlbumFiles.get(index)
											.toString()
											.substring(
											mAlbumFiles.get(index)
													.toString()
													.lastIndexOf("/") + 1));

                    vname=mAlbumFiles.get(index)
							.toString()
							.substring(
							        mAlbumFiles.get(index)
									.toString()
									.lastIndexOf("/")+1 );
					

				}
				else
				{
					// The finished file is saved at its start, not at its end.
					mExooPlayer.seekTo(0);
					onBackPressed();
				}

			}

			@Override
			public void onToggleControls(ExooPlayer player, boolean isShowing) {

			}
		});
		
		// Requested after the callbacks are set up. landscape starts as true to stay consistent
		// with this landscape request.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Looked up after the lock and unlock listeners are set; they read these fields only on
		// later clicks, by which time both are assigned.
		lockToolbar = mExooPlayer.mToolbarFrame.findViewById(R.id.toolbar1);
		mainToolbar = mExooPlayer.mToolbarFrame.findViewById(R.id.toolbar);
		mExooPlayer.getToolbar().setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		mExooPlayer.getToolbar().setNavigationOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});

		// toolbar1 (lockToolbar) is the locked-state bar and toolbar (mainToolbar) the normal one.
		// Only one is visible at a time.
		lockToolbar.setVisibility(View.INVISIBLE);
		// The menu button opens the popup and reapplies the immersive flags after 300 ms, since
		// the popup can bring the system bars back.
		ImageButton im = mainToolbar.findViewById(R.id.ghj);
		im.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(v);
				mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);

			}
		}));

	}

	public void showPopup(View v) {

		PopupMenu popup = new PopupMenu(FullscreenActivity.this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.setso, popup.getMenu());
		// Only menu_main_setting is handled, by opening a chooser for any openable file type with
		// request code 0; other items return false and stay unhandled.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {

				case R.id.menu_main_setting:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);

					try {
						startActivityForResult(Intent.createChooser(intent,
								"Select a File to Upload"), 0);
					} catch (ActivityNotFoundException ex) {

					}

					return true;

				default:
					return false;

				}

			}
		});

		popup.show();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Trigger the initial hide() shortly after the activity has been
		// created, to briefly hint to the user that UI controls
		// are available.
		delayedHide(100);
	}

	/**
	 * Chooses hide or show from mVisible, which both methods keep current.
	 */
	private void toggle() {
		if (mVisible) {
			hide();
		} else {
			show();
		}
	}

	private void hide() {
		// Hide UI first
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		mVisible = false;

		mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		// Cancels a pending show stage so it cannot undo this hide.
		mHideHandler.removeCallbacks(mShowPart2Runnable);
		mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
	}

	@SuppressLint("InlinedApi")
	private void show() {
		// Show the system bar
		mExooPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		mVisible = true;

		// Schedule a runnable to display UI elements after a delay
		mHideHandler.removeCallbacks(mHidePart2Runnable);
		mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
	}

	private void delayedHide(int delayMillis) {
		// Removing first means only the most recent delay is in effect.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saves the current position under "starttime" in the instance state bundle.
		outState.putInt("starttime", mExooPlayer.getCurrentPosition());

		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
		SharedPreferences.Editor e = s.edit();
		// Saves the position whenever the user leaves with back, including the completion path
		// after its seek to 0.
		e.putString("recent_time", String.valueOf(mExooPlayer.getCurrentPosition()));
		e.commit();
		finish();
		
	}
	/**
	 * Tracks the orientation last requested; starts true to match the landscape request in
	 * onCreate.
	 */
	boolean landscape=true;

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}

	public boolean isPlaying() {
		// Null check covers calls made before onCreate has found the player view.
		if (mExooPlayer != null && mExooPlayer.isPlaying()) {
			return true;
		}
		return false;
	}
	AlertDialog dialog;
}
