/*
 * Shows a list of images full-screen in a swipeable pager, starting at a chosen index and showing
 * a "current/total" counter. start packs the index and the path list into an Intent. initData
 * reads them back and builds the pager. The adapter inflates one zoomable page per path and loads
 * its image through Glide, hiding the shared progress bar when a load finishes or fails. Tapping
 * an image closes the activity with a zoom transition.
 */
package com.eldero.youyu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.eldero.youyu.R;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.photoview.PhotoView;
import com.eldero.youyu.views.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class TaskBigImgActivity extends BaseActivity {
  @BindView(R.id.big_img_vp)
  ViewPager mBigImgVp;
  @BindView(R.id.tv_position)
  TextView mTvPosition;
  @BindView(R.id.progressBar)
  ProgressBar mProgressBar;

  /**
   * Here id is the zero-based index of the image to show first, and path is the list of image
   * locations. CLEAR_TOP together with SINGLE_TOP reuses an existing instance at the top of the
   * task instead of stacking a new one.
   */
  public static void start(Context context, int id, ArrayList<String> path) {
    Intent intent = new Intent();
    intent.putExtra(Fields.EIELD_ID, id);
    intent.putExtra(Fields.EIELD_MESSAGE, path);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setClass(context, TaskBigImgActivity.class);
    context.startActivity(intent);
  }

  /**
   * A copy of the list passed in the Intent; the pager and the counter both read its size.
   */
  private ArrayList<String> paths;
  private int position;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_task_big_img;
  }

  @Override
  protected void initToolbar(Bundle savedInstanceState) {

  }

  @Override
  protected void initData() {
    paths = new ArrayList<>();
    // The message extra must be present: addAll needs a non-null list.
    paths.addAll(getIntent().getStringArrayListExtra(Fields.EIELD_MESSAGE));
    position = getIntent().getIntExtra(Fields.EIELD_ID, 0);
    // Shows the index one-based: starting at index 2 of 5 paths displays "3/5".
    mTvPosition.setText((position + 1) + "/" + paths.size());
    initView();
  }

  private void initView() {
    mBigImgVp.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        // Returns 0 while paths is still null, so the pager shows no pages.
        return paths == null ? 0 : paths.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object o) {
        return view == o;
      }

      @Override
      public Object instantiateItem(ViewGroup container, final int position) {
        // With a null parent, the layout params from the root of the item layout are not applied;
        // the view is attached to the container further down.
        View adView = LayoutInflater.from(TaskBigImgActivity.this)
                .inflate(R.layout.item_big_img, null);
        PhotoView icon = adView.findViewById(R.id.flaw_img);
        icon.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        GlideUtil.getInstance().loadImage(TaskBigImgActivity.this, icon, paths.get(position), true);
        RequestOptions options = new RequestOptions()
                .error(R.drawable.default_image)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(paths.get(position))
                .listener(new RequestListener<Drawable>() {
                  @Override
                  public boolean onLoadFailed(@Nullable GlideException e, Object model,
                      Target<Drawable> target, boolean isFirstResource) {
                    // Returning false from either callback lets Glide go on and handle the target
                    // itself, so the error drawable set in options still appears after a failure.
                    ToastUtil.showToastN("图片加载失败");
                    // The progress bar is shared by all pages, so it is hidden by whichever page
                    // load finishes first.
                    mProgressBar.setVisibility(View.GONE);
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(Drawable resource, Object model,
                      Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    return false;
                  }
                })
                .apply(options).into(icon);
        container.addView(adView);
        icon.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
          @Override
          public void onPhotoTap(View view, float x, float y) {
            // Tapping the photo closes the viewer through the overridden finish, which plays the
            // zoom animation.
            finish();
          }
        });
        return adView;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
      }
    });
    mBigImgVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        // Keeps the counter in step with swipes; selecting page 0 of 5 shows "1/5".
        mTvPosition.setText((i+1) + "/" + paths.size());
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
    // An index beyond the list is not checked here; ViewPager limits it to the last page.
    mBigImgVp.setCurrentItem(position, true);
  }


  /**
   * 进入图片浏览器动画
   */
  @Override
  public View onCreateView(String name, Context context, AttributeSet attrs) {
    // Sets the zoom transition while the window's views are being created, so it applies as the
    // viewer opens.
    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

    return super.onCreateView(name, context, attrs);
  }


  /**
   * 关闭时播放退出动画
   */
  @Override
  public void finish() {
    super.finish();
    // Must come after super.finish() so that the zoom animation replaces the default exit
    // transition.
    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fills the @BindView fields by looking up their ids in this activity's window, so the layout
    // must already be set as content by this point.
    ButterKnife.bind(this);
  }

}
