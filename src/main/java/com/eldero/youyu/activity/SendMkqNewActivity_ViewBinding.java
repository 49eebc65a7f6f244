/*
 * Fills SendMkqNewActivity's ten view fields from its layout and routes taps on the back text, the
 * right-hand text and the shop row to onViewClicked(View). It mirrors the edit screen's binding
 * with the same ids, so both activities expect layouts that define them. The constructor fails
 * fast with IllegalStateException on a missing or mistyped view. unbind clears every field and
 * detaches all three listeners, once only.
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

public class SendMkqNewActivity_ViewBinding implements Unbinder {
  private SendMkqNewActivity target;
  /**
   * These three references exist so unbind can detach the listeners. Each listener captures
   * target, and an attached one would keep the activity reachable through its view.
   */
  private View lltDianpuView;
  private View tvBackView;
  private View tvRightView;

  @UiThread
  public SendMkqNewActivity_ViewBinding(SendMkqNewActivity target) {
    // Using the decor view as the root lets lookups reach any id in the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendMkqNewActivity_ViewBinding(final SendMkqNewActivity target, View source) {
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
    // The right-hand image is only bound as a field. In this screen the text beside it, tv_right,
    // receives the taps.
    target.mIvRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClicked'");
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRltBase = Utils.findRequiredViewAsType(source, R.id.rlt_base, "field 'mRltBase'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.llt_dianpu, "field 'mLltDianpu' and method 'onViewClicked'");
    target.mLltDianpu = Utils.castView(view, R.id.llt_dianpu, "field 'mLltDianpu'", LinearLayout.class);
    lltDianpuView = view;
    // The shop row is a LinearLayout, yet it goes to the same onViewClicked(View). The handler
    // receives the layout itself and can distinguish it by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvLoation = Utils.findRequiredViewAsType(source, R.id.tv_loation, "field 'mTvLoation'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    target.mTvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'mTvNumber'", TextView.class);
    // The grid is bound from the id review_photos even though the field is named mGridView, so a
    // layout rename must be matched here.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.review_photos, "field 'mGridView'", MyGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendMkqNewActivity target = this.target;
    // A second unbind finds target null and throws, so the owner must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mTvTitle = null;
    target.mIvRight = null;
    target.mTvRight = null;
    target.mRltBase = null;
    target.mLltDianpu = null;
    target.mTvLoation = null;
    target.mContent = null;
    target.mTvNumber = null;
    target.mGridView = null;

    lltDianpuView.setOnClickListener(null);
    lltDianpuView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
