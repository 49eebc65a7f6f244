/*
 * Shows a list of ReviewBean items supplied by a caller, with a footer link that opens
 * ReviewListActivity for the stored shop id. initToolbar works out an item width, and initData
 * builds the adapter with that width and adds the footer. getData replaces the list and the id.
 */
package com.eldero.youyu.activity.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.youyu.R;
import com.eldero.youyu.activities.ReviewListActivity;
import com.eldero.youyu.adapters.ShoppLeftAdapter;
import com.eldero.youyu.base.BaseFragment;
import com.eldero.youyu.beans.ReviewBean;

import java.util.ArrayList;
import java.util.List;

public class ShoppLeftFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.recycleView)
    RecyclerView mRecycleView;
    private ShoppLeftAdapter mAdapter;
    /**
     * Created at construction so getData can fill it before the adapter exists.
     */
    private List<ReviewBean> mBeans = new ArrayList<>();
    private int itemWidth;
    TextView mTvMore;
    /**
     * Starts empty, so a footer tap before any getData call sends an empty shop_id.
     */
    private String mId="";

    public static ShoppLeftFragment newInstance() {
        ShoppLeftFragment mFragment = new ShoppLeftFragment();
        return mFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shopp_left;
    }

    @Override
    protected void initToolbar() {
        itemWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Screen width minus 100, split into thirds with integer division: 1080 gives 980 / 3 =
        // 326. initData hands this to the adapter, so the width is right only if initToolbar has
        // run by then.
        itemWidth = (itemWidth - 100) / 3;
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(layoutManager);
        mAdapter = new ShoppLeftAdapter(R.layout.item_left, mBeans, itemWidth);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.isFirstOnly(true);
        mRecycleView.setAdapter(mAdapter);
        initFoot();
    }

    private void initFoot() {
        View mFoot = View.inflate(getActivity(), R.layout.view_bottom_more, null);
        mTvMore = (TextView) mFoot.findViewById(R.id.tv_more);
        mAdapter.addFooterView(mFoot);
        mTvMore.setOnClickListener(this);
    }

    /**
     * Replaces the whole list and remembers id for the footer link. Before initData has made the
     * adapter, the list is kept and shown once the view is made.
     */
    public void getData(List<ReviewBean> mBean,String id) {
        mId=id;
        mBeans.clear();
        mBeans.addAll(mBean);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more:
                // Opens the review list for the id last passed to getData, under the extra key
                // "shop_id".
                startActivity(new Intent(mContext, ReviewListActivity.class).putExtra("shop_id", mId));
                break;
        }

    }
}
