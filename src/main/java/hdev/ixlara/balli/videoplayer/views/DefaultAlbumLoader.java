/*
 * Loads video thumbnails into ImageViews by media store id and keeps the decoded bitmaps in a
 * byte-bounded LRU cache. loadVideo tags the view with the file path, then either posts a cached
 * bitmap or shows a placeholder and queues a LoadAlbumVideoTask on a six-thread pool. That task
 * reads the thumbnail, caches it and posts it back. Every image is set on the main thread through
 * one shared Handler, and BitmapHolder skips views whose tag has changed since the load was
 * queued.
 */
package hdev.ixlara.balli.videoplayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import hdev.ixlara.balli.videoplayer.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultAlbumLoader {

    private static final String TAG = DefaultAlbumLoader.class.getSimpleName();

    /**
     * Created lazily by getHandler and shared by every loader instance; bound to the main looper
     * so posted runnables touch views on the UI thread.
     */
    private static Handler instanceHandler;

    private static Drawable sPlaceHolderDrawable = new ColorDrawable(Color.parseColor("#FF2B2B2B"));
    private LruCache<String, Bitmap> mLruCache = null;
    private ExecutorService mExecutorService = null;

    /**
     * Instantiates a new Default album loader.
     */
    public DefaultAlbumLoader(){
        mExecutorService = Executors.newFixedThreadPool(6);
        // The cache budget is in bytes: with a 256 MB heap limit the cache holds up to 32 MB of
        // bitmaps.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Use an eighth of the max memory as the cache size
        mLruCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measures each entry by its pixel byte count, so evictions follow the byte budget
                // rather than the number of entries.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public void loadVideo(ImageView imageView, String filePath, int id, int resWidth, int resHeight) {
        imageView.setTag(R.id.album_image_load_tag, filePath);
        // The cache is keyed by the media id and requested size, while the tag checked before
        // display is the file path.
        Bitmap bitmap = this.getImageFromCache(String.valueOf(id), resWidth, resHeight);
        if (bitmap == null) {
            imageView.setImageDrawable(sPlaceHolderDrawable);
            mExecutorService.execute(new LoadAlbumVideoTask(this, imageView, id, resWidth, resHeight));
        } else {
            BitmapHolder bh = new BitmapHolder();
            bh.mImageView = imageView;
            bh.mTargetPath = filePath;
            bh.mBitmap = bitmap;
            // A cache hit is still posted rather than set directly, so the image is applied on the
            // main thread whichever thread called loadVideo.
            getHandler().post(bh);
        }
    }

    private static Bitmap readVideoFromId(Context context, int id) throws Exception {
        // Read the video thumbnail from the media store.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 asks for no downsampling; resWidth and resHeight affect only the
        // cache key, not the decoded size.
        options.inSampleSize = 1;
        return  MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, options);
    }

    private static class BitmapHolder implements Runnable {
        ImageView mImageView;
        String mTargetPath;
        Bitmap mBitmap;

        @Override
        public void run() {
            // A view that was given another file meanwhile keeps that file's image.
            if (mTargetPath.equals(mImageView.getTag(R.id.album_image_load_tag))) {
                mImageView.setImageBitmap(mBitmap);
            }
        }
    }

    private static class LoadAlbumVideoTask implements Runnable{
        private ImageView mImageView;
        private String mTargetPath;
        private int mId;
        private DefaultAlbumLoader mLoader;
        private int mViewWidth;
        private int mViewHeight;
        /**
         * Instantiates a new Load album video task.
         *
         * @param loader    the loader which owns this task
         * @param imageView the image view
         * @param id        the media store id of the video
         * @param vWidth    the v width
         * @param vHeight   the v height
         */
        LoadAlbumVideoTask(DefaultAlbumLoader loader, ImageView imageView, int id,  int vWidth, int vHeight){
            this.mLoader = loader;
            this.mId = id;
            this.mImageView = imageView;
            // loadVideo tags the view with the file path before it queues this task.
            this.mTargetPath = (String) imageView.getTag(R.id.album_image_load_tag);
            this.mViewWidth = vWidth;
            this.mViewHeight = vHeight;
        }

        public void run() {
            Bitmap bitmap = null;

            if (bitmap == null) {
                    try {
                        bitmap = readVideoFromId(mImageView.getContext(), mId);
                    } catch (Exception e) {
                        Log.w(TAG, "Load thumbnail error, the path of file: ", e);
                    }

            }
            postResult(mId, bitmap);
        }

        private void postResult(int id, Bitmap result) {
            // A null result from a failed read is not cached, so a later loadVideo for the same id
            // queues a fresh read.
            this.mLoader.addImageToCache(String.valueOf(id), mViewWidth, mViewHeight, result);
            BitmapHolder bh = new BitmapHolder();
            bh.mBitmap = result;
            bh.mImageView = this.mImageView;
            bh.mTargetPath = this.mTargetPath;
            getHandler().post(bh);
        }
    }

    private Bitmap getImageFromCache(String key, int vWidth, int vHeight) {
        synchronized (this.mLruCache) {
            // Keys join id, width and height as text; for example, id 42 at 96x96 gives "429696".
            return this.mLruCache.get(key + vWidth + vHeight);
        }
    }

    private void addImageToCache(String key, int vWidth, int vHeight, Bitmap image) {
        // An existing entry is kept, so when two tasks load the same key the first stored bitmap
        // stays.
        if (this.getImageFromCache(key, vWidth, vHeight) == null && image != null) {
            synchronized (this.mLruCache) {
                this.mLruCache.put(key + vWidth + vHeight, image);
            }
        }
    }

    private static Handler getHandler(){
        // Double-checked creation: the outer test skips locking once the handler exists, and the
        // inner test stops two threads from each building one.
        if(instanceHandler == null){
            synchronized (DefaultAlbumLoader.class){
                if(instanceHandler == null){
                    instanceHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return instanceHandler;
    }
}
