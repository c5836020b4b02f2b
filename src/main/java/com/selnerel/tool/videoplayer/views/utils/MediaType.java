/*
 * Three kinds of media item: video, photo and audio.
 */
package com.selnerel.tool.videoplayer.views.utils;

public enum MediaType {
	VIDEO , PHOTO , AUDIO;
}
