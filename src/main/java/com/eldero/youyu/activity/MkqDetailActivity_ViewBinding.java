/*
 * Fills seventeen of MkqDetailActivity's fields with views looked up by id under a root view, and
 * attaches debounced click listeners to four of them: back, right-hand text, shop name and share
 * row. Three of those listeners hand the tapped view to onViewClicked(View). The shop name's
 * listener calls the no-argument onViewClicked() instead. unbind nulls all seventeen fields,
 * detaches the four listeners and may run only once.
 */
package com.eldero.youyu.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldero.youyu.R;
import com.eldero.youyu.views.MyGridView;
import com.eldero.youyu.views.MyListView;

public class MkqDetailActivity_ViewBinding implements Unbinder {
  private MkqDetailActivity target;
  private View tvBackView;
  private View tvRightView;
  /**
   * tvShopNameView and the other private view fields are kept only so unbind can reach the
   * clickable views after the target's own fields are nulled.
   */
  private View tvShopNameView;
  private View rltShareView;

  @UiThread
  public MkqDetailActivity_ViewBinding(MkqDetailActivity target) {
    // The decor view is the root here, so every id is searched across the whole window's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MkqDetailActivity_ViewBinding(final MkqDetailActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class makes findRequiredView or castView throw
    // IllegalStateException with the quoted description, so layout mismatches show up as soon as
    // the activity binds.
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
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClicked'");
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_shop_name, "field 'mTvShopName' and method 'onViewClicked'");
    target.mTvShopName = Utils.castView(view, R.id.tv_shop_name, "field 'mTvShopName'", TextView.class);
    tvShopNameView = view;
    // Unlike the other three, this listener drops the clicked view and calls the no-argument
    // overload. A shop-name tap therefore reaches a different method on the activity than the
    // shared onViewClicked(View).
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mTvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'mTvDistance'", TextView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", MyGridView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvClickNum = Utils.findRequiredViewAsType(source, R.id.tv_click_num, "field 'mTvClickNum'", TextView.class);
    target.mTvBohui = Utils.findRequiredViewAsType(source, R.id.tv_bohui, "field 'mTvBohui'", TextView.class);
    target.mLltCenter = Utils.findRequiredViewAsType(source, R.id.llt_center, "field 'mLltCenter'", LinearLayout.class);
    target.mMyListView = Utils.findRequiredViewAsType(source, R.id.myListView, "field 'mMyListView'", MyListView.class);
    target.mTvContentcount = Utils.findRequiredViewAsType(source, R.id.tv_contentcount, "field 'mTvContentcount'", TextView.class);
    // The field mEditText is bound to the id tv_choose_photo. The id and the field name do not
    // match, so renaming either one means changing this line and the quoted description together.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.tv_choose_photo, "field 'mEditText'", EditText.class);
    target.mLltPl = Utils.findRequiredViewAsType(source, R.id.llt_pl, "field 'mLltPl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlt_share, "field 'mRltShare' and method 'onViewClicked'");
    target.mRltShare = Utils.castView(view, R.id.rlt_share, "field 'mRltShare'", RelativeLayout.class);
    rltShareView = view;
    // The share row is a RelativeLayout, yet it is routed to the same onViewClicked(View) as the
    // text buttons. That handler receives the layout itself as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRltBase = Utils.findRequiredViewAsType(source, R.id.rlt_base, "field 'mRltBase'", RelativeLayout.class);
    target.mIvStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'mIvStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MkqDetailActivity target = this.target;
    // Calling unbind a second time finds target already null and throws, so the owner must call it
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mTvTitle = null;
    target.mTvRight = null;
    target.mTvShopName = null;
    target.mTvDistance = null;
    target.mGridView = null;
    target.mTvContent = null;
    target.mTvClickNum = null;
    target.mTvBohui = null;
    target.mLltCenter = null;
    target.mMyListView = null;
    target.mTvContentcount = null;
    target.mEditText = null;
    target.mLltPl = null;
    target.mRltShare = null;
    target.mRltBase = null;
    target.mIvStatus = null;

    // Removing each listener breaks the path from view to activity that the anonymous listener
    // creates by capturing target. The private references are then dropped as well.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    tvShopNameView.setOnClickListener(null);
    tvShopNameView = null;
    rltShareView.setOnClickListener(null);
    rltShareView = null;
  }
}
