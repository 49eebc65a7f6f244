/*
 * Connects NearByRedNewActivity's six view fields, including an AMap MapView, to its layout and
 * sends taps on the back text and the right-hand image to onViewClicked(View). The ids are looked
 * up under a root view, and binding fails immediately if any is missing or of another class.
 * unbind runs once, nulls every field and removes both click listeners.
 */
package com.eldero.youyu.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.eldero.youyu.R;

public class NearByRedNewActivity_ViewBinding implements Unbinder {
  private NearByRedNewActivity target;
  private View tvBackView;
  /**
   * The clickable views are kept privately so unbind can remove their listeners, which capture
   * target, after the activity's fields are cleared.
   */
  private View ivRightView;

  @UiThread
  public NearByRedNewActivity_ViewBinding(NearByRedNewActivity target) {
    // Passing the decor view makes every id in the window searchable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearByRedNewActivity_ViewBinding(final NearByRedNewActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'mIvRight' and method 'onViewClicked'");
    target.mIvRight = Utils.castView(view, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    ivRightView = view;
    // The debounced listener suppresses quick repeat taps and passes the view on, so one
    // onViewClicked(View) serves both buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mTvRight'", TextView.class);
    // Only the reference to the map view is set here. Nothing in this class drives the map's own
    // lifecycle.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
    target.mRltBase = Utils.findRequiredViewAsType(source, R.id.rlt_base, "field 'mRltBase'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearByRedNewActivity target = this.target;
    // unbind is one-shot: after the first call target is null and this check throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mTvTitle = null;
    target.mIvRight = null;
    target.mTvRight = null;
    target.mMapView = null;
    target.mRltBase = null;

    tvBackView.setOnClickListener(null);
    tvBackView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
  }
}
