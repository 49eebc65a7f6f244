package com.eldero.cs.smart.api;

import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.cs.smart.listener.OnRefreshLoadmoreListener;

/**
 * A layout that refreshes its content when pulled down and loads more when pulled up at the end.
 */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    RefreshLayout setEnableRefresh(boolean enable);

    /** Enabling load-more also clears the no-more-data mark. */
    RefreshLayout setEnableLoadmore(boolean enable);

    /** Whether reaching the end of the content starts loading more without a pull. */
    RefreshLayout setEnableAutoLoadmore(boolean enable);

    /** Whether the content moves down with the header, or the header slides over it. */
    RefreshLayout setEnableHeaderTranslationContent(boolean enable);

    /** With no more data the footer says so and pulling up loads nothing. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    /** Starts refreshing as if pulled; false when refreshing is off, has no listener or the layout is busy. */
    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    RefreshLayout finishLoadMoreWithNoMoreData();

    boolean isRefreshing();

    boolean isLoading();
}
