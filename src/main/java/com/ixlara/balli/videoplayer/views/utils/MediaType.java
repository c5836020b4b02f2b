/*
 * Three kinds of media: video, photo and audio.
 */
package com.ixlara.balli.videoplayer.views.utils;

public enum MediaType
{
    VIDEO,PHOTO,AUDIO;
}
