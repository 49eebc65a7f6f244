package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's listener (top.zibin.luban, not served): told on the main thread when a
 * picture's compression starts, and given the file to use or the failure.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
