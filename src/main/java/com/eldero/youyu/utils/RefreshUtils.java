package com.eldero.youyu.utils;

import com.eldero.cs.smart.api.RefreshLayout;

/**
 * Ends whatever the refresh layout is busy with, once the answer it waited for has come.
 */
public class RefreshUtils {
	public static void dissMissRefresh(RefreshLayout refreshLayout) {
		if (refreshLayout == null) {
			return;
		}
		if (refreshLayout.isRefreshing()) {
			refreshLayout.finishRefresh();
		}
		if (refreshLayout.isLoading()) {
			refreshLayout.finishLoadmore();
		}
	}
}
