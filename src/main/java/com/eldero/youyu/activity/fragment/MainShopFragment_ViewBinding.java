/*
 * Binds MainShopFragment's ListView, RecyclerView, refresh layout and empty text from the
 * fragment's root view. The fragment's layout must contain all four ids, or construction throws
 * IllegalStateException naming the missing field.
 */
package com.eldero.youyu.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.youyu.R;

public class MainShopFragment_ViewBinding implements Unbinder {
  private MainShopFragment target;

  @UiThread
  public MainShopFragment_ViewBinding(MainShopFragment target, View source) {
    this.target = target;

    // Two of the fields, listView and tvEmpty, carry no m prefix, so their names here must match
    // the fragment's declarations exactly.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainShopFragment target = this.target;
    // After the first unbind target is null, so calling again throws rather than nulling fields on
    // a detached fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.mRecycleView = null;
    target.mRefreshLayout = null;
    target.tvEmpty = null;
  }
}
