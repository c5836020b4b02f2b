/*
 * Builds the folder-list cells from a list of GalleryPhotoAlbum handed in through setData. Each
 * cell gets the folder name and its count. The layout is picked at construction, so the protected
 * constructor lets a subclass use another layout, which must still hold txtAlbumName and
 * txtAlbumCount.
 */
package com.ixlara.balli.videoplayer.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlara.balli.videoplayer.R;
import com.ixlara.balli.videoplayer.views.model.GalleryPhotoAlbum;

import java.util.ArrayList;

/**
 * Grid cells of the folder list: the folder name and its video count.
 */
public class GalleryAlbumAdapter extends BaseAdapter {

    private Context mContext;
    private int mLayout;
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private ArrayList<GalleryPhotoAlbum> data = new ArrayList<>();

    public GalleryAlbumAdapter(Context context) {
        this(context, R.layout.grid_item_album);
    }

    protected GalleryAlbumAdapter(Context context, int layout) {
        mContext = context;
        mLayout = layout;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged; the list view
     * refreshes only if the caller notifies or sets the adapter afterwards.
     */
    public void setData(ArrayList<GalleryPhotoAlbum> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GalleryPhotoAlbum getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an album when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled view to offer. attachToRoot is false because
        // the parent list attaches the returned view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtAlbumName)).setText(data.get(position).getBucketName());
        ((TextView) convertView.findViewById(R.id.txtAlbumCount)).setText(String.valueOf(data.get(position).getTotalCount()));
        return convertView;
    }
}
