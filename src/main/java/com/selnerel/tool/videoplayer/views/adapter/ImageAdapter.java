/*
 * Backs a RecyclerView grid of videos. Each row binds a thumbnail from the shared
 * DefaultAlbumLoader, a gray or transparent background depending on whether its path is in
 * selectedIds, and a duration string. Taps go to the ViewFiles fragment found by the tag
 * "FRAGVIEWFILES". In multi-select mode a tap hands the position to that fragment; otherwise it
 * opens FullscreenActivity. A long press switches the fragment into multi-select and starts its
 * action mode. The fragment pushes its selection back through setSelectedIds, and updateadapter
 * deletes the selected files and drops their rows from Data.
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

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Viewholder> {
    /**
     * The list passed to the constructor, cast rather than copied, so removals made by
     * updateadapter also change the caller's list; indices here are the adapter positions.
     */
    List<MediaObject> Data;
    /**
     * Passed unchanged as the "list" extra to FullscreenActivity; updateadapter does not touch it.
     */
    ArrayList Paths;
    private Context mContext;
    LayoutInflater inflater;
    // One loader for all rows, so its pool and cache serve every bind.
    private DefaultAlbumLoader defaultAlbumLoader = new DefaultAlbumLoader();
    /**
     * Holds file paths, matched against getPath() during bind; setSelectedIds replaces it with the
     * caller's list by reference.
     */
    private List<String> selectedIds = new ArrayList<>();

    public ImageAdapter(Context mcontext, ArrayList<? extends MediaObject> folders, ArrayList paths) {
        this.mContext = mcontext;
        this.Data = (List<MediaObject>) folders;
        this.Paths = paths;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * For each selected path, deletes the file and removes the Data entries with an equal path.
     * The boolean from delete is ignored. No notify call is made, so the caller must refresh the
     * view afterwards.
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
        // Matches the MediaStore row whose DATA column equals the absolute path, passed as a bound
        // argument.
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[]{
                file.getAbsolutePath()
        };
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");

        contentResolver.delete(filesUri, selection, selectionArgs);
        // A second delete is tried only while the file is still on disk; the result depends only
        // on File.exists(), not on the row count delete returns.
        if (file.exists()) {
            contentResolver.delete(filesUri, selection, selectionArgs);
        }

        deletedAll = !file.exists();
        return deletedAll;
    }
    /**
     * Only view type 0 looks up child views and attaches listeners, and onCreateViewHolder always
     * passes 0.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        ImageView imgThumb;
        private boolean isMultiSelect = false;
        TextView videoDuration;
        FrameLayout rootView;

        public Viewholder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                imgThumb = itemView.findViewById(R.id.img);
                videoDuration = itemView.findViewById(R.id.txtDuration);
                rootView = itemView.findViewById(R.id.itemrootlayout);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment is looked up on every tap, so mContext must be a
                        // FragmentActivity or the cast throws; when no fragment carries the tag,
                        // the tap does nothing.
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

                // Enters multi-select only when it is off. While it is already on, a long press
                // does nothing but still returns true, which consumes the event so no click
                // follows.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ViewFiles fragment = (ViewFiles) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag("FRAGVIEWFILES");
                        if (fragment != null) {
                            if (!fragment.getMultiSelect()) {
                                fragment.setMultiSelect(true);
                                // Unlike the click handler, this passes the position without
                                // checking for NO_POSITION.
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
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery, parent, false);
        return new Viewholder(view, 0);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        String id = Data.get(position).getPath();
       MediaObject mediaObject = Data.get(position);

        defaultAlbumLoader.loadVideo(holder.imgThumb, Data.get(position).getPath(),Data.get(position).getId(),130,100);

        // Both branches are needed because holders are recycled; without the else branch, a reused
        // row would keep an earlier gray highlight.
        if (selectedIds.contains(id))
            holder.rootView.setBackgroundColor(Color.GRAY);
        else
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);

        // getDuration() is turned into text and parsed, so its value must be an integer that fits
        // in an int. It is treated as milliseconds: 3725000 gives 3725 s, then 1 h, 2 min, 5 s,
        // shown as "1:02:05".
        int millis = Integer.parseInt(String.valueOf(mediaObject.getDuration()));
        int totalSecs = millis / 1000;
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;
        StringBuilder videoDuration = new StringBuilder();

        if (hours > 0) {
            videoDuration.append(hours).append(":");
        }
        // Minutes are zero-padded even when no hour part is shown, so 65000 ms shows as "01:05".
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
     * Rebinds a single row, used when one item's selection changes.
     */
    public void setSelectedIds(List<String> mSelectedIds, int position) {
        this.selectedIds = mSelectedIds;
        notifyItemChanged(position);
    }

    /**
     * Rebinds every row, used for bulk changes such as clearing the selection.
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
        // Returns the default 0, which is the only type the holder wires up.
        return super.getItemViewType(position);
    }

    /**
     * Returns true as soon as any network reports CONNECTED; returns false when the service or its
     * info array is null.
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
