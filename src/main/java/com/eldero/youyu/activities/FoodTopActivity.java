/*
 * Shows an app-wide dish ranking as a vertical list, fetched page by page together with the
 * device's saved latitude and longitude. Refresh sets the shared page counter to 1 and load-more
 * raises it before initData posts the request; the callback replaces the list on page 1 and
 * appends otherwise, then ends any running refresh or load-more and redraws. The first three rows
 * get a TOP badge taken from their list position, and tapping a row opens the shop that serves the
 * dish rather than the dish itself.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.FoodBean;
import com.eldero.youyu.beans.FoodData;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食排名（菜品总榜）
 */
public class FoodTopActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.foodl_smart)
    SmartRefreshLayout foodl_smart;
    @ViewInject(R.id.foodl_recycler)
    RecyclerView foodl_recycler;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    /**
     * One-based number of the page being requested; changed by refresh and load-more before each
     * request and read by both callbacks.
     */
    private int page = 1;
    /**
     * Rows in the order the server sends them; that order also decides which rows get a TOP badge.
     */
    ArrayList<FoodBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_foodlist layout, so the injected view ids are shared with the shop
        // ranking screen; this screen differs in its layout manager and row layout.
        setContentView(R.layout.activity_foodlist);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        initView();
        initData();
    }

    private void initView() {
        titlebar_text.setText("菜品排行榜");
        titlebar_left.setOnClickListener(this);
        foodl_smart.setEnableHeaderTranslationContent(false);
        foodl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Page 1 makes the response handler clear the list before adding the new rows.
                page = 1;
                initData();
            }
        });
        foodl_smart.setEnableRefresh(true);
        foodl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the request so the callbacks can tell which page they are
                // answering.
                page++;
                initData();
            }
        });
        foodl_smart.setEnableLoadmore(true);
        foodl_recycler.setLayoutManager(new LinearLayoutManager(this));
        foodl_recycler.setAdapter(adapter);
    }

    /**
     * Sends page, lat and lng asynchronously; each callback ends whatever refresh or load-more is
     * active and notifies the adapter afterwards.
     */
    private void initData() {
        // Each coordinate falls back to "1" when no location has been saved yet.
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("lat", lat);
        map.put("lng", lng);
        OkUtil.postAsyn("http://www.foodapp.example/api/shop/goods", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // A network failure on page 1 leaves an empty list, while on a later page the rows
                // already loaded stay visible.
                if (page == 1) {
                    list.clear();
                }
                adapter.notifyDataSetChanged();
                if (foodl_smart.isRefreshing()) {
                    foodl_smart.finishRefresh();
                }
                if (foodl_smart.isLoading()) {
                    foodl_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                // Clearing waits for the response so the current rows stay on screen during a
                // refresh.
                if (page == 1) {
                    list.clear();
                }
                CsUtil.e(response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Code 1 is the only success; any other code shows the server's msg when it is
                    // not empty.
                    if (json.optInt("code") == 1) {
                        FoodData data = JsonUtil.parseJsonToBean(response, FoodData.class);
                        if (data != null && data.data != null) {
                            // An empty page turns load-more off, and the next non-empty page turns
                            // it back on.
                            if (data.data.size() == 0) {
                                foodl_smart.setEnableLoadmore(false);
                            } else {
                                foodl_smart.setEnableLoadmore(true);
                            }
                            if (data.data != null)
                                list.addAll(data.data);
                        } else {
                            // Code 1 without a parsed data list shows the data-error toast and
                            // adds nothing.
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed as JSON shows the generic server error.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Runs after success, rejection and parse failure alike, so the indicator is
                // always closed.
                if (foodl_smart.isRefreshing()) {
                    foodl_smart.finishRefresh();
                }
                if (foodl_smart.isLoading()) {
                    foodl_smart.finishLoadmore();
                }
                adapter.notifyDataSetChanged();
            }

        });

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); //隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }

    }

    // ====================================适配器=======================//
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        /**
         * Each row is inflated from item_food_top; getItemViewType reports 0 for every position.
         */
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 绑定布局文件
            View view = LayoutInflater.from(FoodTopActivity.this).inflate(R.layout.item_food_top, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            final FoodBean bean = list.get(position);
            // Set again on each bind so a recycled holder always opens the shop of the dish it
            // currently shows.
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens shop detail: the shop id travels under "id" and the shop name becomes
                    // the title.
                    startActivity(new Intent(FoodTopActivity.this, ShopDActivity.class)
                            .putExtra("id", bean.shop_id)
                            .putExtra("title", bean.shop_name));
                }
            });
            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.img), R.drawable.default_image, holder.image);
            holder.name.setText(bean.name);
            holder.shopname.setText(bean.shop_name);
            holder.people.setText(bean.number + "人推荐");
            // Indicator mode makes the stars display-only, so a touch cannot change the rating.
            holder.stars.setIsIndicator(true);
            // The same score value drives both the star bar and the text label next to it.
            holder.stars.setRating(bean.score);
            holder.score.setText(bean.score + "");
            // Positions 0, 1 and 2 show TOP1, TOP2 and TOP3; from position 3 on the badge is made
            // INVISIBLE, which keeps its space so rows stay aligned, and resetting visibility on
            // each bind clears a badge left on a recycled holder.
            if (position < 3) {
                holder.num.setText("TOP" + (position + 1));
                holder.num.setVisibility(View.VISIBLE);
            } else {
                holder.num.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Looks up every row view once at creation, so each bind only fills them in.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        LinearLayout ll;
        ImageView image;
        TextView num;
        TextView name;
        TextView people;
        TextView shopname;
        TextView score;
        RatingBar stars;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.food_ll);
            image = (ImageView) convertView.findViewById(R.id.food_image);
            num = (TextView) convertView.findViewById(R.id.food_num);
            name = (TextView) convertView.findViewById(R.id.food_name);
            stars = (RatingBar) convertView.findViewById(R.id.food_stars);
            score = (TextView) convertView.findViewById(R.id.food_store);
            shopname = (TextView) convertView.findViewById(R.id.food_shopname);
            people = (TextView) convertView.findViewById(R.id.food_people);
        }
    }
}
