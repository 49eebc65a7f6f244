/*
 * Declares a callback that receives the refresh layout when more content should load.
 */
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;

/**
 * 加载更多监听器
 */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshLayout);
}
