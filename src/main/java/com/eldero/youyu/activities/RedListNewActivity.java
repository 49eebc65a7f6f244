/*
 * Lists nearby merchants offering platform red packets, with each merchant shown once. Every
 * refresh resets mIndex to 1 and calls getData, which keeps requesting the next page while each
 * page holds at least 10 items. When a shorter page arrives it drops claimed packets and repeated
 * shop IDs from mBeans and installs a new RedListAdapter over it. Tapping a row opens
 * ShoppDetailActivity for that shop, and onResume starts the refresh that loads the data.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.youyu.R;
import com.eldero.youyu.activity.ShoppDetailActivity;
import com.eldero.youyu.adapters.RedListAdapter;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.RedData;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh, load-more and item-click listener.
 */
public class RedListNewActivity extends BaseActivity implements OnRefreshLoadmoreListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.tv_back)
    TextView tvBack;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.rlt_base)
    RelativeLayout rltBase;
    @BindView(R.id.recycleView)
    RecyclerView mRecycleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;

    /**
     * Replaced by a new instance on every completed load rather than updated in place.
     */
    private RedListAdapter        mAdapter;
    /**
     * Collects every page fetched during one refresh; filtered in place before display and indexed
     * by onItemClick.
     */
    private List<RedData.RedBean> mBeans;
    /**
     * 1-based page number for the next request.
     */
    private int mIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_red_list_new;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        mTvTitle.setText("附近商家");
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Load-more stays off because getData already pulls every page during a single refresh.
        mRefreshLayout.setEnableLoadmore(false);
        mTvRight.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecycleView.setLayoutManager(layoutManager);
        mBeans = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume drops packets that were claimed elsewhere.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mIndex = 1;
        getDataApi();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        mIndex++;
    }

    private void getDataApi() {
        getData();
    }
    private void getData() {
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("type", "1");//红包类型;1:平台红包;2:商家红包;
        map.put("page", mIndex + "");
        OkUtil.postAsyn("https://www.redshop.example/api/shop/red", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                RefreshUtils.dissMissRefresh(mRefreshLayout);
            }
            @Override
            public void onResponse(String response) {
                // The indicator is dismissed on the first response even though more page requests
                // may follow.
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        RedData data = JsonUtil.parseJsonToBean(response, RedData.class);
                        if (data != null) {
                            // Cleared only for the first page so later pages of the same refresh
                            // are appended.
                            if (mIndex == 1) {
                                mBeans.clear();
                            }
                            mBeans.addAll(data.data);
                            // For example, pages of 10, 10 and 4 items cause three requests and a
                            // single filtering pass after the 4-item page; if the last page is
                            // exactly full, one more request follows and its short or empty result
                            // ends the chain.
                            if (data.data.size() >= 10){//本页满10条则继续请求下一页
                                mIndex ++;
                                getDataApi();
                            }else
                            {
                                //删除已经领取的
                                Iterator<RedData.RedBean> iterator = mBeans.iterator();
                                // Iterator.remove lets mBeans be filtered in place without a
                                // ConcurrentModificationException.
                                while (iterator.hasNext()) {
                                    RedData.RedBean next = iterator.next();
                                    if ("1".equals(next.receive)){
                                        iterator.remove();
                                    }
                                }
                                //剔除重复使用商家ID
                                removeDuplicate(mBeans);
                                // Shows the empty-state text only when nothing is left after
                                // filtering.
                                if (mBeans.size() > 0){
                                    mTvEmpty.setVisibility(View.GONE);
                                }else {
                                    mTvEmpty.setVisibility(View.VISIBLE);
                                }
                                // A new adapter on every load; isFirstOnly(true) limits the
                                // alpha-in animation to the first time each item appears.
                                mAdapter = new RedListAdapter(R.layout.item_red_list_01, mBeans);
                                mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
                                mAdapter.isFirstOnly(true);
                                mAdapter.setOnItemClickListener(RedListNewActivity.this);
                                mRecycleView.setAdapter(mAdapter);
                            }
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
            }
        });
    }
    /**
     * Keeps the first bean for each shop_id and removes later ones in place, returning the same
     * list. For each i, j walks back from the end so removals never shift positions still to be
     * checked; e.g. shop IDs [A,B,A,C,B] become [A,B,A,C] and then [A,B,C]. The cost grows
     * quadratically with list size.
     */
    public static List<RedData.RedBean> removeDuplicate(List<RedData.RedBean> list) {
        for(int i=0;i<list.size()-1;i++){
            for(int j=list.size()-1;j>i;j--){
                if(list.get(j).shop_id.equals(list.get(i).shop_id)){
                    list.remove(j);
                }
            }
        }
        return list;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Passes the tapped bean's shop id and name; the remaining extras are fixed values.
        startActivity(new Intent(mContext, ShoppDetailActivity.class)
                .putExtra("id", mBeans.get(position).shop_id + "")
                .putExtra("title", mBeans.get(position).shop_name + "")
                .putExtra("zhe", "")
                .putExtra("from", "1")
                .putExtra("city", ""));
    }

    @OnClick(R.id.ll_back)
    public void onViewClicked() {
        finish();
    }
}
