package com.ixlara.balli.videoplayer.views.model;

/**
 * One media-store folder (bucket) as the folder list shows it: its name, id, newest date, one of
 * its files and how many videos it holds.
 */
public class GalleryPhotoAlbum {
    private long bucketId;
    private String bucketName;
    /**
     * dateTaken and data are only stored here; getView shows just the name and the count.
     */
    private String dateTaken;
    private String data;
    /**
     * Shown as the folder's count in both the grid and the list.
     */
    private int totalCount;

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
