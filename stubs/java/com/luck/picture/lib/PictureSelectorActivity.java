/*
 * Reads the options that PictureSelectionModel put into the starting intent, runs one
 * ACTION_GET_CONTENT round trip, and finishes with RESULT_CANCELED when the picker is cancelled or
 * any picture cannot be copied or decoded, so one bad file drops the whole pick. Picks beyond the
 * maximum are dropped without a word, where the library's own grid stops the user at the maximum
 * instead.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector's gallery screen (com.luck.picture.lib, not served). It asks the
 * system picker (ACTION_GET_CONTENT) for pictures, keeps a local file of each (content is copied
 * into the cache folder), adds them after the pictures already chosen up to the maximum, compresses
 * those above the minimum size when asked, and returns the whole selection as LocalMedia.
 */
public class PictureSelectorActivity extends Activity {
    static final String MIME_TYPE = "mime_type";
    static final String THEME = "theme";
    static final String COMPRESS = "compress";
    static final String SELECTION = "selection";
    static final String MAX = "max";
    static final String MIN_COMPRESS_KB = "min_compress_kb";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(PictureMimeType.intentType(getIntent().getIntExtra(MIME_TYPE, 0)))
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(MAX, 9) > 1);
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<LocalMedia> selection = new ArrayList<>();
        List<LocalMedia> chosen = (List<LocalMedia>) getIntent().getSerializableExtra(SELECTION);
        if (chosen != null) {
            selection.addAll(chosen);
        }
        int max = getIntent().getIntExtra(MAX, 9);
        try {
            for (Uri uri : uris) {
                if (selection.size() >= max) {
                    break;
                }
                LocalMedia media = new LocalMedia();
                media.setPath(localFile(uri).getAbsolutePath());
                File original = new File(media.getPath());
                if (getIntent().getBooleanExtra(COMPRESS, false)
                        && original.length() > getIntent().getIntExtra(MIN_COMPRESS_KB, 100) * 1024L) {
                    media.setCompressPath(compress(original).getAbsolutePath());
                    media.setCompressed(true);
                }
                selection.add(media);
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, selection));
        finish();
    }

    private File localFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File dir = new File(getCacheDir(), "picture_selector");
        dir.mkdirs();
        String name = uri.getLastPathSegment() == null ? "picture" : uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private File compress(File source) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("not a picture: " + source);
        }
        File dir = new File(getCacheDir(), "picture_selector");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_c_" + source.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
