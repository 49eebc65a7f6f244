/*
 * Binds MainUserFragment's RecyclerView, refresh layout and empty text from the view the caller
 * passes. Each lookup throws if its id is missing or its class differs. unbind nulls the three
 * fields once, and any later call throws.
 */
package com.eldero.youyu.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.youyu.R;

public class MainUserFragment_ViewBinding implements Unbinder {
  private MainUserFragment target;

  @UiThread
  public MainUserFragment_ViewBinding(MainUserFragment target, View source) {
    this.target = target;

    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
    // SmartRefreshLayout is the project's own class, so the layout must use it and not another
    // refresh widget, or the cast check fails.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainUserFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
    target.mRefreshLayout = null;
    target.tvEmpty = null;
  }
}
