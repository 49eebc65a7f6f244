/*
 * Binds and clears ShoppLeftFragment.mRecycleView. The constructor finds recycleView in the source
 * view as a RecyclerView and stores it on the fragment. unbind drops the target reference and
 * nulls that field.
 */
package com.eldero.youyu.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldero.youyu.R;

public class ShoppLeftFragment_ViewBinding implements Unbinder {
  private ShoppLeftFragment target;

  @UiThread
  public ShoppLeftFragment_ViewBinding(ShoppLeftFragment target, View source) {
    this.target = target;

    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppLeftFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
  }
}
