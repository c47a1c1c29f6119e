package com.gg.core.imagepicker.model;

public class Image {

    private final String mPath;
    private final String mAndroidQPath;

    public Image(String path, String androidQPath) {
        mPath = path;
        mAndroidQPath = androidQPath;
    }

    /** The image's file. */
    public String getPath() {
        return mPath;
    }

    /** The content Uri that the image was picked as. */
    public String getAndroidQPath() {
        return mAndroidQPath;
    }
}
