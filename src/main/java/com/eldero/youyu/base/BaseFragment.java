/*
 * Gives each fragment its layout and ButterKnife binding when the view is created, then calls
 * initToolbar and initData once the views are bound, and releases the binding in onDestroyView.
 * mContext is set in onAttach, which runs before onCreateView, so the init hooks and startActivity
 * can use it.
 */
package com.eldero.youyu.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the fragments under activity/fragment: inflates the layout getLayoutId names, binds its
 * ButterKnife views, then runs initToolbar and initData.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    private Unbinder mUnbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before the hooks, so initToolbar and initData find their annotated views
        // already set.
        mUnbinder = ButterKnife.bind(this, view);
        initToolbar();
        initData();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initToolbar();

    protected abstract void initData();

    /**
     * Uses the attached context; mContext stays null before onAttach.
     */
    protected void startActivity(Class<?> activity) {
        startActivity(new Intent(mContext, activity));
    }

    /** The hosting screen's loading dialog (every host is an application.BaseActivity). */
    protected void showLoading() {
        ((com.eldero.youyu.application.BaseActivity) getActivity()).showLoading();
    }

    protected void closeDialog() {
        // getActivity returns null once the fragment is detached, so the cast is skipped then.
        if (getActivity() != null) {
            ((com.eldero.youyu.application.BaseActivity) getActivity()).closeDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields back to null; clearing mUnbinder keeps a later call
        // from unbinding a second time.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
