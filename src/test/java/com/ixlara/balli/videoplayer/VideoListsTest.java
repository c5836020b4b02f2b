/*
 * Drives MainActivity under Robolectric against three small videos in two folders, indexed by the
 * media provider, and checks the folder grid and the video lists through their views. setUp builds
 * fresh files, provider rows and activity for each test. Each test opens a folder or all videos,
 * then reads rows from the RecyclerView by adapter position. Selection, delete, share and info go
 * through the ViewFiles fragment's action mode, read by reflection, and dialogs are taken as
 * ShadowDialog's latest. The paused main looper is drained after each step, because posted work
 * runs only when asked.
 */
package com.ixlara.balli.videoplayer;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.balli.videoplayer.views.activity.ViewFiles;
import com.ixlara.balli.videoplayer.views.adapter.ImageAdapter;
import com.ixlara.balli.videoplayer.views.adapter.ImageAdapterListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dmax.dialog.SpotsDialog;
import hdev.ixlara.balli.videoplayer.views.DefaultAlbumLoader;
import standin.media.MediaStoreProvider;

/** The video lists: a folder's or every video, list and grid, thumbnails and multi-select. */
@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {

    /**
     * Kept so that paths, sizes and existence can be compared with intents, dialog text and the
     * disk after deletes.
     */
    private File film, beach, party;
    private MainActivity activity;

    /**
     * Durations are 125000, 65000 and 3725000 ms, which show as 2:05, 1:05 and 1:02:05. party is
     * newest, 100 s after beach, and film is the oldest.
     */
    @Before
    public void setUp() {
        MediaStoreProvider media = TestVideos.install();
        // The parent folder names Movies and Camera become the two buckets that the folder grid
        // shows.
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "videos");
        film = TestVideos.video(new File(root, "Movies"), "film.mp4", 125000, 1_600_000_000_000L);
        beach = TestVideos.video(new File(root, "Camera"), "beach.mp4", 65000, 1_700_000_000_000L);
        party = TestVideos.video(new File(root, "Camera"), "party.mkv", 3725000, 1_700_000_100_000L);
        // Scanned once, after all three files exist and before the activity is built.
        media.scan(root);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void tappingAFolderShowsTheDialogThenItsVideosAndATapPlaysOne() {
        GridView folders = activity.findViewById(R.id.fragment_create_gallery_listview);
        // Grid position 0 is Camera, as the title check below shows.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Dialog spots = ShadowDialog.getLatestDialog();
        assertTrue(spots instanceof SpotsDialog);
        // Online (the shadow's mobile network is connected), so it is not cancelled at once.
        assertTrue(spots.isShowing());
        // A plain idle would not run delayed tasks. Advancing the looper's clock by 3 s lets the
        // dialog's timed close run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(spots.isShowing());

        assertEquals("Camera", activity.getTitle().toString());
        assertEquals(asList("party.mkv", "beach.mp4"), texts(R.id.txtVideoName));
        // 3725000 ms is 1 h 2 min 5 s, so it gains an hour field. 65000 ms has no hours and shows
        // as minutes and seconds only.
        assertEquals(asList("1:02:05", "01:05"), texts(R.id.txtDuration2));

        // A tap on a video opens the player with its path and the folder's list.
        row(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(beach.getAbsolutePath(), play.getStringExtra("path"));
        assertEquals(asList(party.getAbsolutePath(), beach.getAbsolutePath()), play.getStringArrayListExtra("list"));
    }

    @Test
    public void theButtonSwitchesListRowsAndGridCells() throws Exception {
        openFolder(0);
        Button button = activity.findViewById(R.id.button3);
        // The button's label names the layout currently shown: rows in one column here.
        assertEquals("List view", button.getText().toString());
        assertLayout(ImageAdapterListView.class, 1);

        button.performClick();
        idle();
        assertEquals("Grid view", button.getText().toString());
        assertLayout(ImageAdapter.class, 2);
        // Grid cells carry their duration in txtDuration, not txtDuration2 as list rows do.
        assertEquals(asList("1:02:05", "01:05"), texts(R.id.txtDuration));

        // Back from all videos the grid is built anew: it shows the selection, and a deleted cell
        // goes, from the player's list too.
        openAll();
        activity.onBackPressed();
        idle();
        assertLayout(ImageAdapter.class, 2);
        row(1).performLongClick();
        idle();
        // A long press selects the cell and paints its background gray.
        assertEquals(Color.GRAY, ((ColorDrawable) row(1).getBackground()).getColor());
        action(R.id.action_delete);
        // The first positive button confirms the delete of beach, Camera's row 1.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The second positive button dismisses the result message.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list().getChildCount());
        assertEquals(asList("1:02:05"), texts(R.id.txtDuration));
        row(0).performClick();
        assertEquals(asList(party.getAbsolutePath()), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("list"));

        // Looked up again, since the back navigation rebuilt the fragment's views.
        button = activity.findViewById(R.id.button3);
        button.performClick();
        idle();
        assertEquals("List view", button.getText().toString());
        assertLayout(ImageAdapterListView.class, 1);
        assertEquals(asList("party.mkv"), texts(R.id.txtVideoName));

        // Back from all videos, the folder keeps its list in one column.
        openAll();
        activity.onBackPressed();
        idle();
        assertLayout(ImageAdapterListView.class, 1);
    }

    @Test
    public void allVideosFromTheMenuListsEveryVideo() {
        openAll();
        // The three videos in date order, oldest first, across both folders.
        assertEquals(asList("film.mp4", "beach.mp4", "party.mkv"), texts(R.id.txtVideoName));
        assertEquals(asList("02:05", "01:05", "1:02:05"), texts(R.id.txtDuration2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsLoadOnThePoolAndComeBackFromTheCache() throws Exception {
        // Native graphics mode makes the decoded frame hold real pixels to test.
        openAll();
        ImageView row = row(0).findViewById(R.id.img2);
        // The video's middle frame is registered by TestVideos, coloured from its duration (125 %
        // 256 = 125 green).
        awaitLoad(row);
        // film.mp4's middle frame (TestVideos colours it by duration).
        assertEquals(Color.rgb(40, 125, 160), bitmap(row).getPixel(0, 0));

        // A loader of its own, with a cache separate from the list's.
        DefaultAlbumLoader loader = new DefaultAlbumLoader();
        ImageView first = new ImageView(activity);
        int id = idOf(film);
        loader.loadVideo(first, film.getPath(), id, 130, 100);
        awaitLoad(first);
        Bitmap bitmap = bitmap(first);
        assertNotNull(bitmap);

        // Gone from the provider: a fresh loader gets nothing, the first one still has it cached.
        deleteFromProvider(film);
        // The provider no longer has the row, and delete also removed the file from disk.
        ImageView fresh = new ImageView(activity);
        new DefaultAlbumLoader().loadVideo(fresh, film.getPath(), id, 130, 100);
        awaitLoad(fresh);
        // A thumbnail that cannot be found still ends as a BitmapDrawable, but with no bitmap.
        assertNull(bitmap(fresh));

        ImageView second = new ImageView(activity);
        loader.loadVideo(second, film.getPath(), id, 130, 100);
        // Only the looper is drained, with no wait for the pool: the cached bitmap is returned
        // without a background load.
        idle();
        assertSame(bitmap, bitmap(second));

        // The list's rows share one loader: row 0 bound again comes from its cache.
        row(0).performLongClick();
        // Changing the selection binds row 0 again.
        idle();
        ImageView rebound = row(0).findViewById(R.id.img2);
        awaitLoad(rebound);
        assertEquals(Color.rgb(40, 125, 160), bitmap(rebound).getPixel(0, 0));

        // A view given another video before its first load ends keeps the later video.
        ImageView reused = new ImageView(activity);
        // beach is not in this loader's cache, so its load is still running when film is requested
        // for the same view.
        loader.loadVideo(reused, beach.getPath(), idOf(beach), 130, 100);
        loader.loadVideo(reused, film.getPath(), id, 130, 100);
        idle();
        // Waits up to 5 s (500 × 10 ms) for beach's background result to be posted. The idle below
        // then runs it, and film's bitmap must survive it.
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        idle();
        assertSame(bitmap, bitmap(reused));
    }

    @Test
    public void longPressStartsTheActionModeAndTapsCountTheSelection() throws Exception {
        openAll();
        row(0).performLongClick();
        // The action mode's title is the number of selected rows.
        assertEquals("1", mode().getTitle());
        row(1).performClick();
        assertEquals("2", mode().getTitle());
        row(0).performClick();
        assertEquals("1", mode().getTitle());
        row(1).performClick();
        // Deselecting the last row ends the action mode, and the fragment leaves multi-select.
        assertNull(mode());
        assertFalse(viewFiles().getMultiSelect());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedFiles() throws Exception {
        openAll();
        row(0).performLongClick();
        // Selects film (row 0) and party (row 2).
        row(2).performClick();

        action(R.id.action_delete);
        // Cancelling deletes nothing and keeps both rows selected.
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(film.exists() && party.exists());
        assertEquals(3, count());
        assertEquals("2", mode().getTitle());

        // Deselects party, so only film is deleted.
        row(2).performClick();
        action(R.id.action_delete);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(film.exists());
        assertTrue(beach.exists() && party.exists());
        // Counts rows in the provider, which removes a row's file together with the row.
        assertEquals(2, count());
        assertEquals("Successfully Deleted", dialogText(android.R.id.message));

        button(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(mode());
        assertEquals(asList("beach.mp4", "party.mkv"), texts(R.id.txtVideoName));

        // The player's list and the info on the rest no longer hold the deleted file.
        row(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(asList(beach.getAbsolutePath(), party.getAbsolutePath()), play.getStringArrayListExtra("list"));
        row(0).performLongClick();
        row(1).performClick();
        action(R.id.action_info);
        String message = dialogText(android.R.id.message);
        // The count and the word are joined with no space.
        assertTrue(message, message.contains("2videos"));
        // The total size in bytes of the two files still selected.
        assertTrue(message, message.contains(String.valueOf(beach.length() + party.length())));
    }

    @Test
    public void shareSendsTheFirstSelectedFile() throws Exception {
        openAll();
        row(1).performLongClick();
        // film is added second, so the share carries beach, the long-pressed file.
        row(0).performClick();
        action(R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("beach.mp4", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(beach), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void infoShowsOneFileOrTheCountAndTotalSize() throws Exception {
        openAll();
        row(2).performLongClick();
        action(R.id.action_info);
        assertEquals("party.mkv", dialogText(R.id.textView));
        assertEquals(party.getAbsolutePath(), dialogText(R.id.textView2));
        // The info dialog pads hours to two digits, unlike the list's 1:02:05.
        assertEquals("01:02:05", dialogText(R.id.textView4));
        // Whole kilobytes, by integer division of the byte length.
        assertEquals(party.length() / 1024 + "KB", dialogText(R.id.textView10));

        // A second selection switches the info to a count-and-size summary.
        row(0).performClick();
        action(R.id.action_info);
        String message = dialogText(android.R.id.message);
        assertTrue(message, message.contains("2videos"));
        assertTrue(message, message.contains(String.valueOf(party.length() + film.length())));
    }

    private static void idle() {
        // Runs only tasks already due, not delayed ones.
        shadowOf(getMainLooper()).idle();
    }

    private void openFolder(int position) {
        GridView folders = activity.findViewById(R.id.fragment_create_gallery_listview);
        // The clicked item's id is passed as its position.
        folders.performItemClick(folders.getChildAt(position), position, position);
        idle();
    }

    private void openAll() {
        // Picks the all-videos item from the options menu.
        shadowOf(activity).clickMenuItem(R.id.all_videos);
        idle();
    }

    private ViewFiles viewFiles() {
        // Null when the video list fragment is not shown.
        return (ViewFiles) activity.getSupportFragmentManager().findFragmentByTag("FRAGVIEWFILES");
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rc);
    }

    private View row(int position) {
        // Throws NullPointerException if the row at that position is not laid out. All three rows
        // fit on screen.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        // Every adapter item is read, so every row must have a bound view.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void assertLayout(Class<?> adapter, int columns) {
        assertEquals(adapter, list().getAdapter().getClass());
        assertEquals(columns, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
    }

    private ActionMode mode() throws Exception {
        // Reads the fragment's private field. It holds null when no action mode is active.
        Field field = ViewFiles.class.getDeclaredField("actMode");
        field.setAccessible(true);
        return (ActionMode) field.get(viewFiles());
    }

    /** Taps an item of the action mode's menu. */
    private void action(int id) throws Exception {
        // Flag 0 runs the item's action as a user tap does.
        mode().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static Button button(int which) {
        // Casts to the support library's AlertDialog, so the latest dialog must be one.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void awaitLoad(ImageView view) throws InterruptedException {
        // A ColorDrawable is the placeholder shown while loading. The loop stops when a result is
        // set, or silently after 5 s, and drains the looper so the pool's posted result gets
        // applied.
        for (int i = 0; i < 500 && view.getDrawable() instanceof ColorDrawable; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private int count() {
        // A null projection returns every column. Only the row count is used.
        Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private int idOf(File f) {
        Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{f.getAbsolutePath()}, null);
        // Assumes the file was indexed. Otherwise getInt fails on an empty cursor.
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    private void deleteFromProvider(File f) {
        // The provider ignores the uri and reads the table for any uri, so this removes film's row
        // and its file from disk.
        activity.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?",
                new String[]{f.getAbsolutePath()});
    }
}
