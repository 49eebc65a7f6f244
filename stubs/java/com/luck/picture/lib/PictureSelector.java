package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector (com.luck.picture.lib, not served), with the members the app calls.
 * openGallery(..).forResult(code) starts PictureSelectorActivity, which lets the system picker
 * choose the pictures and hands back the whole selection as LocalMedia; obtainMultipleResult reads
 * it from the result. openExternalPreview opens the picture in the system's viewer.
 */
public class PictureSelector {
    final Activity activity;
    int themeStyle;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** The theme of the selector's own screen. */
    public PictureSelector themeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
        return this;
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        String path = medias.get(position).getPath();
        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*"));
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = data == null ? null
                : (List<LocalMedia>) data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        return result == null ? new ArrayList<LocalMedia>() : result;
    }
}
