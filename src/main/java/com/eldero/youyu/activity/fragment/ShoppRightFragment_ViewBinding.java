/*
 * Binds ShoppRightFragment's RecyclerView, refresh layout and a LinearLayout from the fragment's
 * root view. The lookups run in order and stop at the first missing or mistyped view with an
 * IllegalStateException. unbind clears all three fields and is valid only once.
 */
package com.eldero.youyu.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.youyu.R;

public class ShoppRightFragment_ViewBinding implements Unbinder {
  private ShoppRightFragment target;

  @UiThread
  public ShoppRightFragment_ViewBinding(ShoppRightFragment target, View source) {
    this.target = target;

    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    // llt_layout must be a LinearLayout or a subclass of it, because the type check here rejects
    // any other view class.
    target.mLltLayout = Utils.findRequiredViewAsType(source, R.id.llt_layout, "field 'mLltLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppRightFragment target = this.target;
    // Because target was set to null on the first call, any further unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
    target.mRefreshLayout = null;
    target.mLltLayout = null;
  }
}
