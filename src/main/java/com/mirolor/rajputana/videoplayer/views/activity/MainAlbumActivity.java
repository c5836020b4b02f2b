/*
 * Lists the device's video folders and opens one on tap. On view creation, getVideoList runs one
 * grouped MediaStore query that yields one row per bucket, and adds each named bucket with its
 * video count to arrayListAlbums. setData then shows that list in a single GridView: one column
 * with the list adapter, or two columns with the grid adapter, according to columnCount. The
 * button flips columnCount and calls setData again. A tap on an album starts a spinner and an
 * interstitial ad load, then initVideoImages queries that bucket's videos and replaces this
 * fragment with ViewFiles, passing them in its arguments.
 */
package com.mirolor.rajputana.videoplayer.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mirolor.rajputana.videoplayer.R;
import com.ixlara.balli.videoplayer.views.adapter.GalleryAlbumAdapter;
import com.ixlara.balli.videoplayer.views.adapter.GalleryAlbumAdapterListView;
import com.ixlara.balli.videoplayer.views.model.GalleryPhotoAlbum;
import com.ixlara.balli.videoplayer.views.model.MediaObject;
import com.ixlara.balli.videoplayer.views.utils.MediaType;
import com.ixlara.balli.videoplayer.views.utils.Utils;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

public class MainAlbumActivity extends Fragment implements AdapterView.OnItemClickListener {

    private GridView lvPhotoAlbum;
    private GalleryAlbumAdapter galleryAlbumAdapter;
    private GalleryAlbumAdapterListView galleryAlbumAdapterListView;
    private ArrayList<GalleryPhotoAlbum> arrayListAlbums;
    /**
     * Rebuilt on each album tap with that bucket's videos, then handed to ViewFiles through the
     * fragment arguments.
     */
    private ArrayList<MediaObject> cursorData;

    Button btn_change_view;

    private boolean isImage = true;
    private Cursor mVideoCursor = null;

    /**
     * Replaced by a new instance on each album tap, so only the latest tap's ad can be shown.
     */
    InterstitialAd mInterstitialAd;
    boolean found = true;


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_album, container, false);

        btn_change_view = v.findViewById(R.id.button2);
        lvPhotoAlbum = v.findViewById(R.id.fragment_create_gallery_listview);


        arrayListAlbums = new ArrayList<GalleryPhotoAlbum>();

        // Runs before columnCount is normalized below, so the first fill uses the field's current
        // value: 1 on a fresh fragment, giving the one-column list. It queries once overall plus
        // once per album, on the calling thread.
        getVideoList();
        isImage = false;
        mInterstitialAd = new InterstitialAd(getActivity());

        // The button label names the layout a tap switches to: odd columnCount shows one column and
        // offers "List view", even shows two columns and offers "Grid view". The value is also
        // forced back to exactly 1 or 2.
        if (columnCount % 2 == 1) {
            btn_change_view.setText("List view");
            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
            columnCount = 1;

        } else {
            btn_change_view.setText("Grid view");
            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv, 0, 0, 0);
            columnCount = 2;
        }

        btn_change_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleCount and columnCount move separately. Because toggleCount starts at 0, the
                // first tap gives toggleCount = 1 and columnCount = 2, so the first tap switches to
                // two columns.
                toggleCount++;

                if (toggleCount % 2 == 0) {
                    btn_change_view.setText("List view");
                    btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
                    columnCount = 1;
                    setData();
                } else {

                    btn_change_view.setText("Grid view");
                    btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv, 0, 0, 0);
                    columnCount = 2;
                    setData();
                }

            }
        });

        getActivity().setTitle("Folder View");


        return v;

    }

    /**
     * Counts the videos whose bucket display name equals bucketName by fetching their rows and
     * reading getCount. It matches on the name, not the bucket id, so two folders with the same
     * name each report their combined total. Returns 0 if the query throws.
     */
    private int videoCountByAlbum(String bucketName) {
        int photoCount = 0;
        try {
            String selection = "bucket_display_name = ?";

            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{bucketName}, "datetaken DESC");

            if (cursor.getCount() > 0) {
                photoCount = cursor.getCount();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoCount;
    }

    /**
     * Counts button taps, and its parity picks the layout. Both fields belong to the fragment
     * object rather than its view, so they keep their values when onCreateView runs again on the
     * same instance.
     */
    int toggleCount = 0;
    /**
     * 1 means the one-column list and 2 the two-column grid; it starts at 1.
     */
    int columnCount = 1;

    /**
     * Get the list of video albums
     */
    @SuppressWarnings("deprecation")
    private void getVideoList() {
        // Column order matters: BUCKET_ID and BUCKET_DISPLAY_NAME are columns 1 and 2, which the
        // GROUP BY below names by position.
        final String[] projection = new String[]{MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATA,};

        // Passed as the selection: the provider puts it inside parentheses after WHERE, so the
        // clause becomes WHERE (1) GROUP BY 1,(2), one row per bucket id and display name.
        final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
        // Orders buckets by their newest video, so the folder holding the most recent video comes
        // first.
        final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        final Cursor cur = getActivity().getContentResolver().query(videos, projection, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

        Log.v("ListingImages", " query count=" + cur.getCount());


        // An empty cursor skips the loop and leaves arrayListAlbums empty, so setData shows
        // nothing.
        if (cur.moveToFirst()) {
            String bucketName;
            String date;
            String data;
            long bucketId;
            final int bucketColumn = cur.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            final int dateColumn = cur.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
            final int dataColumn = cur.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            final int bucketIdColumn = cur.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            do {
                // Get the field values
                bucketName = cur.getString(bucketColumn);
                date = cur.getString(dateColumn);
                data = cur.getString(dataColumn);
                bucketId = cur.getInt(bucketIdColumn);

                // Rows with a null or empty bucket name are left out, so an album's list index can
                // differ from its cursor row.
                if (bucketName != null && bucketName.length() > 0) {
                    GalleryPhotoAlbum _album = new GalleryPhotoAlbum();
                    _album.setBucketId(bucketId);
                    _album.setBucketName(bucketName);
                    _album.setDateTaken(date);
                    _album.setData(data);
                    // One extra query per bucket, run while the list is being built.
                    _album.setTotalCount(videoCountByAlbum(bucketName));
                    arrayListAlbums.add(_album);

                    Log.v("ListingImages", " bucket=" + bucketName + "  date_taken=" + date + "  _data=" + data + " bucket_id=" + bucketId);


                }
            } while (cur.moveToNext());


        }

        cur.close();

        // Fills the view only after the whole list is built.
        setData();


    }

    /**
     * Set the list of albums
     */
    private void setData() {
        // Show list / grid view of albums

        if (arrayListAlbums.size() > 0) {

            // The same GridView serves both modes. Only the adapter and the column count change:
            // columnCount 1 gives one column, any other value gives two.
            if (columnCount == 1) {
                // Each adapter is created on first use and reused afterwards. Both hold
                // arrayListAlbums, so a clicked position means the same album in either mode,
                // which onItemClick relies on.
                if (galleryAlbumAdapterListView == null) {
                    galleryAlbumAdapterListView = new GalleryAlbumAdapterListView(getActivity());
                } else {
                    galleryAlbumAdapterListView.notifyDataSetChanged();
                }
                galleryAlbumAdapterListView.setData(arrayListAlbums);
                // setAdapter runs on every switch, so the GridView rebuilds its rows with the
                // adapter for the chosen mode.
                lvPhotoAlbum.setAdapter(galleryAlbumAdapterListView);
                lvPhotoAlbum.setOnItemClickListener(this);
                lvPhotoAlbum.setNumColumns(1);
            } else {

                if (galleryAlbumAdapter == null) {
                    galleryAlbumAdapter = new GalleryAlbumAdapter(getActivity());
                } else {
                    galleryAlbumAdapter.notifyDataSetChanged();
                }
                galleryAlbumAdapter.setData(arrayListAlbums);
                lvPhotoAlbum.setAdapter(galleryAlbumAdapter);
                lvPhotoAlbum.setOnItemClickListener(this);
                lvPhotoAlbum.setNumColumns(2);
            }

        }
    }

    /**
     * Shows the ad only if it has finished loading; otherwise does nothing.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

        final AlertDialog dialog;


        // The spinner closes on whichever comes first: the ad loading, the 3000 ms timer, or at
        // once when no network is connected.
        dialog = new SpotsDialog(getActivity(), R.style.Custom);
        dialog.show();
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        if (isNetworkAvailable(getActivity())) {

            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    found = false;
                    dialog.cancel();

                }
            }, 3000);

        } else {
            found = false;
            dialog.cancel();
        }


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                found = true;
                showInterstitial();
                dialog.cancel();
            }


        });

        // Navigation starts right away and does not wait for the ad or the dialog. position is
        // valid here because arrayListAlbums backs whichever adapter was clicked.
        initVideoImages(arrayListAlbums.get(position).getBucketName());

    }

    private void initVideoImages(String bucketName) {
        try {
            String selection = "bucket_display_name = ?";

            // Same filter as videoCountByAlbum, with all columns and newest first, so the list
            // reaches ViewFiles in that order.
            mVideoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{bucketName}, "datetaken DESC");

            // If the bucket has no videos, the screen stays as it is. The cursor is kept in
            // mVideoCursor and closed once its rows are read.
            if (mVideoCursor.getCount() > 0) {

                cursorData = new ArrayList<MediaObject>();
                cursorData.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));

                Fragment fragment = new ViewFiles();
                Bundle bundle = new Bundle();


                bundle.putSerializable("data", cursorData);
                bundle.putString("folder_name", bucketName);
                fragment.setArguments(bundle);
                // The replace inside R.id.fragcontainer is added to the back stack, so Back
                // returns to the album list and onCreateView runs again, reloading the albums.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragcontainer, fragment, "FRAGVIEWFILES").addToBackStack(null).commit();


            }
            mVideoCursor.close();
        } catch (Exception e) {
            // Any failure, from the query, the extraction or the transaction, is printed and the
            // tap has no visible result.
            e.printStackTrace();
        }


    }

    /**
     * Returns true as soon as any network the ConnectivityManager reports is CONNECTED. Returns
     * false when the service or its list is missing, or when none is connected.
     */
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            final NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    NetworkInfo ni = infos[i];
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
