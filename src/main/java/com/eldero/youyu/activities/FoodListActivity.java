/*
 * Shows one shop's ranked dishes in a two-column grid, fetched page by page from the ranking
 * endpoint for the shop id passed in the launching intent. Pull-to-refresh resets the shared page
 * counter to 1 and load-more raises it before each call to initData, so the callbacks can read
 * which page they are answering. A callback either replaces the list (page 1) or appends to it,
 * then ends whichever refresh or load-more is running and tells the adapter to redraw. Tapping a
 * cell opens the dish detail screen with the shop id, dish id and dish name.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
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
 * 美食排名列表
 */
public class FoodListActivity extends BaseActivity implements View.OnClickListener {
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
     * One-based number of the page being requested; refresh and load-more change it before calling
     * initData, and the callbacks read it to choose between replacing and appending.
     */
    private int page = 1;
    /**
     * Rows shown by the adapter; cleared on a page-1 result and grown by each later page.
     */
    ArrayList<FoodBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();
    /**
     * Shop id from the launching intent's "id" extra, sent with every request.
     */
    private String id;
    /**
     * Side length in pixels of each grid cell's image, computed once in onCreate and read on every
     * bind.
     */
    private int wwhh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodlist);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        // Read before initData runs so the first request already carries the shop id.
        id = getIntent().getStringExtra("id");
        wwhh = getWindowManager().getDefaultDisplay().getWidth();
        // Takes 200 pixels of margin off the screen width and splits the rest between the two grid
        // columns; on a 1080-pixel-wide screen this gives (1080 - 200) / 2 = 440.
        wwhh = (wwhh - 200) / 2;
        initView();
        initData();
    }

    private void initView() {
        titlebar_text.setText("本店打榜菜");
        titlebar_left.setOnClickListener(this);
        foodl_smart.setEnableHeaderTranslationContent(false);
        foodl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 makes the response handler clear the list before adding
                // rows.
                page = 1;
                initData();
            }
        });
        foodl_smart.setEnableRefresh(true);
        foodl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the request so the callback sees the page it asked for; both
                // failure paths step it back down.
                page++;
                initData();
            }
        });
        foodl_smart.setEnableLoadmore(true);
        foodl_recycler.setLayoutManager(new GridLayoutManager(this, 2));
        foodl_recycler.setAdapter(adapter);
    }

    /**
     * Posts the current page and shop id asynchronously; the result arrives in one of the two
     * callbacks below, and both end any running refresh or load-more so the gesture can be used
     * again.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("id", id);
        OkUtil.postAsyn("http://www.foodapp.example/api/shop/ranking", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // A failed first page empties the list instead of keeping stale rows. A failed
                // later page keeps what is already loaded and is asked for again next time.
                if (page == 1) {
                    list.clear();
                } else {
                    page--;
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
                // The list is cleared only once the answer arrives, so the old rows stay on screen
                // while page 1 reloads.
                if (page == 1) {
                    list.clear();
                }
                CsUtil.e(response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Only code 1 counts as success; any other code shows the server's msg when it
                    // is not empty.
                    if (json.optInt("code") == 1) {
                        FoodData data = JsonUtil.parseJsonToBean(response, FoodData.class);
                        if (data != null && data.data != null) {
                            // An empty page marks the end of the ranking, so load-more is turned
                            // off until a later non-empty page turns it back on.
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
                        // A rejected later page rolls the counter back so the next load-more asks
                        // for that same page again; page 1 is never lowered below 1.
                        if (page > 1)
                            page--;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON shows a generic server error and leaves the page
                    // counter as it was.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Reached after success, rejection and parse failure alike, so the pull or
                // load-more indicator is always closed.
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
         * Every row uses item_food_grid; getItemViewType reports 0 for every position.
         */
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 绑定布局文件
            View view = LayoutInflater.from(FoodListActivity.this).inflate(R.layout.item_food_grid, parent, false);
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

            // The listener is set again on each bind, so a recycled holder always opens the dish
            // at its current position; the detail screen is started for a result under request
            // code 1234.
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(FoodListActivity.this, FoodDActivity.class)
                            .putExtra("shop_id", bean.shop_id)
                            .putExtra("food_id", bean.id)
                            .putExtra("title", bean.name), 1234);
                }
            });
            // Width is wwhh + 1 and height wwhh; with wwhh at 440 the image is laid out at 441 by
            // 440 pixels.
            holder.image.setLayoutParams(new LinearLayout.LayoutParams(wwhh + 1, wwhh));
            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.img), R.drawable.default_image, holder.image);
            holder.name.setText(bean.name);
            // Shows the recommendation count followed by the "people recommend" suffix.
            holder.des.setText(bean.number + "人推荐");


        }
    }

    /**
     * Looks up the cell's child views once when the holder is created, so each bind only sets
     * their content.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        LinearLayout ll;
        ImageView image;
        TextView name;
        TextView des;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.food_ll);
            image = (ImageView) convertView.findViewById(R.id.food_image);
            name = (TextView) convertView.findViewById(R.id.food_name);
            des = (TextView) convertView.findViewById(R.id.food_people);
        }
    }
}
