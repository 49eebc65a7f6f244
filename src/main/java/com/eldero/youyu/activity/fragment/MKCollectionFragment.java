/*
 * Shows the user's collected items in a paged, pull-to-refresh list with an empty-state label.
 * Each row offers sharing and un-collecting. getData posts stored coordinates, the user id and
 * mIndex, then replaces or appends rows depending on the page. The empty label follows the
 * resulting list size. Tapping a row opens its detail screen when the stored login flag is set,
 * and otherwise opens the login screen. The share child view builds a link from the row's ids. The
 * collect child view posts a cancel request, and when that succeeds it resets mIndex and triggers
 * a refresh, so the list reloads from page 1.
 */
package com.eldero.youyu.activity.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.youyu.R;
import com.eldero.youyu.activities.LoginActivity;
import com.eldero.youyu.activity.MkqDetailActivity;
import com.eldero.youyu.adapters.MKCollectionAdapter;
import com.eldero.youyu.base.BaseFragment;
import com.eldero.youyu.beans.FoodDatas;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.ShareUtils;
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

public class MKCollectionFragment extends BaseFragment implements
        BaseQuickAdapter.OnItemClickListener, OnRefreshLoadmoreListener,
        BaseQuickAdapter.OnItemChildClickListener {
    @BindView(R.id.recycleView)
    RecyclerView            mRecycleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout      mRefreshLayout;
    @BindView(R.id.tv_empty)
    TextView                mTvEmpty;
    private MKCollectionAdapter mAdapter;
    private List<FoodDatas.FoodD>   mBeans;
    /**
     * Current page. onRefresh and beautCollect set it to 1, onLoadmore increments it, and the list
     * reply reads it to decide between clearing and appending.
     */
    private int                     mIndex = 1;

    public static MKCollectionFragment newInstance() {
        MKCollectionFragment mFragment = new MKCollectionFragment();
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
        mAdapter = new MKCollectionAdapter(R.layout.item_mkq, mBeans);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.isFirstOnly(true);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        mRecycleView.setAdapter(mAdapter);
        getData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The stored boolean under KeyBean.ls, defaulting to false, decides whether the detail
        // screen or the login screen is opened.
        boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
        if (login) {
            Intent intent = new Intent(mContext, MkqDetailActivity.class);
            // beaut_id is passed through concatenation as mkq_id, so the extra is always a String.
            intent.putExtra("mkq_id", mBeans.get(position).beaut_id + "");
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }    }

    private void getData() {
        String lat     = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng     = SharedpUtil.getString(KeyBean.locationLng, "1");
        // An empty string is sent as user_id when no id has been stored.
        String userId  = SharedpUtil.getString(KeyBean.id, "");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("user_id", userId);
        map.put("page", mIndex + "");
        OkUtil.postAsyn("http://www.shop.example/api/beautmanage/beaut_collect_list", map, new OkUtil
                .ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // On a network failure only the spinner stops. The list, the empty label and
                // mIndex are left as they were.
                RefreshUtils.dissMissRefresh(mRefreshLayout);
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Only code 1 is handled as success. Other codes show msg when it is
                    // non-empty, and an unparsable body is caught and only logged.
                    if (json.optInt("code") == 1) {
                        FoodDatas data = JsonUtil.parseJsonToBean(response,FoodDatas.class);
                        if (null != data && null != data.data) {
                            // Page 1 clears the list first. A later page with zero rows signals no
                            // more data, and in that case nothing is appended.
                            if (mIndex == 1) {
                                mBeans.clear();
                            } else if (data.data.size() < 1) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            if (null != data.data) {
                                mBeans.addAll(data.data);
                            }
                            // The empty label reflects the whole list, not just the latest page.
                            // For example, if page 1 returned 5 rows and page 2 returned none, the
                            // label stays hidden.
                            if (mBeans.size() > 0) {
                                mTvEmpty.setVisibility(View.GONE);
                            } else {
                                mTvEmpty.setVisibility(View.VISIBLE);
                            }
                            mAdapter.upData();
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

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.rlt_share:
                // The share link carries the row's beaut_id, cur_userid and shop_id as query
                // parameters. The popup is anchored to the tapped child view.
                String url = "http://www.shop.example/api/h5/sharepage?id=" + mBeans.get
                        (position).beaut_id + "&user_id=" + mBeans.get(position).cur_userid + "&shop_id=" + mBeans.get(position).shop_id;
                ShareUtils.showPopupWindow(view, getActivity(), url);
                break;
            case R.id.rlt_shouchang:
                // The collect button cancels the collection of the row's item through the server.
                beautCollect(mBeans.get(position).beaut_id);
                break;
            default:
                break;
        }

    }


    private void beautCollect(String beaut_id) {
        // The loading dialog opened here is closed in both the error and the response callbacks,
        // so it cannot stay on screen after the request ends.
        showLoading();
        final String userId  = SharedpUtil.getString(KeyBean.id, "");
        Map<String, String> map = new HashMap<>();
        map.put("id", beaut_id);
        map.put("user_id", userId + "");
        String url = "http://www.shop.example/api/beautmanage/do_collect_cancel";
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // A network failure shows the generic no-network message, stops any spinner and
                // leaves the list unchanged.
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                closeDialog();
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // The server's msg is shown whatever the code, so both success and rejection
                    // reach the user.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        // mIndex is set to 1 before autoRefresh so the reload starts from the
                        // first page and the list is rebuilt after the change.
                        mIndex = 1;
                        mRefreshLayout.autoRefresh();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is reported with the service-error message instead
                    // of being ignored.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

                

            }
        });
    }
}
