/*
 * Binds MKCollectionFragment's list, refresh layout and empty-state text from the root view that
 * the caller passes. A missing or mistyped view throws at once. unbind nulls all three fields and
 * may run only once.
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

public class MKCollectionFragment_ViewBinding implements Unbinder {
  private MKCollectionFragment target;

  @UiThread
  public MKCollectionFragment_ViewBinding(MKCollectionFragment target, View source) {
    this.target = target;

    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    // The empty-state text must exist in the layout too. Unlike the shop-collection binding, this
    // one requires tv_empty.
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MKCollectionFragment target = this.target;
    // target is nulled before the fields, so a repeat unbind throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
    target.mRefreshLayout = null;
    target.mTvEmpty = null;
  }
}
