/*
 * Creates videos in two folders under a temporary root with TestVideos, scans them in, and starts
 * MainActivity under Robolectric. The tests check that the folder list shows "New" (two videos)
 * before "Old" (one) and that button2 switches between list and grid. They also check the options
 * menu and that the settings checkbox reads and writes the "bm" preference.
 */
package com.ixlara.balli.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlara.balli.videoplayer.views.activity.SettingActivity;
import com.ixlara.balli.videoplayer.views.activity.ViewFiles;
import com.ixlara.balli.videoplayer.views.adapter.GalleryAlbumAdapter;
import com.ixlara.balli.videoplayer.views.adapter.GalleryAlbumAdapterListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The start (folder list), its options menu and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity start() throws Exception {
        File root = tmp.getRoot();
        // One video goes in "Old" and two in "New", so the expected counts are 1 and 2.
        TestVideos.video(new File(root, "Old"), "a.mp4", 1000, 1_000_000L);
        TestVideos.video(new File(root, "New"), "b.mp4", 1000, 3_000_000L);
        TestVideos.video(new File(root, "New"), "c.mp4", 1000, 2_000_000L);
        TestVideos.install().scan(root);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread work so the folder list is filled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void folderListShowsFoldersNewestFirstAndSwitchesListAndGrid() throws Exception {
        MainActivity activity = start();
        assertEquals("Folder View", activity.getTitle().toString());
        GridView grid = activity.findViewById(R.id.fragment_create_gallery_listview);
        Button button = activity.findViewById(R.id.button2);

        // The list starts in list mode: the list-row adapter, one column and the "List view"
        // label. Each press of button2 switches to the other mode.
        assertEquals(GalleryAlbumAdapterListView.class, grid.getAdapter().getClass());
        assertEquals(2, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("New", text(first, R.id.txtAlbumName));
        assertEquals("2", text(first, R.id.txtAlbumCount));
        assertEquals("Old", text(second, R.id.txtAlbumName));
        assertEquals("1", text(second, R.id.txtAlbumCount));
        assertEquals(1, grid.getNumColumns());
        assertEquals("List view", button.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalleryAlbumAdapter.class, grid.getAdapter().getClass());
        assertEquals("New", text(grid.getAdapter().getView(0, null, grid), R.id.txtAlbumName));
        assertEquals(2, grid.getNumColumns());
        assertEquals("Grid view", button.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalleryAlbumAdapterListView.class, grid.getAdapter().getClass());
        assertEquals(1, grid.getNumColumns());
        assertEquals("List view", button.getText().toString());
    }

    @Test
    public void optionsMenuOpensAllVideosAndSettings() throws Exception {
        MainActivity activity = start();

        // clickMenuItem passes on what onOptionsItemSelected returned, which is true for both
        // handled items.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.all_videos));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment files = activity.getSupportFragmentManager().findFragmentByTag("FRAGVIEWFILES");
        assertTrue(files instanceof ViewFiles);
        // The single back-stack entry comes from addToBackStack in MainActivity.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void settingsShowAndStoreBm() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A stored "yes" is expected to show as checked and be rewritten as "true". Unchecking
        // should store "", and a new settings screen should read "" as unchecked.
        prefs.edit().putString("bm", "yes").commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox box = activity.findViewById(R.id.checkBox);
        assertTrue(box.isChecked());
        assertEquals("true", prefs.getString("bm", null));

        box.performClick();
        assertFalse(box.isChecked());
        assertEquals("", prefs.getString("bm", null));

        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        box = activity.findViewById(R.id.checkBox);
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals("true", prefs.getString("bm", null));
    }
}
