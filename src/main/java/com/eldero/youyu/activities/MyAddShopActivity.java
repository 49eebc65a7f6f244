/*
 * Lists the user's favourite shops ("我的收藏") in pages, reusing the shop-list layout with its filter
 * strip hidden. Every onResume resets to page 1 and reloads. Pull-to-refresh also resets to page
 * 1, and load-more advances the page. initData posts the stored latitude and longitude with the
 * page number. Results are appended to list, which is handed to ShopRecyclerAdapter, and the
 * adapter is notified after every callback. The page counter is rolled back when a later page
 * fails.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.adapters.ShopRecyclerAdapter;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.beans.ShopData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddShopActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;//statu栏高度
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;//左边
    /**
     * Despite its comment, this is a TextView; initView gives it a share selector as its
     * background.
     */
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;//右边图
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;//右边图
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;//title

    @ViewInject(R.id.shopl_smart)
    SmartRefreshLayout shopl_smart;
    @ViewInject(R.id.shopl_recycler)
    RecyclerView shopl_recycler;

    @ViewInject(R.id.shopl_address)
    TextView shopl_address;
    @ViewInject(R.id.shopl_sort)
    TextView shopl_sort;
    @ViewInject(R.id.shopl_filter)
    TextView shopl_filter;

    @ViewInject(R.id.shopl_choosell)
    FrameLayout shopl_choosell;
    /**
     * 1-based page number. onResume and refresh set it to 1; load-more increments it before
     * requesting.
     */
    private int page = 1;
    ArrayList<ShopBean> list = new ArrayList<>();
    /**
     * Created in initView with this activity and list, then attached to the RecyclerView.
     */
    ShopRecyclerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoplist);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here rather than in onCreate, so coming back to this screen
        // always reloads page 1.
        page = 1;
        initData();
    }

    private void initView() {
        titlebar_text.setText("我的收藏");
        // Both right-hand views get drawables and this click listener, but onClick acts only on
        // titlebar_left, so clicking them only hides the keyboard.
        titlebar_rightt.setBackgroundResource(R.drawable.selector_fenxiang);
        titlebar_righti.setBackgroundResource(R.drawable.selector_shoucang);

        titlebar_left.setOnClickListener(this);
        titlebar_rightt.setOnClickListener(this);
        titlebar_righti.setOnClickListener(this);

        shopl_smart.setEnableHeaderTranslationContent(false);
        shopl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                initData();
            }
        });
        // Unlike the history screen, pull-to-refresh is enabled here; it resets page to 1 and
        // reloads.
        shopl_smart.setEnableRefresh(true);
        shopl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
                initData();
            }
        });
        shopl_smart.setEnableLoadmore(true);
        shopl_recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter=new ShopRecyclerAdapter(this,list);
        shopl_recycler.setAdapter(adapter);

        // Hides the address, sort and filter controls of the shared shop-list layout.
        shopl_choosell.setVisibility(View.GONE);
    }

    private void initData() {
        // If no location has been stored, both coordinates are sent as the string "1".
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        // Sent as a decimal string.
        map.put("page", page + "");
        OkUtil.postAsyn("https://www.youyu-app.example/api/user/my_favourite", map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure, page 1 empties the list, and a later page steps the counter
                        // back, for example from 3 to 2.
                        if (page == 1) list.clear();
                        else page--;
                        adapter.notifyDataSetChanged();
                        // Any failed request turns load-more off until a later successful response
                        // turns it back on with a non-empty page.
                        shopl_smart.setEnableLoadmore(false);
                        if (shopl_smart.isRefreshing()) shopl_smart.finishRefresh();
                        if (shopl_smart.isLoading()) shopl_smart.finishLoadmore();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing makes a page-1 response replace the list, while
                        // later pages append.
                        if (page == 1) list.clear();
                        CsUtil.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            if (json.optInt("code") == 1) {
                                ShopData data = JsonUtil.parseJsonToBean(response, ShopData.class);
                                if (data != null && data.data != null) {
                                    // An empty data list disables load-more; any non-empty page
                                    // enables it again.
                                    if (data.data.size() == 0) shopl_smart.setEnableLoadmore(false);
                                    else shopl_smart.setEnableLoadmore(true);
                                    // New shops are appended after the rows already loaded.
                                    if (data.data != null) list.addAll(data.data);
                                }
                            } else {
                                if (!TextUtils.isEmpty(msg)) ToastUtil.showToastN(msg);
                                // On a server rejection, a later page is rolled back so load-more
                                // retries it.
                                if (page > 1) page--;
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, with no toast, and page is left
                            // unchanged.
                            e.printStackTrace();
                        }
                        // Every response path stops whichever indicator is running and redraws the
                        // list.
                        if (shopl_smart.isRefreshing()) shopl_smart.finishRefresh();
                        if (shopl_smart.isLoading()) shopl_smart.finishLoadmore();
                        adapter.notifyDataSetChanged();
                    } });
    }



    //点击事件
    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any click is handled.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

}
