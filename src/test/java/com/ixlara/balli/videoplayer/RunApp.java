/*
 * Starts MainActivity under Robolectric over a real folder of video files and prints its title,
 * then each folder row's name and count. The folder comes from the "videos" system property. Every
 * file under it is registered with the MediaPlayer shadow, and the media provider then scans it
 * into its table. Only after that is the activity built, and the main looper drained so the folder
 * grid is filled before it is read.
 */
package com.ixlara.balli.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The run command (README), not a test: `mvn -q test -Dtest=RunApp -Dvideos=DIR` scans the video
 * files under DIR into the media stand-in, starts MainActivity and prints the folder list.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Without -Dvideos the current working directory is scanned.
        File dir = new File(System.getProperty("videos", "."));
        // Registers every file, whatever its extension, while the scan below keeps only known
        // video extensions.
        register(dir);
        TestVideos.install().scan(dir);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's main looper holds posted work until asked, so the rows posted during setup
        // are run here.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(activity.getTitle());
        GridView folders = activity.findViewById(R.id.fragment_create_gallery_listview);
        ListAdapter adapter = folders.getAdapter();
        // A missing adapter prints nothing past the title, rather than throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row for each position, so rows
            // are read without the grid being laid out.
            View row = adapter.getView(i, null, folders);
            System.out.println(((TextView) row.findViewById(R.id.txtAlbumName)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txtAlbumCount)).getText());
        }
    }

    /** Lets the MediaPlayer shadow play every file under dir. */
    private static void register(File dir) {
        // listFiles gives null for a path that is not a readable directory, and the loop guard
        // then skips it.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                register(files[i]);
            } else {
                // An empty MediaInfo is enough for the shadow to accept this data source when the
                // player is given the file's Uri.
                ShadowMediaPlayer.addMediaInfo(
                        DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(files[i])),
                        new ShadowMediaPlayer.MediaInfo());
            }
        }
    }
}
