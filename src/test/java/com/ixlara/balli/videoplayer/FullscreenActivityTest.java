/*
 * Drives FullscreenActivity under Robolectric with shadow MediaPlayers whose duration and prepare
 * delay are registered per temporary file. Playback advances only as the main looper's clock is
 * idled. open starts the activity with "path" and "list" extras and waits past preparation. drag
 * and tap send DOWN, MOVE and UP events straight to the ExooPlayer found as bvp. The tests check
 * auto-play and control toggling, walking the list, the resume dialog driven by the "recent" and
 * "recent_time" preferences, locking and orientation, the popup menu, and swipes.
 */
package com.ixlara.balli.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import hdev.ixlara.balli.videoplayer.ExooPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
    /**
     * Each registered video takes this many milliseconds to prepare in the shadow player.
     */
    private static final int PREPARE = 100;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<FullscreenActivity> controller;
    private FullscreenActivity activity;
    private ExooPlayer player;

    private String video(String name, int durationMs) throws Exception {
        File f = tmp.newFile(name);
        // A MediaPlayer given this file's Uri uses the registered duration and prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(f)),
                new ShadowMediaPlayer.MediaInfo(durationMs, PREPARE));
        return f.getPath();
    }

    /** Opens path as ImageAdapter does and lets it prepare (the shadow clock runs a little late). */
    private void open(String path, String... list) {
        Intent i = new Intent(app, FullscreenActivity.class);
        i.putExtra("path", path);
        i.putExtra("list", new ArrayList<>(Arrays.asList(list)));
        controller = Robolectric.buildActivity(FullscreenActivity.class, i).setup();
        activity = controller.get();
        player = activity.findViewById(R.id.bvp);
        idle(2 * PREPARE);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void near(int expected, int actual) {
        // Allows 100 ms of slack, about one tick of the player's progress update.
        assertEquals(expected, actual, 100);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        // A single MOVE is enough, because ExooPlayer classifies the swipe and applies it within
        // the same move.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void tap() {
        // Start and end points are equal, so the drag never passes the slop and ACTION_UP treats
        // it as a tap.
        drag(player.getWidth() / 2f, player.getHeight() / 2f, player.getWidth() / 2f, player.getHeight() / 2f);
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void playsByItselfTitledAndTapTogglesControls() throws Exception {
        String a = video("a.mp4", 10000);
        open(a, a);
        assertTrue(player.isPlaying());
        assertEquals("a.mp4", player.getToolbar().getTitle());
        // Both frames are expected hidden once playback has started by itself.
        assertEquals(View.INVISIBLE, player.mControlsFrame.getVisibility());
        assertEquals(View.INVISIBLE, player.mToolbarFrame.getVisibility());
        int start = player.getCurrentPosition();
        idle(2000);
        near(start + 2000, player.getCurrentPosition());
        // The seek bar follows the position through the player's 100 ms update loop.
        near(player.getCurrentPosition(), ((SeekBar) player.findViewById(R.id.seeker)).getProgress());
        tap();
        assertEquals(View.VISIBLE, player.mControlsFrame.getVisibility());
        assertEquals(View.VISIBLE, player.mToolbarFrame.getVisibility());
        click(R.id.play_pause);
        assertFalse(player.isPlaying());
        // The controls were visible, so this tap hides them again.
        tap();
        assertEquals(View.INVISIBLE, player.mControlsFrame.getVisibility());
    }

    @Test
    public void nextPreviousAndCompletionWalkTheList() throws Exception {
        String a = video("a.mp4", 3000), b = video("b.mp4", 3000), c = video("c.mp4", 3000);
        // Opens b from the list a, b, c. The test expects imageButton3 to move to the next entry
        // and imageButton2 to the previous, each change writing the path to "recent".
        open(b, a, b, c);
        click(R.id.imageButton3);
        assertEquals("c.mp4", player.getToolbar().getTitle());
        assertEquals(c, prefs.getString("recent", ""));
        click(R.id.imageButton2);
        click(R.id.imageButton2);
        assertEquals("a.mp4", player.getToolbar().getTitle());
        assertEquals(a, prefs.getString("recent", ""));
        idle(2 * PREPARE);
        assertTrue(player.isPlaying());
        // Three idle seconds finish a 3000 ms video, and the test expects the next entry to load.
        idle(3000);
        assertEquals("b.mp4", player.getToolbar().getTitle());
        assertEquals(b, prefs.getString("recent", ""));
        idle(2 * PREPARE + 3000);
        assertEquals("c.mp4", player.getToolbar().getTitle());
        idle(2 * PREPARE);
        assertTrue(player.isPlaying());
        assertFalse(activity.isFinishing());
        // When the last entry completes, the activity is expected to finish rather than wrap
        // around.
        idle(3000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeSeeksToStoredTimeAndLeavingStoresPosition() throws Exception {
        String a = video("a.mp4", 10000);
        // A "recent" path equal to the opened one, plus a stored time, should bring up the resume
        // dialog and hold playback until the user answers.
        prefs.edit().putString("recent", a).putString("recent_time", "4000").commit();
        open(a, a);
        assertFalse(player.isPlaying());
        assertTrue(dialog().isShowing());
        // The negative button resumes at 4000 ms, so one idle second later the position is near
        // 5000.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertTrue(player.isPlaying());
        near(5000, player.getCurrentPosition());
        controller.pause().stop().destroy();
        // After destroy, the player's kept last position is expected stored as a string under
        // "recent_time".
        assertEquals(String.valueOf(player.getCurrentPosition()), prefs.getString("recent_time", ""));
        near(5000, Integer.parseInt(prefs.getString("recent_time", "")));
    }

    @Test
    public void startOverCannotResumeAndCancel() throws Exception {
        String a = video("a.mp4", 10000);
        prefs.edit().putString("recent", a).putString("recent_time", "4000").commit();
        open(a, a);
        // The positive button is expected to start over from 0.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(player.isPlaying());
        near(1000, player.getCurrentPosition());

        // With an empty stored time, resuming is expected to show the toast and play anyway.
        prefs.edit().putString("recent_time", "").commit();
        open(a, a);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(" Can not Resume!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isPlaying());

        // Cancel closes the player and keeps the saved position.
        prefs.edit().putString("recent_time", "4000").commit();
        open(a, a);
        // Cancelling is expected to finish the activity and leave "recent_time" at "4000".
        dialog().cancel();
        idle(0);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("4000", prefs.getString("recent_time", ""));
    }

    @Test
    public void lockUnlockAndRotate() throws Exception {
        String a = video("a.mp4", 10000);
        open(a, a);
        // imageButton4 is expected to show toolbar1, imageButton5 and the top frame. The taps that
        // follow never show the bottom frame, and imageButton5 brings the controls back.
        click(R.id.imageButton4);
        assertEquals(View.VISIBLE, visibility(R.id.toolbar1));
        assertEquals(View.VISIBLE, visibility(R.id.imageButton5));
        assertEquals(View.VISIBLE, player.mToolbarFrame.getVisibility());
        tap();
        assertEquals(View.INVISIBLE, player.mControlsFrame.getVisibility());
        tap();
        assertEquals(View.INVISIBLE, player.mControlsFrame.getVisibility());
        click(R.id.imageButton5);
        assertEquals(View.INVISIBLE, visibility(R.id.toolbar1));
        assertEquals(View.VISIBLE, player.mControlsFrame.getVisibility());
        tap();
        assertEquals(View.INVISIBLE, player.mControlsFrame.getVisibility());
        tap();
        assertEquals(View.VISIBLE, player.mControlsFrame.getVisibility());

        // The activity is expected to start in landscape, with fgh switching to portrait and back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.fgh);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        click(R.id.fgh);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The device turning to landscape keeps this activity playing, with no resume dialog.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same activity instance is expected to survive the change, still playing and with no
        // resume dialog.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertTrue(player.isPlaying());
        assertNull(ShadowDialog.getLatestDialog());

        // After locking again, pressing fgh is expected to keep landscape, hide toolbar1 and show
        // the bottom controls; a tap then hides them.
        click(R.id.imageButton4);
        click(R.id.fgh);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.INVISIBLE, visibility(R.id.toolbar1));
        assertEquals(View.VISIBLE, player.mControlsFrame.getVisibility());
        tap();
        assertEquals(View.INVISIBLE, player.mControlsFrame.getVisibility());
    }

    @Test
    public void menuButtonOpensPopupWhoseItemOpensFileChooser() throws Exception {
        String a = video("a.mp4", 10000);
        open(a, a);
        // ghj is expected to open a popup whose first item, "Open File", starts a chooser that
        // wraps ACTION_GET_CONTENT.
        click(R.id.ghj);
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Open File", ((MenuItem) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
    }

    @Test
    public void swipesSeekAndChangeVolumeAndBrightness() throws Exception {
        String a = video("a.mp4", 10000);
        open(a, a);
        float w = player.getWidth(), h = player.getHeight();
        // Pausing first means only the swipe moves the position, which makes the assertion below
        // exact.
        player.pause();
        int start = player.getCurrentPosition();
        // A horizontal drag across half the width of a 10000 ms video should give exactly +5000
        // ms.
        drag(w / 4, h / 2, w * 3 / 4, h / 2);
        idle(0);
        assertEquals(start + 5000, player.getCurrentPosition());
        assertFalse(player.isPlaying());

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Starting from volume 0, an upward drag of half the height on the right half should give
        // about max / 2.
        drag(w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4);
        assertEquals(max / 2f, am.getStreamVolume(AudioManager.STREAM_MUSIC), 1f);

        // screenBrightness starts negative, so the swipe starts from 0.5. Moving up half the
        // height gives 1.0, the upper bound.
        drag(w / 4, h / 2, w / 4, 0);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Moving down a quarter of the height from 1.0 gives 0.75.
        drag(w / 4, h / 2, w / 4, h * 3 / 4);
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Vertical swipes are expected to leave the position alone.
        assertEquals(start + 5000, player.getCurrentPosition());
    }
}
