/*
 * Declares a callback that receives the refresh layout when a pull-to-refresh starts.
 */
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;

/**
 * 下拉刷新监听器
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
