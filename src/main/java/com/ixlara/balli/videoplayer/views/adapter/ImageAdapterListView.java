/*
 * Binds a list of MediaObject videos to list-style rows showing a file name, thumbnail, duration
 * and a gray background for selected paths. Thumbnails come from one DefaultAlbumLoader shared by
 * all rows. The caller owns the selection and hands it over with setSelectedIds, which triggers a
 * rebind. Clicks are routed to the ViewFiles fragment tagged "FRAGVIEWFILES": a tap selects or
 * opens FullscreenActivity, a long press starts multi-select. updateadapter deletes selected files
 * and removes them from Data and Paths.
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

public class ImageAdapterListView extends RecyclerView.Adapter<ImageAdapterListView.Viewholder> {

    private Context mContext;

    /**
     * Items in adapter order; a row's position is its index in this list.
     */
    List<MediaObject> Data;
    /**
     * Passed whole as the "list" extra to FullscreenActivity and pruned at the same index as Data,
     * so the two lists must stay aligned.
     */
    ArrayList Paths;
    LayoutInflater vi;
    // One loader for all rows, so its pool and cache serve every bind.
    private DefaultAlbumLoader defaultAlbumLoader = new DefaultAlbumLoader();


    /**
     * Paths of the selected rows, compared with each item's getPath on bind; replaced by
     * setSelectedIds without copying.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Holds the caller's lists directly, so updateadapter's removals are visible to the caller.
     */
    public ImageAdapterListView(Context context, ArrayList<? extends MediaObject> data, ArrayList paths) {
        mContext = context;
        this.Data = (List<MediaObject>) data;
        this.Paths = paths;
        vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Deletes each selected path through the media store and removes the matching items from Data
     * and Paths.
     * It does not notify the adapter, so the caller must refresh the list.
     */
    public void updateadapter() {

        // A selected path is removed from the lists only after its delete succeeds.
        for (int i = 0; i < selectedIds.size(); i++) {
            Log.e("pass", selectedIds.get(i).toString());
            File fdelete = new File(selectedIds.get(i).toString());

            // A file that is still there stays in the list.
            if (!delete(mContext, fdelete)) continue;
            // Removing index j from both lists keeps every Paths entry matched to its Data item.
            for (int j = 0; j < Data.size(); j++) {
                if (Data.get(j).getPath().equals(selectedIds.get(i).toString())) {
                    Data.remove(j);
                    Paths.remove(j);
                }

            }
        }


    }

    /**
     * Deletes media store rows whose DATA column equals the absolute path and tries once more if
     * the file still exists; the result is true only when the file no longer exists, which
     * includes a path that was never there.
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
        // attachToRoot is false since RecyclerView adds the row itself; viewType 0 makes the
        // holder look up its views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery_listview, parent, false);
        return new Viewholder(view, 0);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {


        String id = Data.get(position).getPath();

        MediaObject mediaObject = Data.get(position);

        // The name is everything after the last '/': "/x/y/clip.mp4" gives "clip.mp4", and a path
        // with no slash is shown whole because lastIndexOf returns -1.
        String videoName = Data.get(position).getPath().substring(Data.get(position).getPath().lastIndexOf("/") + 1);
        holder.videoName.setText(videoName);

        // Requested on every bind so a recycled holder shows this row's thumbnail.
        defaultAlbumLoader.loadVideo(holder.imgThumb, Data.get(position).getPath(), Data.get(position).getId(),130,100);




        // Setting a color in both branches clears the gray a recycled holder may carry from
        // another row.
        if (selectedIds.contains(id)) {
            //if item is selected then,set background color of FrameLayout.
            holder.rootView.setBackgroundColor(Color.GRAY);
        } else {
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        }


        // Duration is read as milliseconds and has to fit in an int.
        Integer millis = Integer.parseInt(String.valueOf(mediaObject.getDuration()));

        // Example: 3725000 ms becomes 3725 s, then hours 1, minutes 2, seconds 5, giving
        // "1:02:05"; 65000 ms gives "01:05".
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
     * Rebinds just pos; the caller passes the row whose selection changed.
     */
    public void setSelectedIds(List<String> selectedIds, int pos) {
        this.selectedIds = selectedIds;
        notifyItemChanged(pos);
    }

    /**
     * Rebinds all rows, for selection changes that span the list.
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
     * True when any network reports CONNECTED; false when the manager or network info is missing
     * or nothing is connected.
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

        TextView videoName;
        FrameLayout rootView;

        private boolean isMultiSelect = false;

        /**
         * Views and listeners are set only for viewType 0; any other type leaves the fields null.
         */
        public Viewholder(View convertView, int viewType) {
            super(convertView);

            if (viewType == 0) {
                imgThumb = convertView.findViewById(R.id.img2);
                videoDuration = convertView.findViewById(R.id.txtDuration2);
                videoName = convertView.findViewById(R.id.txtVideoName);
                rootView = convertView.findViewById(R.id.itemrootlayout2);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // mContext has to be a FragmentActivity, otherwise the cast throws
                        // ClassCastException.
                        ViewFiles fragobj = (ViewFiles) FragmentActivity.class.cast(mContext)
                                .getSupportFragmentManager().findFragmentByTag("FRAGVIEWFILES");
                        // A tap on a row with no position (being changed or removed) is dropped.
                        if (fragobj != null && getAdapterPosition() != RecyclerView.NO_POSITION) {

                            // While multi-select is on, a tap goes to the fragment instead of
                            // opening playback.
                            if (fragobj.getMultiSelect()) {
                                fragobj.multiSelect(getAdapterPosition());
                            } else {
                                // Opens the tapped video together with the whole Paths list.
                                Intent i = new Intent(mContext, FullscreenActivity.class);
                                i.putExtra("path", Data.get(getAdapterPosition()).getPath());
                                i.putExtra("list", Paths);
                                mContext.startActivity(i);
                            }
                        }
                    }
                });

                // Turns multi-select on only if it is off, starting the action mode at this row.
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
                        // Returning true consumes the long press so the click listener is not run
                        // as well.
                        return true;
                    }
                });
            }

        }

    }


}
