/*
 * Shows the shops the user has marked as favourites in a paged, pull-to-refresh list. Stored
 * coordinates and the page number are posted to the my_favourite endpoint. The asynchronous reply
 * either replaces the list (page 1) or appends to it. onRefresh and onLoadmore only move mIndex
 * and call getData. The reply handler reads mIndex when the response arrives and uses it to choose
 * between replacing and appending. initData must run before any request, because the reply handler
 * fills the mBeans list and mAdapter adapter created there. Tapping a row opens the shop detail
 * screen with that shop's fields as text extras.
 */
package com.eldero.youyu.activity.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.youyu.R;
import com.eldero.youyu.activity.ShoppDetailActivity;
import com.eldero.youyu.adapters.DPCollectionAdapter;
import com.eldero.youyu.base.BaseFragment;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.beans.ShopData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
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

/**
 * 商铺收藏
 */

public class DPCollectionFragment extends BaseFragment implements
        BaseQuickAdapter.OnItemClickListener, OnRefreshLoadmoreListener {
    @BindView(R.id.recycleView)
    RecyclerView           mRecycleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout     mRefreshLayout;
    private   DPCollectionAdapter mAdapter;
    private   List<ShopBean>      mBeans;
    /**
     * Page number sent as "page". It starts at 1, onRefresh resets it to 1 and onLoadmore raises
     * it by one before each request.
     */
    private   int                 mIndex = 1;

    public static DPCollectionFragment newInstance() {
        DPCollectionFragment mFragment = new DPCollectionFragment();
        return mFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection;
    }

    @Override
    protected void initToolbar() {
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(layoutManager);
        mBeans = new ArrayList<>();
        mAdapter = new DPCollectionAdapter(R.layout.item_shop_list, mBeans);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.isFirstOnly(true);
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);
        getData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes mBeans, the same list the adapter displays. Each extra becomes a String
        // through concatenation, so a null field arrives as the text "null".
        startActivity(new Intent(mContext, ShoppDetailActivity.class)
                .putExtra("id", "" + mBeans.get(position).id)
                .putExtra("title", "" + mBeans.get(position).name)
                .putExtra("zhe", "" + mBeans.get(position).discount)
                .putExtra("city", "" + mBeans.get(position).city));
    }

    private void getData() {
        // Coordinates come from shared preferences and fall back to "1" when none are stored, so
        // lat and lng are always present in the request.
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("page", mIndex + "");
        OkUtil.postAsyn("http://www.shop.example/api/user/my_favourite", map, new OkUtil
                .ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // On a network failure only the refresh or load-more indicator is stopped. The
                // list and mIndex keep their current values, so the next load-more asks for the
                // following page number.
                RefreshUtils.dissMissRefresh(mRefreshLayout);
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Only code 1 counts as success. For any other code the server's msg is shown
                    // if it is non-empty, and a body that is not valid JSON is caught below,
                    // leaving the list unchanged.
                    if (json.optInt("code") == 1) {
                        ShopData data = JsonUtil.parseJsonToBean(response, ShopData.class);
                        if (null != data && null != data.data) {
                            // Page 1 clears the list so a refresh does not duplicate rows. For
                            // example, after two load-mores mIndex is 3; pulling to refresh sets
                            // it to 1, and the reply wipes all three pages before adding the first
                            // again.
                            if (mIndex == 1) {
                                mBeans.clear();
                            } else if (data.data.size() < 1) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            if (null != data.data) {
                                mBeans.addAll(data.data);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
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
}
