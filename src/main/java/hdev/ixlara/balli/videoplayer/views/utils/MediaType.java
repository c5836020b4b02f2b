/*
 * Three media kinds, VIDEO, PHOTO and AUDIO, as enum constants.
 */
package hdev.ixlara.balli.videoplayer.views.utils;

public enum MediaType {
        VIDEO, PHOTO, AUDIO
}
