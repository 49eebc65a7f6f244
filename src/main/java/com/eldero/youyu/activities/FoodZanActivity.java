/*
 * Shows a paged list of dishes for the id passed in the starting Intent and lets the user mark
 * several of them before going on to ReviewActivity. Pull-to-refresh resets page to 1 and
 * load-more raises it. Both gestures then call initData, whose callback replaces or appends rows
 * in list and tells the adapter. Taps on a row's zan view toggle that dish's id and name in
 * zanList and nameList. The confirm button sends both lists on together with order_id.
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

public class FoodZanActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;

    @ViewInject(R.id.titlebar_leftt)
    TextView titlebar_leftt;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;

    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    @ViewInject(R.id.foodl_recycler)
    RecyclerView foodl_recycler;

    @ViewInject(R.id.foodl_smart)
    SmartRefreshLayout foodl_smart;

    /**
     * Page sent to the server: it starts at 1, refresh resets it to 1 and load-more raises it. A
     * failed later page steps it back, so after a failed page 3 it is 2 again and the next
     * load-more asks for 3 once more.
     */
    private int page = 1;
    /**
     * id is sent with every list request; order_id is not sent here and is only passed on to
     * ReviewActivity.
     */
    private String id;
    private String order_id;

    /**
     * Rows from every page loaded since the last refresh, in server order; the adapter reads this
     * list directly.
     */
    ArrayList<FoodBean> list = new ArrayList<>();
    /**
     * Ids of the marked dishes and their names, added and removed together in the row click
     * handler; zanList also decides each row's marked state when it is bound.
     */
    ArrayList<String> zanList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodlist);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        id = getIntent().getStringExtra("id");
        order_id = getIntent().getStringExtra("order_id");
        initView();
        initData();
    }

    private void initView() {

        titlebar_text.setText("打榜菜推荐");
        titlebar_leftt.setText("取消");
        titlebar_rightt.setText("确定");

        titlebar_lefti.setVisibility(View.GONE);
        titlebar_leftt.setVisibility(View.VISIBLE);
        titlebar_rightt.setVisibility(View.VISIBLE);

        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);

        foodl_smart.setEnableHeaderTranslationContent(false);
        // Refresh and load-more both reuse initData; the only difference between them is the page
        // value set just before the call.
        foodl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                initData();
            }
        });
        foodl_smart.setEnableRefresh(true);
        foodl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
                initData();
            }
        });
        foodl_smart.setEnableLoadmore(true);

        foodl_recycler.setLayoutManager(new LinearLayoutManager(this));
        foodl_recycler.setAdapter(adapter);
    }

    /**
     * Posts id and page to the ranking endpoint. The callback reads whatever page holds when it
     * returns, so it chooses between replacing and appending by page, not by which gesture started
     * the request.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("page", page + "");
        OkUtil.postAsyn("https://www.app.example/api/shop/ranking", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // A failed first page empties the list instead of leaving rows from an earlier
                // refresh; a failed later page is asked for again next time.
                if (page == 1) {
                    list.clear();
                } else {
                    page--;
                }
                adapter.notifyDataSetChanged();
                if (foodl_smart.isRefreshing()) foodl_smart.finishRefresh();
                if (foodl_smart.isLoading()) foodl_smart.finishLoadmore();
            }

            @Override
            public void onResponse(String response) {
                // Page 1 is cleared before parsing, so a first page that fails to parse or returns
                // a non-1 code leaves the list empty rather than showing old rows.
                if (page == 1) {
                    list.clear();
                }
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Only code 1 counts as success; any other code shows the server's msg when
                    // there is one and undoes the page increment, as onError does.
                    if (json.optInt("code") == 1) {
                        FoodData data = JsonUtil.parseJsonToBean(response, FoodData.class);
                        if (data == null || data.data == null) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        } else {
                            // An empty page turns load-more off so the footer stops asking for
                            // more; a non-empty page turns it back on, which also re-enables it
                            // after a refresh.
                            if (data.data.size() == 0) {
                                foodl_smart.setEnableLoadmore(false);
                            } else {
                                foodl_smart.setEnableLoadmore(true);
                            }
                            if (data.data != null) list.addAll(data.data);
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) ToastUtil.showToastN(msg);
                        if (page > 1) page--;
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Both indicators are closed on every outcome here, including a JSON error, so the
                // refresh or load-more spinner does not stay open.
                if (foodl_smart.isRefreshing()) foodl_smart.finishRefresh();
                if (foodl_smart.isLoading()) foodl_smart.finishLoadmore();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every click first hides the soft keyboard using the title's window token, then acts on the
     * pressed title-bar button.
     */
    @Override
    public void onClick(View v) {
       /* 隐藏软键盘 */
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.titlebar_left: //返回 取消
                finish();
                break;
            case R.id.titlebar_right: //确定
                // Confirm needs at least one marked dish. The selected ids, their names and
                // order_id go to ReviewActivity, and this screen closes so that back does not
                // return to it.
                if (zanList.size() < 1) {
                    ToastUtil.showToastN("至少推荐一样菜品");
                } else {
                    startActivity(new Intent(this, ReviewActivity.class).putStringArrayListExtra("ids", zanList).putStringArrayListExtra("names", nameList).putExtra("order_id", order_id));
                    finish();
                }
                break;
        }
    }

    /**
     * Adapter over list; every row reports view type 0, so onCreateViewHolder always inflates
     * item_zan_list.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FoodZanActivity.this).inflate(R.layout.item_zan_list, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, int position) {
            final FoodBean bean = list.get(position);
            // recycled holders must show the state of the bound item
            boolean selected = zanList.contains(bean.id);
            holder.zan.setSelected(selected);
            holder.zan.setText(selected ? "已推荐" : "推荐");
            holder.zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.zan.isSelected()) {
                        holder.zan.setSelected(false);
                        holder.zan.setText("推荐");
                        zanList.remove(bean.id);
                        nameList.remove(bean.name);
                    } else {
                        holder.zan.setSelected(true);
                        holder.zan.setText("已推荐");
                        zanList.add(bean.id);
                        nameList.add(bean.name);
                    }
                }
            });

            // The image path goes through HttpUrl.photo before loading, with default_image as the
            // placeholder; number is shown as the recommendation count.
            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.img), R.drawable.default_image, holder.image);
            holder.name.setText(bean.name);
            holder.des.setText(bean.number + "人推荐");
        }

    }

    /**
     * Holds the row's views. getholder looks them up once when the holder is created, so binding
     * does not search the layout again.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        LinearLayout itemClick, ll;
        ImageView image;
        TextView name, des, type, zan;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.zan_ll);
            image = (ImageView) convertView.findViewById(R.id.zan_image);
            name = (TextView) convertView.findViewById(R.id.zan_name);
            des = (TextView) convertView.findViewById(R.id.zan_des);
            type = (TextView) convertView.findViewById(R.id.zan_type);
            zan = (TextView) convertView.findViewById(R.id.zan_zan);
        }

    }

}
