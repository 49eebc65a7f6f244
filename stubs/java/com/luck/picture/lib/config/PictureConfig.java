package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector's constants (com.luck.picture.lib, not served): the request code a
 * caller gives forResult when it has none of its own, and the key of the picked media.
 */
public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
