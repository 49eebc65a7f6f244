package com.eldero.youyu.promptdialog;

/**
 * <pre>
 *     desc   : 监听接口
 * </pre>
 */
public interface PromptButtonListener {

    /**
     * Receives the clicked PromptButton itself, so one listener can serve several buttons.
     */
    void onClick(PromptButton promptButton);
}
