/*
 * Shows a placed order and its review, if one exists: shop logo and name, time, a read-only score,
 * the review text, goods names and media. initData posts the order id from the intent to the
 * detail endpoint on every onResume and stores the parsed OrderDBean in bean; showBean then fills
 * the views from it. Tapping a thumbnail opens ClickImage at that index. When the order has no
 * review text, a button opens FoodZanActivity to write one, and the next resume fetches the order
 * again.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.OrderDData;
import com.eldero.youyu.beans.OrderDData.OrderDBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.OkUtil.ResultCallback;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.reviewd_image)
    ImageView reviewd_image;
    @ViewInject(R.id.reviewd_name)
    TextView reviewd_name;
    @ViewInject(R.id.reviewd_type)
    TextView reviewd_type;
    @ViewInject(R.id.reviewd_time)
    TextView reviewd_time;
    @ViewInject(R.id.reviewd_stars)
    RatingBar reviewd_stars;
    @ViewInject(R.id.reviewd_store)
    TextView reviewd_store;
    @ViewInject(R.id.reviewd_contentll)
    LinearLayout reviewd_contentll;
    @ViewInject(R.id.reviewd_submit)
    TextView reviewd_submit;
    @ViewInject(R.id.reviewd_names)
    TextView reviewd_names;
    @ViewInject(R.id.reviewd_content)
    TextView reviewd_content;
    @ViewInject(R.id.reviewd_photos)
    MyGridView reviewd_photos;
    @ViewInject(R.id.reviewd_ll)
    LinearLayout reviewd_ll;
    /**
     * Cell side in pixels for the three-column grid. A 1080 px screen gives (1080 - 200) / 3 =
     * 293, because integer division drops the remainder.
     */
    private int wwhh;
    /**
     * Image paths from bean.images. They are mapped through HttpUrl.photo before loading and
     * passed unchanged to ClickImage.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    private MGridAdapter adapter = new MGridAdapter();
    private String order_id;
    /**
     * The last successfully parsed order. It keeps its earlier value when a refresh fails, and it
     * stays null until the first success.
     */
    private OrderDBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewd);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        order_id = getIntent().getStringExtra("order_id");
        wwhh = getWindowManager().getDefaultDisplay().getWidth();
        wwhh = (wwhh - 200) / 3;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate means returning from FoodZanActivity shows the
        // review that was just written.
        initData();
    }

    private void initView() {
        titlebar_text.setText("订单详情");
        titlebar_left.setOnClickListener(this);
        reviewd_submit.setOnClickListener(this);
        photos.clear();
        reviewd_photos.setNumColumns(3);
        reviewd_photos.setAdapter(adapter);
        reviewd_photos.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped position as "index" along with the whole photos list, so the
                // viewer can page through every image.
                startActivity(new Intent(ReviewDActivity.this, ClickImage.class).putExtra("index",
                        position).putStringArrayListExtra("picture", photos));
            }
        });
        // Indicator mode means the user cannot change the stored score.
        reviewd_stars.setIsIndicator(true);
    }

    private void initData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", order_id);
        OkUtil.postAsyn("http://www.shop-app.example/api/order/detail", map, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // On code 1 the whole response is parsed into OrderDData. A null result or
                    // null data shows the data error toast and leaves bean as it was.
                    if (json.optInt("code") == 1) {
                        OrderDData data = JsonUtil.parseJsonToBean(response, OrderDData.class);
                        if (data != null && data.data != null) {
                            bean = data.data;
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Runs after every response, including failures, so showBean draws whatever bean
                // currently holds.
                adapter.notifyDataSetChanged();
                showBean();
            }
        });
    }

    private void showBean() {
        // With no order loaded, the content area is made INVISIBLE; it keeps its layout space but
        // shows nothing.
        if (bean != null) {
            if (ReviewDActivity.this != null) {
                Glide.with(ReviewDActivity.this).load(HttpUrl.photo(bean.shop_logo))
                        .into(reviewd_image);
            }
            reviewd_name.setText(bean.shop_name);
            reviewd_time.setText(bean.update_time);
            // The indicator bar and the label both show the stored score.
            reviewd_stars.setRating(bean.score);
            reviewd_store.setText(bean.score + "");

            // Non-empty content means a review exists: the review section is shown and the review
            // button is hidden. Otherwise the section is hidden and the button is offered.
            if (bean.content != null && !TextUtils.isEmpty(bean.content)) {
                reviewd_content.setText(bean.content);
                if (bean.images != null) {
                    // data is reloaded on every resume, so drop the previous images first
                    photos.clear();
                    photos.addAll(bean.images);
                    adapter.notifyDataSetChanged();
                }
                if (bean.goods != null) {
                    // Space-joined goods names: ["a","b"] becomes "a b".
                    String names = "";
                    for (int i = 0; i < bean.goods.size(); i++) {
                        if (i == 0) {
                            names = bean.goods.get(i);
                        } else {
                            names += " " + bean.goods.get(i);
                        }
                    }
                    reviewd_names.setText(names);
                }
                reviewd_contentll.setVisibility(View.VISIBLE);
                reviewd_submit.setVisibility(View.GONE);
            } else {
                reviewd_contentll.setVisibility(View.GONE);
                reviewd_submit.setVisibility(View.VISIBLE);
            }
            reviewd_ll.setVisibility(View.VISIBLE);
        } else {
            reviewd_ll.setVisibility(View.INVISIBLE);
        }
    }

    public class MGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every position and convertView is ignored.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_marketd_photo, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.item_marketd_image);
            ImageView video = (ImageView) view.findViewById(R.id.item_marketd_video);
            ImageView delete = (ImageView) view.findViewById(R.id.item_marketd_delete);
            image.setLayoutParams(new FrameLayout.LayoutParams(wwhh + 1, wwhh));
            String path = photos.get(position);
            if (path.endsWith(".mp4")) {
                video.setVisibility(View.VISIBLE);
            } else {
                video.setVisibility(View.GONE);
            }
            // Paths come from the server, so they are mapped through HttpUrl.photo before loading.
            // The delete icon stays hidden because this grid is read-only.
            Glide.with(ReviewDActivity.this).load(HttpUrl.photo(path)).into(image);
            delete.setVisibility(View.GONE);
            return view;
        }

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.reviewd_submit:
                // Does nothing until an order has loaded. It passes shop_id as "id" and the
                // order's own id as "order_id".
                if (bean != null) {
                    startActivity(new Intent(ReviewDActivity.this, FoodZanActivity.class)
                            .putExtra("id", bean.shop_id).putExtra("order_id", bean.id));
                }
                break;

            default:
                break;
        }
    }

}
