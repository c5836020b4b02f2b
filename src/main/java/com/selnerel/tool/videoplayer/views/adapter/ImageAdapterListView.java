/*
 * Backs a RecyclerView list of videos with the same behaviour as the grid adapter, but each row
 * also shows the file name. Each bind sets the name, a thumbnail from the shared
 * DefaultAlbumLoader, a selection background and a formatted duration. Taps and long presses go
 * through the ViewFiles fragment tagged "FRAGVIEWFILES". In multi-select mode a tap forwards the
 * position; otherwise it launches FullscreenActivity with the path and the whole path list. The
 * selection comes in through setSelectedIds, and updateadapter deletes the selected files and
 * removes their rows.
 */
package com.selnerel.tool.videoplayer.views.adapter;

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

import com.selnerel.tool.videoplayer.FullscreenActivity;
import com.selnerel.tool.videoplayer.R;
import hdev.ixlara.balli.videoplayer.views.DefaultAlbumLoader;
import com.selnerel.tool.videoplayer.views.activity.ViewFiles;
import com.ixlara.balli.videoplayer.views.model.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapterListView extends RecyclerView.Adapter<ImageAdapterListView.Viewholder> {
    /**
     * The caller's own list, cast but not copied, so rows removed here disappear from it too;
     * adapter positions index into it.
     */
    List<MediaObject> Data;
    /**
     * Sent as the "list" extra when a row is opened full screen; it is not updated when rows are
     * deleted.
     */
    ArrayList Paths;
    private Context mContext;
    LayoutInflater inflater;
    // One loader for all rows, so its pool and cache serve every bind.
    private DefaultAlbumLoader defaultAlbumLoader = new DefaultAlbumLoader();
    /**
     * File paths of the highlighted rows, compared with getPath() in bind; setSelectedIds swaps in
     * the fragment's list object.
     */
    private List<String> selectedIds = new ArrayList<>();

    public ImageAdapterListView(Context mcontext, ArrayList<? extends MediaObject> folders, ArrayList paths) {
        this.mContext = mcontext;
        this.Data = (List<MediaObject>) folders;
        this.Paths = paths;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Deletes each selected file, then removes the Data rows whose path matches it, even if delete
     * reports the file still exists. The adapter is not notified here, so the caller must refresh
     * the view afterwards.
     */
    public void updateadapter() {
        for(int j=0;j<selectedIds.size();j++) {
            Log.e("pass",selectedIds.get(j).toString());
            File fdelete = new File(selectedIds.get(j).toString());
            delete(mContext, fdelete);
            for (int k = 0; k < Data.size(); k++) {
                if (Data.get(k).getPath().equals(selectedIds.get(j).toString())) {
                    Data.remove(k);
                }
            }
        }
    }

    // Removes the file through the MediaStore; returns true once it no longer exists on disk.
    public static boolean delete(Context context, File file) {
        boolean deletedAll = true;
        // Selects MediaStore rows by their DATA column, with the absolute path supplied as a query
        // argument.
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[]{
                file.getAbsolutePath()
        };
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");

        contentResolver.delete(filesUri, selection, selectionArgs);
        // The retry runs only if the file survived the first delete; success is judged by whether
        // the file still exists, not by the affected-row count.
        if (file.exists()) {
            contentResolver.delete(filesUri, selection, selectionArgs);
        }

        deletedAll = !file.exists();
        return deletedAll;
    }
    /**
     * Both listeners and the four child views are set only for view type 0, the sole type this
     * adapter creates.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        ImageView imgThumb;
        private boolean isMultiSelect = false;
        TextView videoDuration,videoName;
        FrameLayout rootView;

        public Viewholder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                imgThumb = itemView.findViewById(R.id.img2);
                videoDuration = itemView.findViewById(R.id.txtDuration2);
                videoName = itemView.findViewById(R.id.txtVideoName);
                rootView = itemView.findViewById(R.id.itemrootlayout2);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires mContext to be a FragmentActivity for this cast; a missing
                        // fragment makes the tap a no-op.
                        ViewFiles fragment = (ViewFiles) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag("FRAGVIEWFILES");
                        // A tap on a row with no position (being changed or removed) is dropped.
                        if (fragment != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                            if (fragment.getMultiSelect()) {
                                fragment.multiSelect(getAdapterPosition());
                            } else {
                                Intent intent = new Intent(mContext, FullscreenActivity.class);
                                intent.putExtra("path", Data.get(getAdapterPosition()).getPath());
                                intent.putExtra("list", Paths);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                });

                // Starts multi-select and the action mode only if it is not already active;
                // returning true in every case keeps a click from firing after the long press.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ViewFiles fragment = (ViewFiles) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag("FRAGVIEWFILES");
                        if (fragment != null) {
                            if (!fragment.getMultiSelect()) {
                                fragment.setMultiSelect(true);
                                fragment.initActionMode(getAdapterPosition());
                            }
                        }
                        return true;
                    }
                });

            }
        }
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Always inflates list_item_gallery_listview and builds a type-0 holder, whatever viewType
        // is passed in.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery_listview, parent, false);
        return new Viewholder(view, 0);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        String id = Data.get(position).getPath();
       MediaObject mediaObject = Data.get(position);

        // Shows the text after the last '/', so "a/b/clip.mp4" becomes "clip.mp4"; a path with no
        // slash gives lastIndexOf -1, so the substring starts at 0 and the whole path is shown.
        holder.videoName.setText(Data.get(position).getPath().substring(Data.get(position).getPath().lastIndexOf("/")+1));

        defaultAlbumLoader.loadVideo(holder.imgThumb, Data.get(position).getPath(),Data.get(position).getId(),130,100);

        // Sets the colour on every bind so recycled rows do not keep a stale highlight.
        if (selectedIds.contains(id))
            holder.rootView.setBackgroundColor(Color.GRAY);
        else
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);

        // The duration must parse as an int, read as milliseconds: 599000 gives 599 s, so 0 h, 9
        // min, 59 s, shown as "09:59" with no hour part.
        int millis = Integer.parseInt(String.valueOf(mediaObject.getDuration()));
        int totalSecs = millis / 1000;
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;
        StringBuilder videoDuration = new StringBuilder();

        // The hour part and its colon appear only when hours is above zero; minutes and seconds
        // are always two digits, padded with a leading 0.
        if (hours > 0) {
            videoDuration.append(hours).append(":");
        }
        if (minutes < 10) {
            videoDuration.append("0").append(minutes);
        } else {
            videoDuration.append(minutes);
        }
        videoDuration.append(":");
        if (seconds < 10) {
            videoDuration.append("0").append(seconds);
        } else {
            videoDuration.append(seconds);
        }

        holder.videoDuration.setText(videoDuration.toString());

    }


    /**
     * Refreshes one position after a single selection change.
     */
    public void setSelectedIds(List<String> mSelectedIds, int position) {
        this.selectedIds = mSelectedIds;
        notifyItemChanged(position);
    }

    /**
     * Refreshes every row after the whole selection is replaced.
     */
    public void setSelectedIds(List<String> mSelectedIds) {
        this.selectedIds = mSelectedIds;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return Data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the default type 0, matching the only branch the holder handles.
        return super.getItemViewType(position);
    }

    /**
     * Scans every reported network and returns true on the first in the CONNECTED state; returns
     * false if the manager or the array is null.
     */
    public boolean isNetworkAvailable(Context ctx) {

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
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
