package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector's media kinds (com.luck.picture.lib, not served): what the gallery
 * offers, and the MIME type the system picker is asked for.
 */
public final class PictureMimeType {
    private static final int ALL = 0;
    private static final int IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofAll() {
        return ALL;
    }

    public static int ofImage() {
        return IMAGE;
    }

    public static String intentType(int mimeType) {
        return mimeType == IMAGE ? "image/*" : "*/*";
    }
}
