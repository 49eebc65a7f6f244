package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Luban image compressor (top.zibin.luban, not served), with the members the app
 * calls: Luban.with(context).load(path).ignoreBy(kb).filter(..).setCompressListener(..).launch().
 * Off the main thread, each picture larger than ignoreBy KB that the filter lets through is scaled
 * to at most 1280 px on its long side and written as a JPEG into the cache folder; any other
 * picture is reported as it is. The listener hears of each one, in order, on the main thread.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreBy = 100;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreBy = kb;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String path : paths) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onStart();
                            }
                        });
                        File file = null;
                        Throwable error = null;
                        try {
                            file = compress(path);
                        } catch (Throwable e) {
                            error = e;
                        }
                        final File done = file;
                        final Throwable failed = error;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener == null) return;
                                if (failed != null) listener.onError(failed);
                                else listener.onSuccess(done);
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (!source.isFile()) {
                throw new IOException("no such picture: " + path);
            }
            if (source.length() <= ignoreBy * 1024L || (filter != null && !filter.apply(path))) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // The sample size doubles until the long side is at most 1280 px; for example,
            // 4000×3000 ends at inSampleSize 4 and decodes to 1000×750. The library picks its
            // scale from the picture's aspect ratio instead.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // No EXIF rotation is applied, so a JPEG shot sideways keeps its stored orientation.
            // The library turns such pictures upright.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("not a picture: " + path);
            }
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            dir.mkdirs();
            String name = source.getName().replaceAll("\\.[^.]*$", "");
            File out = new File(dir, System.currentTimeMillis() + "_" + name + ".jpg");
            OutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
