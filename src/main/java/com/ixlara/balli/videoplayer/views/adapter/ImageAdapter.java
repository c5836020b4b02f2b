/*
 * Binds a list of MediaObject videos to gallery rows. Each row shows a thumbnail from one shared
 * DefaultAlbumLoader, a formatted duration, and a gray background when its path is in selectedIds.
 * Selection is owned by the caller: setSelectedIds swaps in the list and asks RecyclerView to
 * rebind. Taps and long presses go to the ViewFiles fragment tagged "FRAGVIEWFILES", which decides
 * between multi-select and opening FullscreenActivity. updateadapter deletes the selected files
 * and prunes Data and Paths.
 */
package com.ixlara.balli.videoplayer.views.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.balli.videoplayer.FullscreenActivity;
import com.ixlara.balli.videoplayer.R;
import hdev.ixlara.balli.videoplayer.views.DefaultAlbumLoader;
import com.ixlara.balli.videoplayer.views.activity.ViewFiles;
import com.ixlara.balli.videoplayer.views.model.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Viewholder> {

    private Context mContext;

    /**
     * Items in adapter order; a row's adapter position is its index here.
     */
    List<MediaObject> Data;
    /**
     * Sent whole as the "list" extra to FullscreenActivity, and pruned at the same index as Data,
     * so entry j must belong to Data's item j.
     */
    ArrayList Paths;
    LayoutInflater vi;
    // One loader for all rows, so its pool and cache serve every bind.
    private DefaultAlbumLoader defaultAlbumLoader = new DefaultAlbumLoader();


    /**
     * Paths of the selected rows, matched against MediaObject.getPath during bind; replaced, not
     * copied, by setSelectedIds.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Keeps the caller's lists themselves, so removals in updateadapter also change them.
     */
    public ImageAdapter(Context context, ArrayList<? extends MediaObject> data, ArrayList paths) {
        mContext = context;
        this.Data = (List<MediaObject>) data;
        this.Paths = paths;
        vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Deletes every selected path from the media store and drops matching items from Data and
     * Paths. It calls no notify method, so the caller must refresh the view afterwards.
     */
    public void updateadapter() {

        // Each selected path is deleted first, and only a successful delete leads to removals.
        for (int i = 0; i < selectedIds.size(); i++) {
            Log.e("pass", selectedIds.get(i).toString());
            File fdelete = new File(selectedIds.get(i).toString());

            // A file that is still there stays in the list.
            if (!delete(mContext, fdelete)) continue;
            // Removing at the same j from both lists keeps Data and Paths aligned.
            for (int j = 0; j < Data.size(); j++) {
                if (Data.get(j).getPath().equals(selectedIds.get(i).toString())) {
                    Data.remove(j);
                    Paths.remove(j);
                }

            }
        }


    }

    /**
     * Deletes the media store rows whose DATA column equals the file's absolute path, retrying
     * once if the file still exists; returns true only when the file is gone afterwards, so a path
     * that never existed also counts as deleted.
     */
    public static boolean delete(Context context, File file) {
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        ContentResolver contentResolver = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, selection, selectionArgs);
        if (file.exists()) {
            contentResolver.delete(filesUri, selection, selectionArgs);
        }
        return !file.exists();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; viewType 0 is passed
        // so the holder looks up its views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery, parent, false);
        return new Viewholder(view, 0);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {


        String id = Data.get(position).getPath();

        MediaObject mediaObject = Data.get(position);

            // Every bind requests the thumbnail for this row's path and id, so a recycled holder
            // gets the new row's image.
            defaultAlbumLoader.loadVideo(holder.imgThumb, Data.get(position).getPath(), Data.get(position).getId(),130,100);

        // Both branches set a color so a recycled holder never keeps the gray of a row it showed
        // before.
        if (selectedIds.contains(id)) {
            //if item is selected then,set background color of FrameLayout.
            holder.rootView.setBackgroundColor(Color.GRAY);
        } else {
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        }


        // The duration is taken as milliseconds and must fit in an int.
        Integer millis = Integer.parseInt(String.valueOf(mediaObject.getDuration()));

        // Example: 3725000 ms gives 3725 s, hours 1, minutes 2, seconds 5, so "1:02:05"; 65000 ms
        // gives "01:05" with no hours part.
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(":");
        }

        if (minutes < 10) {
            builder.append("0").append(minutes);
        } else {
            builder.append(minutes);
        }

        builder.append(":");

        // Add seconds
        if (seconds < 10) {
            builder.append("0").append(seconds);
        } else {
            builder.append(seconds);
        }

        //set time in textview.
        holder.videoDuration.setText(builder.toString());


    }

    /**
     * Rebinds only pos, so the caller passes the row whose selection changed.
     */
    public void setSelectedIds(List<String> selectedIds, int pos) {
        this.selectedIds = selectedIds;
        notifyItemChanged(pos);
    }

    /**
     * Rebinds every row, for changes that touch many rows at once.
     */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return Data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Returns true as soon as any network reports CONNECTED, false when there is no manager, no
     * network info, or none connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null)
                for (int ni = 0; ni < netInfo.length; ni++)
                    if (netInfo[ni].getState() == NetworkInfo.State.CONNECTED)
                        return true;
        }
        return false;

    }

    public class Viewholder extends RecyclerView.ViewHolder {

        ImageView imgThumb;
        TextView videoDuration;
        FrameLayout rootView;

        private boolean isMultiSelect = false;

        /**
         * Only viewType 0 looks up views and sets listeners; other values leave the fields null.
         */
        public Viewholder(View convertView, int viewType) {
            super(convertView);

            if (viewType == 0) {
                imgThumb = convertView.findViewById(R.id.img);
                videoDuration = convertView.findViewById(R.id.txtDuration);
                rootView = convertView.findViewById(R.id.itemrootlayout);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // mContext must be a FragmentActivity, or the cast throws
                        // ClassCastException.
                        ViewFiles fragobj = (ViewFiles) FragmentActivity.class.cast(mContext)
                                .getSupportFragmentManager().findFragmentByTag("FRAGVIEWFILES");
                        // A tap on a row with no position (being changed or removed) is dropped.
                        if (fragobj != null && getAdapterPosition() != RecyclerView.NO_POSITION) {

                            // In multi-select mode the fragment handles the position instead of
                            // playback starting.
                            if (fragobj.getMultiSelect()) {
                                fragobj.multiSelect(getAdapterPosition());
                            } else {
                                // Opens the tapped video with the whole Paths list.
                                Intent i = new Intent(mContext, FullscreenActivity.class);
                                i.putExtra("path", Data.get(getAdapterPosition()).getPath());
                                i.putExtra("list", Paths);
                                mContext.startActivity(i);
                            }
                        }
                    }
                });

                // Enters multi-select only when it is off, starting the action mode at this row.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ViewFiles fragobj = (ViewFiles) FragmentActivity.class.cast(mContext).getSupportFragmentManager()
                                .findFragmentByTag("FRAGVIEWFILES");
                        if (fragobj != null) {
                            if (!fragobj.getMultiSelect()) {
                                fragobj.setMultiSelect(true);
                                fragobj.initActionMode(getAdapterPosition());
                            }
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            }

        }


    }


}
