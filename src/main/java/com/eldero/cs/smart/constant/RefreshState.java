package com.eldero.cs.smart.constant;

/**
 * The states of a refresh layout: idle, pulled (below or past the point where letting go starts
 * the work), and busy refreshing or loading.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading
}
