/*
 * Three media kinds, VIDEO, PHOTO and AUDIO, as enum constants.
 */
package com.mirolor.rajputana.videoplayer.views.utils;

public enum MediaType {
        VIDEO, PHOTO, AUDIO
}
