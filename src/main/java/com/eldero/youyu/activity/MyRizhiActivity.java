/*
 * Shows the user's log entries as a paged, pull-to-refresh list and lets the user open, share or
 * add entries. Refresh and load-more both go through getData, which posts the page number, the
 * stored coordinates and the user id. On success it replaces the list for page 1 or appends to it
 * for later pages, then tells the adapter to redraw. mIndex is the only paging state: refresh
 * resets it to 1, load-more increments it, and a failed later page steps it back. Returning with
 * RESULT_OK from a screen started here, or resuming after the shared edit flag was set, reloads
 * page 1.
 */
package com.eldero.youyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.eldero.youyu.activities.LoginActivity;
import com.eldero.youyu.adapters.MyRizhiAdapter;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.beans.FoodDatas;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.AppUMS;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.ShareUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的日志
 */
public class MyRizhiActivity extends BaseActivity implements OnRefreshListener, OnLoadmoreListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.recycleView)
    RecyclerView mRecycleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;
    @BindView(R.id.rlt_base)
    RelativeLayout mRltBase;
    private MyRizhiAdapter mAdapter;
    /**
     * getData fills this list in place and then calls upData to redraw, and item clicks index into
     * it by adapter position, so it must stay in step with what the adapter shows.
     */
    private List<FoodDatas.FoodD> mBeans;
    /**
     * Number of the last page requested: it starts at 1 and is changed only by onRefresh,
     * onLoadmore and failed responses in getData.
     */
    private int mIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_rizhi;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        mTvTitle.setText("我的日志");
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadmoreListener(this);
        mIvRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(layoutManager);
        mBeans = new ArrayList<>();
        mAdapter = new MyRizhiAdapter(R.layout.item_mkq, mBeans);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.isFirstOnly(true);//只展示一次动画
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        mRecycleView.setAdapter(mAdapter);
        // autoRefresh fires onRefresh, which requests page 1, so the first load of data starts
        // here.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The edit flag lives in a shared singleton and is cleared before the refresh, so one edit
        // causes only one reload.
        if(AppUMS.getInstance().getEditSuccess()){
            AppUMS.getInstance().setEditSuccess(false);
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mIndex = 1;
        getData(mIndex);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        mIndex++;
        getData(mIndex);
    }
    /**
     * Coordinates fall back to "1" and the user id to an empty string when nothing is stored. Both
     * callbacks stop the refresh or load-more spinner before anything else.
     */
    private void getData(int page) {

        String userId = SharedpUtil.getString(KeyBean.id, "");
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("user_id", userId);
        OkUtil.postAsyn("https://www.api.example/api/beautmanage/my_log", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                // The page failed, so the next load-more asks for it again.
                if (page > 1) {
                    mIndex--;
                }
            }
            @Override
            public void onResponse(String response) {
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Code 1 means success. Any other code steps a later page back and shows the
                    // server message, when it is non-empty.
                    if(json.optInt("code")==1){
                        FoodDatas data = JsonUtil.parseJsonToBean(response, FoodDatas.class);
                        if (data!=null){
                            // Page 1 replaces the list. A later page with no rows marks the end,
                            // so no further load-more fires: pulling up from page 2 asks for page
                            // 3, and if it returns nothing the footer switches to no-more-data and
                            // the list stays as it was.
                            if(page == 1){
                                mBeans.clear();
                            }else{
                                if(data.data.size()<1){
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                            mBeans.addAll(data.data);
                            // The empty view follows the total list size, not this page, so an
                            // empty later page keeps it hidden.
                            int size = mBeans.size();
                            if (size>0){
                                mTvEmpty.setVisibility(View.GONE);
                            }else {
                                mTvEmpty.setVisibility(View.VISIBLE);
                            }
                            mAdapter.upData();
                        }else{
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }

                    }else {
                        // Same rollback as in onError: a rejected page 3 puts mIndex back to 2, so
                        // the next load-more asks for page 3 again.
                        if (page > 1) {
                            mIndex--;
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object ends up here and shows the server-error
                    // toast.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }
    /**
     * Opens the detail screen for the tapped entry with its id. An OK result comes back through
     * onActivityResult under REQUEST_CODE and reloads the list.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(mContext, MkqDetailActivity.class);
        intent.putExtra("mkq_id", mBeans.get(position).id);
        intent.putExtra("mkq_type", "123");
        startActivityForResult(intent,REQUEST_CODE);
    }
    @OnClick({R.id.iv_right, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                // The compose screen opens only when the stored login flag is set. Otherwise the
                // login screen opens without asking for a result, so no reload follows it.
                boolean isLogined = SharedpUtil.getBoolean(KeyBean.ls, false);
                if (isLogined) {
                    Intent intent = new Intent(this, SendMkqNewActivity.class);
                    startActivityForResult(intent,REQUEST_CODE);
                }else {
                    startActivity(new Intent(MyRizhiActivity.this, LoginActivity.class));
                }
                break;
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private static final int REQUEST_CODE = 101;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from a screen started with REQUEST_CODE reloads page 1. Any other
        // return leaves the list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE: //判断是否刷新
                    mRefreshLayout.autoRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch(view.getId()){
            case R.id.rlt_share:
                // The share link carries the entry id, its cur_userid and its shop id, all read
                // from the row at the tapped position.
                String url = "http://www.api.example/api/h5/sharepage?id="+ mBeans.get(position).id+"&user_id="+ mBeans.get(position).cur_userid+"&shop_id="+mBeans.get(position).shop_id;
                ShareUtils.showPopupWindow(mRltBase,this,url);
                break;
        }
    }
}
