package com.eldero.youyu.base;

import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the screens under activity/: sets the layout getLayoutId names, binds its ButterKnife
 * views, then runs initToolbar and initData. The loading dialog and the status bar helpers are
 * those of the screens under activities/.
 */
public abstract class BaseActivity extends com.eldero.youyu.application.BaseActivity {

    protected Context mContext;

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        setStatusBar();
        mUnbinder = ButterKnife.bind(this);
        initToolbar(savedInstanceState);
        initData();
    }

    /** A screen that colours its status bar does it here; the theme's colour stands otherwise. */
    protected void setStatusBar() {
    }

    protected abstract int getLayoutId();

    protected abstract void initToolbar(Bundle savedInstanceState);

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
