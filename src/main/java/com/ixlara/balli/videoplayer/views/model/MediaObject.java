package com.ixlara.balli.videoplayer.views.model;

import java.io.Serializable;

/**
 * One media-store file. Serializable, since lists of them travel in fragment arguments.
 */
public class MediaObject implements Serializable {
    private final int id;
    private final String path;
    private final long duration;
    private final long size;

    /**
     * No argument is checked; path may be null when the media-store row had none.
     */
    public MediaObject(int id, String path, long duration, long size) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    /** Media-store id, the key of its thumbnail. */
    public int getId() {
        return id;
    }

    /** Absolute file path. */
    public String getPath() {
        return path;
    }

    /** Length in milliseconds, 0 when unknown. */
    public long getDuration() {
        return duration;
    }

    /** File size in bytes. */
    public long getSize() {
        return size;
    }
}
