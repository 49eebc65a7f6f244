/*
 * Wires the shop detail screen's layout views into fields of a ShoppDetailActivity and routes
 * clicks on eleven of them to that activity's single onViewClicked(View) handler. The constructors
 * look up each view by resource id, check its type and assign it to the matching activity field.
 * Each clickable view is also stored in a field of this binder, so that unbind can later remove
 * its listener. A binder is used once: construct it after the activity's layout is in place, then
 * call unbind when the views are no longer needed.
 */
package com.eldero.youyu.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldero.youyu.R;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.youth.banner.Banner;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ShoppDetailActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, and that null value is how a second unbind call is
   * detected.
   */
  private ShoppDetailActivity target;

  /**
   * Each clickable view is kept here as well as in the activity, because unbind clears the
   * activity's fields first and still needs these references to remove the listeners.
   */
  private View titlebarLeftView;
  private View titlebarRightiView;
  private View titlebarRighttView;
  private View shopdBuyView;
  private View shopdAddressView;
  private View shopdCallView;
  private View shopdNearbyredView;
  private View shopdShopdredView;
  private View shopdTopmoreView;
  private View shopdFood1View;
  private View shopdFood2View;

  /**
   * Uses the activity's window decor view as the root of the search, so every id below must be
   * somewhere in the inflated window content.
   */
  @UiThread
  public ShoppDetailActivity_ViewBinding(ShoppDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppDetailActivity_ViewBinding(final ShoppDetailActivity target, View source) {
    this.target = target;

    View view;
    target.main_statuTop = Utils.findRequiredView(source, R.id.main_statuTop, "field 'main_statuTop'");
    target.titlebar_text = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'titlebar_text'", TextView.class);
    // The description mentions both the field and the method, because this one view feeds both the
    // field and the click handler.
    view = Utils.findRequiredView(source, R.id.titlebar_left, "field 'titlebar_left' and method 'onViewClicked'");
    // castView checks the view found above against LinearLayout before assigning it, so a layout
    // change to another widget type fails here and not later in the activity.
    target.titlebar_left = Utils.castView(view, R.id.titlebar_left, "field 'titlebar_left'", LinearLayout.class);
    titlebarLeftView = view;
    // The debouncing listener suppresses rapid repeat clicks. Every clickable view forwards to the
    // same onViewClicked, which must therefore tell the sources apart, for example by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only the icon is bound here; it gets no listener, so a tap on it reaches onViewClicked only
    // through the clickable parent bound just above.
    target.titlebar_lefti = Utils.findRequiredViewAsType(source, R.id.titlebar_lefti, "field 'titlebar_lefti'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.titlebar_righti, "field 'titlebar_righti' and method 'onViewClicked'");
    target.titlebar_righti = Utils.castView(view, R.id.titlebar_righti, "field 'titlebar_righti'", ImageView.class);
    titlebarRightiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.titlebar_rightt, "field 'titlebar_rightt' and method 'onViewClicked'");
    target.titlebar_rightt = Utils.castView(view, R.id.titlebar_rightt, "field 'titlebar_rightt'", TextView.class);
    titlebarRighttView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titlebar_ll = Utils.findRequiredViewAsType(source, R.id.titlebar_ll, "field 'titlebar_ll'", LinearLayout.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", Banner.class);
    target.mShopdName = Utils.findRequiredViewAsType(source, R.id.shopd_name, "field 'mShopdName'", TextView.class);
    target.mShopdStars = Utils.findRequiredViewAsType(source, R.id.shopd_stars, "field 'mShopdStars'", RatingBar.class);
    target.mShopdStore = Utils.findRequiredViewAsType(source, R.id.shopd_store, "field 'mShopdStore'", TextView.class);
    target.mShopdPeople = Utils.findRequiredViewAsType(source, R.id.shopd_people, "field 'mShopdPeople'", TextView.class);
    view = Utils.findRequiredView(source, R.id.shopd_buy, "field 'mShopdBuy' and method 'onViewClicked'");
    target.mShopdBuy = Utils.castView(view, R.id.shopd_buy, "field 'mShopdBuy'", TextView.class);
    shopdBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shopd_address, "field 'mShopdAddress' and method 'onViewClicked'");
    target.mShopdAddress = Utils.castView(view, R.id.shopd_address, "field 'mShopdAddress'", TextView.class);
    shopdAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shopd_call, "field 'mShopdCall' and method 'onViewClicked'");
    target.mShopdCall = Utils.castView(view, R.id.shopd_call, "field 'mShopdCall'", ImageView.class);
    shopdCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shopd_nearbyred, "field 'mShopdNearbyred' and method 'onViewClicked'");
    target.mShopdNearbyred = Utils.castView(view, R.id.shopd_nearbyred, "field 'mShopdNearbyred'", FrameLayout.class);
    shopdNearbyredView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shopd_shopdred, "field 'mShopdShopdred' and method 'onViewClicked'");
    target.mShopdShopdred = Utils.castView(view, R.id.shopd_shopdred, "field 'mShopdShopdred'", FrameLayout.class);
    shopdShopdredView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These shop detail texts are display-only fields with no click handling, unlike the two frame
    // layouts bound just above.
    target.mShopdShopredi = Utils.findRequiredViewAsType(source, R.id.shopd_shopredi, "field 'mShopdShopredi'", TextView.class);
    target.mShopdShopredt = Utils.findRequiredViewAsType(source, R.id.shopd_shopredt, "field 'mShopdShopredt'", TextView.class);
    target.mShopdShopzhei = Utils.findRequiredViewAsType(source, R.id.shopd_shopzhei, "field 'mShopdShopzhei'", TextView.class);
    target.mShopdShopzhet = Utils.findRequiredViewAsType(source, R.id.shopd_shopzhet, "field 'mShopdShopzhet'", TextView.class);
    target.mShopdNearbyredi = Utils.findRequiredViewAsType(source, R.id.shopd_nearbyredi, "field 'mShopdNearbyredi'", TextView.class);
    target.mShopdNearbyredt = Utils.findRequiredViewAsType(source, R.id.shopd_nearbyredt, "field 'mShopdNearbyredt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.shopd_topmore, "field 'mShopdTopmore' and method 'onViewClicked'");
    target.mShopdTopmore = Utils.castView(view, R.id.shopd_topmore, "field 'mShopdTopmore'", TextView.class);
    shopdTopmoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The first food item is bound as an image and three texts, plus its clickable container; the
    // second food item below repeats the same pattern with its own ids.
    target.mShopdFood1i = Utils.findRequiredViewAsType(source, R.id.shopd_food1i, "field 'mShopdFood1i'", ImageView.class);
    target.mShopdFood1m = Utils.findRequiredViewAsType(source, R.id.shopd_food1m, "field 'mShopdFood1m'", TextView.class);
    target.mShopdFood1n = Utils.findRequiredViewAsType(source, R.id.shopd_food1n, "field 'mShopdFood1n'", TextView.class);
    target.mShopdFood1p = Utils.findRequiredViewAsType(source, R.id.shopd_food1p, "field 'mShopdFood1p'", TextView.class);
    view = Utils.findRequiredView(source, R.id.shopd_food1, "field 'mShopdFood1' and method 'onViewClicked'");
    target.mShopdFood1 = Utils.castView(view, R.id.shopd_food1, "field 'mShopdFood1'", LinearLayout.class);
    shopdFood1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mShopdFood2i = Utils.findRequiredViewAsType(source, R.id.shopd_food2i, "field 'mShopdFood2i'", ImageView.class);
    target.mShopdFood2m = Utils.findRequiredViewAsType(source, R.id.shopd_food2m, "field 'mShopdFood2m'", TextView.class);
    target.mShopdFood2n = Utils.findRequiredViewAsType(source, R.id.shopd_food2n, "field 'mShopdFood2n'", TextView.class);
    target.mShopdFood2p = Utils.findRequiredViewAsType(source, R.id.shopd_food2p, "field 'mShopdFood2p'", TextView.class);
    view = Utils.findRequiredView(source, R.id.shopd_food2, "field 'mShopdFood2' and method 'onViewClicked'");
    target.mShopdFood2 = Utils.castView(view, R.id.shopd_food2, "field 'mShopdFood2'", LinearLayout.class);
    shopdFood2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The tab indicator, pager, refresh layout, toolbar and app bar are handed to the activity as
    // plain fields; how they are linked together is left to the activity.
    target.mMagicIndicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, "field 'mMagicIndicator'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", AppBarLayout.class);
  }

  /**
   * Subclasses that override this must call super so that these fields and listeners are still
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    ShoppDetailActivity target = this.target;
    // Calling unbind twice fails fast, because the first call set target to null on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the activity from keeping references to views of a window
    // that has been torn down.
    target.main_statuTop = null;
    target.titlebar_text = null;
    target.titlebar_left = null;
    target.titlebar_lefti = null;
    target.titlebar_righti = null;
    target.titlebar_rightt = null;
    target.titlebar_ll = null;
    target.mBanner = null;
    target.mShopdName = null;
    target.mShopdStars = null;
    target.mShopdStore = null;
    target.mShopdPeople = null;
    target.mShopdBuy = null;
    target.mShopdAddress = null;
    target.mShopdCall = null;
    target.mShopdNearbyred = null;
    target.mShopdShopdred = null;
    target.mShopdShopredi = null;
    target.mShopdShopredt = null;
    target.mShopdShopzhei = null;
    target.mShopdShopzhet = null;
    target.mShopdNearbyredi = null;
    target.mShopdNearbyredt = null;
    target.mShopdTopmore = null;
    target.mShopdFood1i = null;
    target.mShopdFood1m = null;
    target.mShopdFood1n = null;
    target.mShopdFood1p = null;
    target.mShopdFood1 = null;
    target.mShopdFood2i = null;
    target.mShopdFood2m = null;
    target.mShopdFood2n = null;
    target.mShopdFood2p = null;
    target.mShopdFood2 = null;
    target.mMagicIndicator = null;
    target.mViewPager = null;
    target.mRefreshLayout = null;
    target.mToolbar = null;
    target.mAppBar = null;

    // Removing each listener breaks the link from view to listener to activity, so a late click
    // can no longer call onViewClicked on a finished activity.
    titlebarLeftView.setOnClickListener(null);
    titlebarLeftView = null;
    titlebarRightiView.setOnClickListener(null);
    titlebarRightiView = null;
    titlebarRighttView.setOnClickListener(null);
    titlebarRighttView = null;
    shopdBuyView.setOnClickListener(null);
    shopdBuyView = null;
    shopdAddressView.setOnClickListener(null);
    shopdAddressView = null;
    shopdCallView.setOnClickListener(null);
    shopdCallView = null;
    shopdNearbyredView.setOnClickListener(null);
    shopdNearbyredView = null;
    shopdShopdredView.setOnClickListener(null);
    shopdShopdredView = null;
    shopdTopmoreView.setOnClickListener(null);
    shopdTopmoreView = null;
    shopdFood1View.setOnClickListener(null);
    shopdFood1View = null;
    shopdFood2View.setOnClickListener(null);
    shopdFood2View = null;
  }
}
