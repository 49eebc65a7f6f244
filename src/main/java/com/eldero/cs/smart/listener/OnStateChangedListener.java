/*
 * Declares a callback that receives the refresh layout plus its previous and new RefreshState on
 * each state change.
 */
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.constant.RefreshState;

/**
 * 状态改变监听器
 */
public interface OnStateChangedListener {
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
