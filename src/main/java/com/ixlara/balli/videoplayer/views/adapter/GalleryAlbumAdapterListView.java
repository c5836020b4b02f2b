package com.ixlara.balli.videoplayer.views.adapter;

import android.content.Context;

import com.ixlara.balli.videoplayer.R;

/**
 * List rows of the folder list: the folder name and its video count.
 */
public class GalleryAlbumAdapterListView extends GalleryAlbumAdapter {

    /**
     * The same two texts as the grid cells, inflated from the list row layout.
     */
    public GalleryAlbumAdapterListView(Context context) {
        super(context, R.layout.list_item_album);
    }
}
