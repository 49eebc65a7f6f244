package com.eldero.youyu.base;

/**
 * Base of the map screens under activity/: the same layout, binding, initToolbar and initData
 * order as the other screens there.
 */
public abstract class BaseMapActivity extends BaseActivity {
}
