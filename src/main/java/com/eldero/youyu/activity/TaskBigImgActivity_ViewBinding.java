/*
 * Binds TaskBigImgActivity's pager, position text and progress bar to its layout. No listeners are
 * attached, so unbind only nulls the three fields. Like the other bindings it throws if unbind is
 * called twice.
 */
package com.eldero.youyu.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldero.youyu.R;

public class TaskBigImgActivity_ViewBinding implements Unbinder {
  private TaskBigImgActivity target;

  @UiThread
  public TaskBigImgActivity_ViewBinding(TaskBigImgActivity target) {
    // With the decor view as the root, the lookups cover the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskBigImgActivity_ViewBinding(TaskBigImgActivity target, View source) {
    this.target = target;

    // A missing id, or a view that is not a ViewPager, throws IllegalStateException here, so
    // layout mismatches fail at bind time.
    target.mBigImgVp = Utils.findRequiredViewAsType(source, R.id.big_img_vp, "field 'mBigImgVp'", ViewPager.class);
    target.mTvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'mTvPosition'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskBigImgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBigImgVp = null;
    target.mTvPosition = null;
    target.mProgressBar = null;
  }
}
