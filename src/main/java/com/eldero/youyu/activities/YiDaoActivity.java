/*
 * Shows the guide screens as full-screen, swipeable images. Tapping the last page records that the
 * guide was seen and opens the main screen or the login screen, depending on a stored login flag.
 * MyPagerAdatper shows imageUrls when that list has entries, and the bundled images in imageIds
 * otherwise.
 */
package com.eldero.youyu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.youyu.R;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 引导页
 */
public class YiDaoActivity extends Activity {

    @ViewInject(R.id.yidao_viewpager)
    ViewPager yidao_viewpager;

    /**
     * Remote image addresses; while this list has entries it takes priority over imageIds.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private ArrayList<Integer> imageIds = new ArrayList<Integer>();

    MyPagerAdatper adapter = new MyPagerAdatper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yidao);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // The images must be added before setAdapter so the pager reads a count of three.
        imageIds.add(R.mipmap.yidao1);
        imageIds.add(R.mipmap.yidao2);
        imageIds.add(R.mipmap.yidao3);
        adapter.notifyDataSetChanged();
        yidao_viewpager.setCurrentItem(0);
        yidao_viewpager.setAdapter(adapter);
    }

    public class MyPagerAdatper extends PagerAdapter {
        @Override
        public int getCount() {
            // imageUrls wins whenever it has entries. This must match the choice made in
            // instantiateItem, or get() would be called on the wrong list.
            return imageUrls.size() > 0 ? imageUrls.size() : imageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own ImageView, so an identity check is enough, and
            // destroyItem removes that same view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(YiDaoActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches each image to fill the page without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (imageUrls.size() > 0) {
                Glide.with(YiDaoActivity.this)
                        .load(imageUrls.get(position))
                        .into(imageView);
                // Only the last page is clickable; with the three bundled images that is position
                // 2.
                if(position==imageUrls.size()-1){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMain();
                        }
                    });
                }
            } else {
                Glide.with(YiDaoActivity.this)
                        .load(imageIds.get(position))
                        .into(imageView);
                if(position==imageIds.size()-1){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMain();
                        }
                    });
                }
            }
            container.addView(imageView);
            return imageView;
        }
    }

    private void openMain() {
        // The flag is stored before navigation so it is set whichever screen opens next; a missing
        // login flag defaults to false, which opens the login screen.
        SharedpUtil.putBoolean(KeyBean.yd,true);
        boolean isLogin = SharedpUtil.getBoolean(KeyBean.ls,false);
        if(isLogin){
            startActivity(new Intent(this,MainActivity.class));
        }else{
            startActivity(new Intent(this,LoginActivity.class));
        }
        // Finishing removes the guide, so Back from the next screen does not return to it.
        finish();
    }
}
