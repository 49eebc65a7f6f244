/*
 * Shows a ranking for the stored city in two lists. A header ListView holds the self_rank entries,
 * and a paged RecyclerView holds the main entries. getData posts the user id, the city and mIndex
 * to the billboard endpoint. The reply refreshes the header only on page 1 and replaces or appends
 * the main rows. Any page that comes back empty stops further load-more, and the empty label
 * follows the total row count. On failure mIndex is stepped back, so the same page is requested
 * again.
 */
package com.eldero.youyu.activity.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.youyu.R;
import com.eldero.youyu.adapters.ShopShopAdapter;
import com.eldero.youyu.adapters.ShopTitleAdapter;
import com.eldero.youyu.base.BaseFragment;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopShopBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.GsonUtils;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnRefreshLoadmoreListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainShopFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, OnRefreshLoadmoreListener {


    /**
     * Header list backed by selfRankBeans through shopTitleAdapter. It is only rewritten when page
     * 1 arrives.
     */
    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.recycleView)
    RecyclerView           mRecycleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout     mRefreshLayout;
    private   ShopShopAdapter mAdapter;
    private   ArrayList<ShopShopBean.DataBean.ListsBean> mBeans;
    /**
     * Current page for the main list. onRefresh sets it to 1, onLoadmore increments it, and
     * onError may step it back.
     */
    private   int                 mIndex = 1;
    private List<ShopShopBean.DataBean.SelfRankBean> selfRankBeans;
    private ShopTitleAdapter shopTitleAdapter;
    private ShopShopBean.DataBean.SelfRankBean      mUserMsg;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_or_shop;
    }

    @Override
    protected void initToolbar() {
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    public static MainShopFragment newInstance() {
        MainShopFragment mFragment = new MainShopFragment();
        return mFragment;
    }

    @Override
    protected void initData() {
        // The header list and its adapter are created before getData runs, because the page-1
        // reply writes into selfRankBeans.
        selfRankBeans = new ArrayList<>();
        shopTitleAdapter = new ShopTitleAdapter(mContext, selfRankBeans, R.layout.item_title_shop);
        listView.setAdapter(shopTitleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(layoutManager);
        mBeans = new ArrayList<>();
        mAdapter = new ShopShopAdapter(R.layout.item_main_user_shop, mBeans);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.isFirstOnly(true);
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);
        getData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
        mIndex++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mIndex = 1;
        getData();
    }

    private void getData() {
        String userId  = SharedpUtil.getString(KeyBean.id, "");
        // The city comes from shared preferences and falls back to a fixed placeholder when none
        // has been stored.
        String nearbyCity = SharedpUtil.getString(KeyBean.locationCity, "定位");
        Map<String, String> map = new HashMap<>();
        // flag is always "1" for this screen.
        map.put("flag","1");
        map.put("user_id",userId);
        map.put("city",nearbyCity);
        map.put("page", mIndex + "");
        OkUtil.postAsyn("http://www.shop.example/api/beautmanage/billboard_list?", map, new OkUtil
                .ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                // The page failed, so the next load-more asks for it again.
                if (mIndex > 1) {
                    // For example, if page 3 fails, mIndex drops from 3 to 2, and the next
                    // load-more raises it back to 3. A failed page 1 leaves it at 1.
                    mIndex--;
                }
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Only code 1 is parsed. Other codes toast msg, and invalid JSON is caught and
                    // logged.
                    if (json.optInt("code") == 1) {
                        ShopShopBean data = GsonUtils.parseJsonWithGson(response,ShopShopBean.class);
                        // The header is replaced only on page 1. Later pages leave the header rows
                        // as they were and touch only the main list.
                        if (mIndex == 1) {
                            selfRankBeans.clear();
                            selfRankBeans.addAll(data.getData().getSelf_rank());
                            shopTitleAdapter.notifyDataSetChanged();
                        }
                        // Page 1 clears the main rows before the new ones are added. Later pages
                        // append to what is already shown.
                        if (mIndex == 1) {
                            mBeans.clear();

                        }
                        mBeans.addAll(data.getData().getLists());
                        // Any page that returns zero rows, page 1 included, stops load-more. After
                        // a refresh, onRefresh starts again from page 1.
                        if (data.getData().getLists().size() < 1) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();

                        }
                        // The empty label depends on the total rows kept across pages, not on the
                        // latest page alone.
                        if(mBeans.size()<1){
                            tvEmpty.setVisibility(View.VISIBLE);
                        }else{
                            tvEmpty.setVisibility(View.GONE);
                        }

                        mAdapter.notifyDataSetChanged();

                    } else {
                        ToastUtil.showToastN(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                
            }
        });
    }
}
