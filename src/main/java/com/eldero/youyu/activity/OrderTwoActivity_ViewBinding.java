/*
 * Connects each bound field of an OrderTwoActivity to its view in the inflated layout, and
 * releases them again. The one-argument constructor searches the window's decor view, and the
 * two-argument one looks up every id under source. unbind nulls the target and every field, so a
 * second call throws IllegalStateException.
 */
package com.eldero.youyu.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.youyu.R;

public class OrderTwoActivity_ViewBinding implements Unbinder {
  private OrderTwoActivity target;

  @UiThread
  public OrderTwoActivity_ViewBinding(OrderTwoActivity target) {
    // The whole window is the search root, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderTwoActivity_ViewBinding(OrderTwoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // given class; the quoted string names the field in that error.
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mTvRight'", TextView.class);
    target.mRltBase = Utils.findRequiredViewAsType(source, R.id.rlt_base, "field 'mRltBase'", RelativeLayout.class);
    target.order_title = Utils.findRequiredViewAsType(source, R.id.order_title, "field 'order_title'", TextView.class);
    target.order_daill = Utils.findRequiredViewAsType(source, R.id.order_daill, "field 'order_daill'", LinearLayout.class);
    target.order_dai = Utils.findRequiredViewAsType(source, R.id.order_dai, "field 'order_dai'", TextView.class);
    target.order_dailine = Utils.findRequiredViewAsType(source, R.id.order_dailine, "field 'order_dailine'", TextView.class);
    target.order_yill = Utils.findRequiredViewAsType(source, R.id.order_yill, "field 'order_yill'", LinearLayout.class);
    target.order_yi = Utils.findRequiredViewAsType(source, R.id.order_yi, "field 'order_yi'", TextView.class);
    target.order_yiline = Utils.findRequiredViewAsType(source, R.id.order_yiline, "field 'order_yiline'", TextView.class);
    target.order_smart = Utils.findRequiredViewAsType(source, R.id.order_smart, "field 'order_smart'", SmartRefreshLayout.class);
    target.order_recycler = Utils.findRequiredViewAsType(source, R.id.order_recycler, "field 'order_recycler'", RecyclerView.class);
    target.order_none = Utils.findRequiredViewAsType(source, R.id.order_none, "field 'order_none'", TextView.class);
    target.mIvRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'mIvRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderTwoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, which marks this binding as spent.
    this.target = null;

    // Each field set in the constructor is cleared here, so a new binding needs a line in both
    // places.
    target.mTvBack = null;
    target.mTvTitle = null;
    target.mTvRight = null;
    target.mRltBase = null;
    target.order_title = null;
    target.order_daill = null;
    target.order_dai = null;
    target.order_dailine = null;
    target.order_yill = null;
    target.order_yi = null;
    target.order_yiline = null;
    target.order_smart = null;
    target.order_recycler = null;
    target.order_none = null;
    target.mIvRight = null;
  }
}
