/*
 * Lists the device's video folders and opens one folder's videos in another fragment. When the
 * view is created, getVideoList asks the media store for video rows grouped by bucket and builds
 * one GalleryPhotoAlbum per named bucket, running a second query per bucket to fill its count.
 * setData then binds that list to the GridView through a one-column or two-column adapter, chosen
 * by columnCount. The button flips columnCount and rebinds. Tapping a folder shows a progress
 * dialog, starts loading an interstitial ad, and hands that bucket's videos to ViewFiles through
 * the fragment manager.
 */
package com.ixlara.balli.videoplayer.views.activity;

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

import com.ixlara.balli.videoplayer.R;
import com.ixlara.balli.videoplayer.views.adapter.GalleryAlbumAdapter;
import com.ixlara.balli.videoplayer.views.adapter.GalleryAlbumAdapterListView;
import com.ixlara.balli.videoplayer.views.model.GalleryPhotoAlbum;
import com.ixlara.balli.videoplayer.views.model.MediaObject;
import com.ixlara.balli.videoplayer.views.utils.MediaType;
import com.ixlara.balli.videoplayer.views.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

public class MainAlbumActivity extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the album list that both adapters show, so onItemClick can use a grid position
     * directly as an index into it.
     */
    private ArrayList<GalleryPhotoAlbum> arrayListAlbums;
    private GalleryAlbumAdapter galleryAlbumAdapter;
    private GalleryAlbumAdapterListView galleryAlbumAdapterListView;
    private GridView lvPhotoAlbum;
    private boolean isImage = true;
    /**
     * initVideoImages reuses this field for its query, while videoCountByAlbum declares a local
     * cursor of the same name that shadows it.
     */
    private Cursor mVideoCursor = null;
    private ArrayList<MediaObject> cursorData;
    InterstitialAd mInterstitialAd;
    Button btn_change_view;
    boolean found = true;
    /**
     * Number of taps on the layout button, whose parity the click handler turns into a column
     * count.
     */
    int toggleCount = 0;
    /**
     * Column mode read by setData: 1 binds the list adapter and 2 binds the grid adapter.
     */
    int columnCount = 1;

    public MainAlbumActivity() {
// Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.activity_album, container, false);
        btn_change_view = v.findViewById(R.id.button2);
        lvPhotoAlbum = v.findViewById(R.id.fragment_create_gallery_listview);
        arrayListAlbums = new ArrayList<>();
        // Must run after lvPhotoAlbum and arrayListAlbums are assigned, because it fills the list
        // and setData binds it to the grid.
        getVideoList();
        isImage = false;

// AdMob

        mInterstitialAd = new InterstitialAd(getActivity());


        // columnCount starts at 1, so this always takes the list-view branch on creation. The
        // button label names the mode a tap switches to, not the current mode.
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
                // toggleCount counts taps. An odd count selects two columns and an even count
                // selects one, so the first tap always switches to grid.
                toggleCount++;

                if (toggleCount % 2 == 0) {
                    btn_change_view.setText("List view");
                    btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
                    columnCount = 1;
                    // Rebinds with the new columnCount, so the grid switches adapter and column
                    // count at once.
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
     * Counts the videos whose bucket id equals bucketId, so folders of the same name count apart.
     * Any query failure is logged and yields 0.
     */
    private int videoCountByAlbum(long bucketId) {
        try {
            final String searchParams = MediaStore.Images.Media.BUCKET_ID + " = ?";
            Cursor mVideoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, searchParams, new String[]{String.valueOf(bucketId)}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            // With zero matching rows the cursor is closed and control falls through to return 0.
            if (mVideoCursor.getCount() > 0) {
                int count = mVideoCursor.getCount();
                mVideoCursor.close();
                return count;
            } else {
                mVideoCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    private void getVideoList() {
        // The Images column constants are used against the video table. They name the shared
        // bucket_id, bucket_display_name, datetaken and _data columns.
        String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};
        // The provider wraps the selection in parentheses, giving "WHERE (1) GROUP BY 1,(2)". That
        // matches every row and yields one row per bucket id and display name.
        String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";

        // Buckets are ordered by the newest datetaken within each group, so the folder with the
        // latest video comes first.
        String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cur = getActivity().getContentResolver().query(videos,
                PROJECTION_BUCKET,
                BUCKET_GROUP_BY,
                null,
                BUCKET_ORDER_BY);
        Log.v("ListingImages", " query count=" + cur.getCount());

        // An empty result skips the loop and leaves the list empty, so the later setData call
        // binds nothing.
        if (cur.moveToFirst()) {
            String bucket;
            String date;
            int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

            do {


                bucket = cur.getString(bucketColumn);
                date = cur.getString(dateColumn);
                String data = cur.getString(dataColumn);
                long bucketId = cur.getInt(bucketIdColumn);

                // Rows with a null or empty folder name are dropped and produce no album.
                if (bucket != null && bucket.length() > 0) {
                    GalleryPhotoAlbum galleryPhotoAlbum = new GalleryPhotoAlbum();
                    galleryPhotoAlbum.setBucketId(bucketId);
                    galleryPhotoAlbum.setBucketName(bucket);
                    galleryPhotoAlbum.setDateTaken(date);
                    galleryPhotoAlbum.setData(data);
                    // One extra media-store query per folder. With 20 folders, loading runs 21
                    // queries.
                    galleryPhotoAlbum.setTotalCount(videoCountByAlbum(bucketId));




                    arrayListAlbums.add(galleryPhotoAlbum);
                    Log.v("ListingImages", " bucket=" + bucket
                            + "  date_taken=" + date +
                            "  _data=" + data + " bucket_id="+bucketId);
                }
            } while (cur.moveToNext());
        }

        cur.close();

        // setData is called from here before the button listener exists, so the first layout
        // follows columnCount as set in the field, which is 1.
        setData();
    }


    /**
     * Binds arrayListAlbums to the grid in the current column mode and does nothing when the list
     * is empty. Each adapter is created on first use and kept, so switching modes reuses it after
     * notifying it of changes.
     */
    private void setData() {
        if (arrayListAlbums.size() > 0) {
            if (columnCount == 1) {

                if (galleryAlbumAdapterListView == null) {
                    galleryAlbumAdapterListView = new GalleryAlbumAdapterListView(getActivity());
                } else
                    galleryAlbumAdapterListView.notifyDataSetChanged();

                // The same list instance is handed over on every call, which keeps adapter
                // positions aligned with arrayListAlbums.
                galleryAlbumAdapterListView.setData(arrayListAlbums);
                lvPhotoAlbum.setAdapter(galleryAlbumAdapterListView);
                lvPhotoAlbum.setOnItemClickListener(this);
                lvPhotoAlbum.setNumColumns(1);
            } else {

                if (galleryAlbumAdapter == null) {
                    galleryAlbumAdapter = new GalleryAlbumAdapter(getActivity());
                } else
                    galleryAlbumAdapter.notifyDataSetChanged();
                
                galleryAlbumAdapter.setData(arrayListAlbums);
                lvPhotoAlbum.setAdapter(galleryAlbumAdapter);
                lvPhotoAlbum.setOnItemClickListener(this);
                lvPhotoAlbum.setNumColumns(2);
            }


        }
    }

    /**
     * Shows the ad only once it has finished loading. It is called from onAdLoaded, which runs
     * after loading completes.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        final AlertDialog dialog = new SpotsDialog(getActivity(), R.style.Custom);
        dialog.show();

        // A fresh ad is built on each tap and stored in the field, so showInterstitial acts on
        // this tap's ad.
        mInterstitialAd = new InterstitialAd(getActivity());

        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // When online, the dialog stays up for at most 3000 ms unless the ad loads first. When
        // offline, it is dismissed at once.
        if (isNetworkAvailable(getActivity())) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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
        // On load, the ad is shown and the dialog is dismissed, whether or not the 3000 ms timer
        // has already fired.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                found = true;
                showInterstitial();
                dialog.cancel();
            }
        });

        // The tapped position matches arrayListAlbums because both adapters get that same
        // list. Navigation starts without waiting for the ad.
        initVideoImages(arrayListAlbums.get(position).getBucketId(), arrayListAlbums.get(position).getBucketName());


    }

    /**
     * Opens ViewFiles for one folder (bucket id), passing its videos as a serializable list plus
     * the folder name. An empty folder causes no navigation.
     */
    private void initVideoImages(long bucketId, String bucketName) {
        try {

            final String searchParams = MediaStore.Images.Media.BUCKET_ID + " = ?";

            // The cursor is kept in a field and closed once its rows are read.
            mVideoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, searchParams, new String[]{String.valueOf(bucketId)}, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            // Only a folder with at least one video leads to navigation. The cursor is closed in
            // both cases.
            if (mVideoCursor.getCount() > 0) {
                cursorData = new ArrayList<>();
                cursorData.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));

                Fragment f = new ViewFiles();

                Bundle b = new Bundle();
                // The video list is passed under the key "data" and the folder name under
                // "folder_name".
                b.putSerializable("data", cursorData);
                b.putString("folder_name", bucketName);

                f.setArguments(b);
                // Replaces the current content of fragcontainer with the tag FRAGVIEWFILES and
                // adds the change to the back stack, so Back returns to the folder list.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragcontainer, f,"FRAGVIEWFILES")

                        .addToBackStack(null).commit();
            }
            mVideoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing ConnectivityManager or
     * network array gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
