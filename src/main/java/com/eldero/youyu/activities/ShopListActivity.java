/*
 * Shows a paged list of shops for one category given by the launching intent, fetched by POST with
 * the stored location, a city and a sort flag. Pull-to-refresh resets page to 1 and load-more
 * increments it, and both call initData, whose response either replaces (page 1) or extends the
 * list the adapter renders. The sort popup sets type and restarts at page 1. initView must run
 * before initData because the request callbacks use the adapter and refresh layout it sets up.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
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

public class ShopListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;// 顶部状态栏
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;

    @ViewInject(R.id.shopl_smart)
    SmartRefreshLayout shopl_smart;
    @ViewInject(R.id.shopl_address)
    TextView shopl_address;
    @ViewInject(R.id.shopl_sort)
    TextView shopl_sort;
    @ViewInject(R.id.shopl_filter)
    TextView shopl_filter;
    @ViewInject(R.id.shopl_recycler)
    RecyclerView shopl_recycler;

    /**
     * id is sent as class_id, title fills the title bar, and cityNew, when it has text, replaces
     * the stored city in the request.
     */
    private String id;
    private String title;
    private String cityNew;
    private String cityCodeNew;
    /**
     * type selects the sort flag in initData: 0 sends amount, 1 sends score, any other value sends
     * distance; openSort sets it to the chosen menu index.
     */
    private int type = 0;
    /**
     * page is 1-based, and onResponse clears the list only when page is 1, so any path that wants
     * a fresh list must reset it before calling initData.
     */
    private int page = 1;

    /**
     * The adapter is built on this same list instance, so changing it and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    ArrayList<ShopBean> list = new ArrayList<>();
    ShopRecyclerAdapter adapter;
    ArrayList<String> sortNames = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoplist);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        cityNew = getIntent().getStringExtra("cityNew");
        cityCodeNew = getIntent().getStringExtra("cityCodeNew");
        initView();
        initData();
    }

    private void initView() {
        titlebar_text.setText(title);
        titlebar_rightt.setBackgroundResource(R.drawable.selector_fenxiang);
        titlebar_righti.setBackgroundResource(R.drawable.selector_shoucang);

        titlebar_left.setOnClickListener(this);
        titlebar_rightt.setOnClickListener(this);
        titlebar_righti.setOnClickListener(this);
        shopl_sort.setOnClickListener(this);
        shopl_filter.setOnClickListener(this);

        // 下拉刷新
        shopl_smart.setEnableHeaderTranslationContent(false);
        // Resetting page to 1 makes the response replace the list instead of appending to it.
        shopl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                initData();
            }
        });
        shopl_smart.setEnableRefresh(true);
        shopl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page is raised before the request, so the response is added after the rows
                // already shown.
                page++;
                initData();
            }
        });
        shopl_smart.setEnableLoadmore(true);
        shopl_recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShopRecyclerAdapter<ShopBean>(this, list);
        shopl_recycler.setAdapter(adapter);

        shopl_address.setVisibility(View.GONE);
    }


    /**
     * For example, with cityNew empty, type 1 and page 3, the map holds the stored lat, lng and
     * city, class_id=id, page=3 and score=1; unset lat and lng fall back to "1".
     */
    private void initData() {
        // 加载网络
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        String city = SharedpUtil.getString(KeyBean.locationCity, "定位");
        Map<String, String> map = new HashMap<String, String>();
        map.put("lat", lat);
        map.put("lng", lng);
        // Only a non-empty cityNew is sent; otherwise the stored location city or its default is
        // used.
        if (cityNew != null && !TextUtils.isEmpty(cityNew))
            map.put("city", cityNew);
        else
            map.put("city", city);
        map.put("class_id", id);
        map.put("page", page + "");
        if (type == 0)
            map.put("amount", "1");
        else if (type == 1)
            map.put("score", "1");
        else
            map.put("distance", "1");
        OkUtil.postAsyn("http://www.store-service.example/api/shop/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request empties the list, turns load-more off and stops whichever
                // indicator is running.
                list.clear();
                adapter.notifyDataSetChanged();
                shopl_smart.setEnableLoadmore(false);
                if (shopl_smart.isRefreshing())
                    shopl_smart.finishRefresh();
                if (shopl_smart.isLoading())
                    shopl_smart.finishLoadmore();
            }

            @Override
            public void onResponse(String response) {
                // Clearing before parsing means a page-1 reply with a code other than 1, or
                // unparsable JSON, leaves the list empty.
                if (page == 1)
                    list.clear();
                CsUtil.e(response);
                L.e("数据===" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // A code of 1 is handled as success, and the same response text is then parsed
                    // a second time into ShopData.
                    if (json.optInt("code") == 1) {
                        ShopData data = JsonUtil.parseJsonToBean(response, ShopData.class);
                        if (data != null && data.data != null) {
                            // An empty page turns load-more off; a non-empty one turns it back on,
                            // which is how load-more returns after a failure or an empty page.
                            if (data.data.size() == 0)
                                shopl_smart.setEnableLoadmore(false);
                            else
                                shopl_smart.setEnableLoadmore(true);
                            if (data.data != null)
                                list.addAll(data.data);
                        }
                    } else {
                        // Other codes show the server's msg when it is non-empty and add nothing
                        // to the list.
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed; the indicators below still finish and the
                    // adapter is still notified.
                    e.printStackTrace();
                }
                // Only the indicator that is actually running is finished, since the same callback
                // serves both refresh and load-more.
                if (shopl_smart.isRefreshing())
                    shopl_smart.finishRefresh();
                if (shopl_smart.isLoading())
                    shopl_smart.finishLoadmore();
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        /**强制隐藏软键盘*/
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the title bar's window token before any click is handled.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.shopl_sort:
            // The sort and filter views both open the same sort popup.
            case R.id.shopl_filter:
                openSort();
                break;
            default:
                break;
        }
    }

    private void openSort() {
        // The names are rebuilt each time, and their order must match the type mapping in
        // initData.
        sortNames.clear();
        sortNames.add("销量由高到低");
        sortNames.add("评分由高到低");
        sortNames.add("距离从近到远");
        // The popup is anchored below shopl_sort, and its item positions 0 to 2 become the type
        // values.
        PopupUtil.showListMDown(this, sortNames, shopl_sort, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupUtil.closePopup();
                String qu = sortNames.get(position);
                shopl_sort.setText(qu);
                // Choosing the third entry gives position 2, so type is 2, distance=1 is sent, and
                // page 1 replaces the list.
                type = position;
                page = 1;
                initData();
            }
        });
    }
}
