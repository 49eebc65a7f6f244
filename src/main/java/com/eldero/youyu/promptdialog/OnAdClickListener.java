package com.eldero.youyu.promptdialog;

/**
 * <pre>
 *     desc   : 点击回调接口
 * </pre>
 */
public interface OnAdClickListener {

    /**
     * Takes no arguments, so the handler must already know which ad it belongs to.
     */
    void onAdClick();

}
