/*
 * Shows a paged, pull-to-refresh ranking list fetched from a billboard endpoint, with a header row
 * for the current user's own rank. initData builds the adapter over mBeans, adds the header and
 * asks for page 1. onRefresh resets mIndex to 1 and onLoadmore increments it, and both then call
 * getData. On a successful response getData fills the header if every self-rank field is present,
 * replaces the list on page 1 or appends on later pages, and shows or hides the empty text.
 */
package com.eldero.youyu.activity.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.youyu.R;
import com.eldero.youyu.activity.WebViewActivity;
import com.eldero.youyu.adapters.UserShopAdapter;
import com.eldero.youyu.base.BaseFragment;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopUser;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.GsonUtils;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.views.gl.GlImageView;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnRefreshLoadmoreListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUserFragment extends BaseFragment
        implements BaseQuickAdapter.OnItemClickListener,OnRefreshLoadmoreListener {
    @BindView(R.id.recycleView)
    RecyclerView mRecycleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    private UserShopAdapter mAdapter;
    private ArrayList<ShopUser.DataBean.ListsBean> mBeans;
    /**
     * One-based page number sent as "page". Refresh, load-more and error handling all change it,
     * and the response handler reads it to choose between replacing and appending.
     */
    private int mIndex = 1;
    private TextView tv_guize;
    private TextView mTvSelfname;
    private TextView mTvNumberIndex;
    private TextView mTvHit;
    private LinearLayout llt_title_layout;
    private GlImageView iv_photo;
    /**
     * Self-rank block from the latest successful response; overwritten on each one and may be
     * null.
     */
    private ShopUser.DataBean.SelfRankBean mUserMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_shop;
    }

    @Override
    protected void initToolbar() {
        // The fragment handles both the pull-down refresh and the load-more gestures.
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    public static MainUserFragment newInstance() {
        MainUserFragment mFragment = new MainUserFragment();
        return mFragment;
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(layoutManager);
        mBeans = new ArrayList<>();
        // The adapter is given mBeans itself, so getData edits this same list and then calls
        // notifyDataSetChanged instead of passing in a new list.
        mAdapter = new UserShopAdapter(R.layout.item_main_user_shop, mBeans);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.isFirstOnly(true);
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);
        // initHead calls addHeaderView on mAdapter, so it must run after the adapter exists.
        // getData comes last so the header fields are set before the first response writes into
        // them.
        initHead();
        getData();
    }

    private void initHead() {
        View mHead = View.inflate(getActivity(), R.layout.view_user_head, null);
        llt_title_layout = (LinearLayout) mHead.findViewById(R.id.llt_title_layout);
        mTvSelfname = (TextView) mHead.findViewById(R.id.tv_selfname);
        mTvHit = (TextView) mHead.findViewById(R.id.tv_hit);
        mTvNumberIndex = (TextView) mHead.findViewById(R.id.tv_number_index);
        iv_photo = (GlImageView) mHead.findViewById(R.id.iv_photo);
        tv_guize = (TextView) mHead.findViewById(R.id.tv_guize);
        tv_guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(WebViewActivity.class);
            }
        });
        mHead.findViewById(R.id.view_blin_top).setVisibility(View.GONE);
        mAdapter.addHeaderView(mHead);

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
        // After pages 1 and 2 have loaded, mIndex becomes 3 and page "3" is requested.
        mIndex++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mIndex = 1;
        getData();
    }

    private void getData() {
        String userId = SharedpUtil.getString(KeyBean.id, "");
        // Falls back to a fixed default label when no city has been stored.
        String nearbyCity = SharedpUtil.getString(KeyBean.locationCity, "定位");
        Map<String, String> map = new HashMap<>();
        map.put("flag", "2");
        map.put("user_id", userId);
        map.put("city", nearbyCity);
        map.put("page", mIndex + "");

        OkUtil.postAsyn("http://www.shop-app.example/api/beautmanage/billboard_list?", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The refresh or load-more indicator is closed on both the error and the success
                // path.
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                // The page failed, so the next load-more asks for it again.
                if (mIndex > 1) {
                    mIndex--;
                }
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    // Only code 1 is handled. Any other code, or a body that is not JSON, leaves
                    // the list and header unchanged. The JSONException is only printed, and the
                    // indicator has already been dismissed.
                    if (json.optInt("code") == 1) {
                        ShopUser data = GsonUtils.parseJsonWithGson(response, ShopUser.class);
                        mUserMsg = data.getData().getSelf_rank();
                        // The header is filled only when name, ranking and click count are all
                        // non-empty; the logo is not checked.
                        if (mUserMsg!=null&&!TextUtils.isEmpty(mUserMsg.getSelfname())&&!TextUtils.isEmpty(mUserMsg.getSelfranking())&&!TextUtils.isEmpty(mUserMsg.getSelfclicknum())){
                            llt_title_layout.setVisibility(View.VISIBLE);
                            mTvSelfname.setText(mUserMsg.getSelfname());
                            mTvNumberIndex.setText("排名" + mUserMsg.getSelfranking());
                            mTvHit.setText("点击量：" + mUserMsg.getSelfclicknum());
                            GlideUtil.getInstance().loadCircleImage(mContext, HttpUrl.photo(mUserMsg.getSelflogo()), iv_photo);
                        }else{
                            // On later pages a missing self-rank leaves the header alone, so a
                            // header shown from page 1 stays visible.
                            if (mIndex==1){
                                llt_title_layout.setVisibility(View.GONE);
                            }
                        }
                        // Page 1 replaces the list: a refresh after three loaded pages clears all
                        // their rows before adding page 1's rows.
                        if (mIndex == 1) {
                            mBeans.clear();
                        }
                        mBeans.addAll(data.getData().getLists());
                        // An empty page marks load-more as finished with no more data.
                        if (data.getData().getLists().size() < 1) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Uses the size of the whole accumulated list rather than this page, so an
                        // empty later page does not show the empty text.
                        if (mBeans.size() < 1) {
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
