/*
 * The real LocalMedia also stores the media type, size and dimensions; this one keeps only a path.
 */
package com.luck.picture.lib.entity;

/**
 * Stand-in for the photo picker library's picked item: m() is the path of the file to use (after
 * crop and compress).
 */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String m() {
        return path;
    }
}
