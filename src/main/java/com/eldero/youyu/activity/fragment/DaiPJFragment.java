/*
 * Lists the user's orders for one fixed order type in a paged, pull-to-refresh list. getData posts
 * the type and the current page to the order index endpoint. The reply replaces the list when
 * mIndex is 1 and appends to it otherwise. onRefresh resets mIndex to 1 and onLoadmore increments
 * it, and each then calls getData. Both rely on mBeans and mAdapter having been created in
 * initData.
 */
package com.eldero.youyu.activity.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.youyu.R;
import com.eldero.youyu.adapters.OrderAdapter;
import com.eldero.youyu.base.BaseFragment;
import com.eldero.youyu.beans.OrderBean;
import com.eldero.youyu.beans.OrderData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnRefreshLoadmoreListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DaiPJFragment extends BaseFragment implements OnRefreshLoadmoreListener,
        BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView           mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout     mRefreshLayout;
    /**
     * Page number for the next request. It is shared by the refresh and load-more callbacks and
     * read again by the response handler when the reply arrives.
     */
    private int                         mIndex = 1;
    private OrderAdapter                mAdapter;
    private ArrayList<OrderBean>        mBeans;

    public static DaiPJFragment newInstance() {
        DaiPJFragment mFragment = new DaiPJFragment();
        return mFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pj;
    }

    @Override
    protected void initToolbar() {
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mBeans = new ArrayList<>();
        mAdapter = new OrderAdapter(R.layout.item_order_list, mBeans);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.isFirstOnly(true);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        // The type is fixed at "1" for every request from this screen, and only the page varies.
        map.put("type", "1");
        map.put("page", mIndex + "");
        OkUtil.postAsyn("http://www.shop.example/api/order/index", map, new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // A failed request just stops the refresh or load-more spinner. Rows already shown
                // stay, and mIndex is not rolled back.
                RefreshUtils.dissMissRefresh(mRefreshLayout);

            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // A reply counts as success only when the code is 1. Parsing into OrderData
                    // happens only then, and a non-JSON body falls through to the catch without
                    // touching the list.
                    if (json.optInt("code") == 1) {
                        OrderData data = JsonUtil.parseJsonToBean(response,OrderData.class);
                        if (null != data && null != data.data) {
                            // Page 1 empties the list before adding, so pull-to-refresh rebuilds
                            // it. A later page that returns no rows simply appends nothing and
                            // does not mark the end of data.
                            if (mIndex == 1) {
                                mBeans.clear();
                            }
                            if (null != data.data) {
                                mBeans.addAll(data.data);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // Any code other than 1 shows the server's msg as a toast.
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
        mIndex ++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mIndex = 1;
        getData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
