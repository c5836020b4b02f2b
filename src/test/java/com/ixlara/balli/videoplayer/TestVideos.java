package com.ixlara.balli.videoplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.media.MediaStoreProvider;

/**
 * Video files for tests and the run command: a small file on disk, known to Robolectric's media
 * shadows (duration, size, a middle frame, MediaPlayer info), plus the media provider stand-in.
 */
public class TestVideos {

    /** Registers the media provider stand-in under the "media" authority. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * The file holds 100 bytes plus one per second of video, so sizes differ by video: 125000 ms
     * gives 225 bytes.
     */
    public static File video(File dir, String name, long durationMs, long lastModifiedMs) {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[(int) (100 + durationMs / 1000)]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // ThumbnailUtils asks for the frame at the middle of the video, in microseconds.
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // The green channel carries the whole seconds mod 256: 125000 ms gives rgb(40, 125, 160).
        frame.eraseColor(Color.rgb(40, (int) (durationMs / 1000 % 256), 160));
        // Milliseconds times 1000, halved: 125000 ms gives a frame at 62,500,000 µs.
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2, frame);

        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) durationMs, 0);
        // Registered under both the file uri and the bare path, since a player may be given
        // either.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        // Set after the write, which would otherwise leave the time of writing; the provider's
        // date columns come from it.
        f.setLastModified(lastModifiedMs);
        return f;
    }
}
