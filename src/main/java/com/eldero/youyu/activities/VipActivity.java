/*
 * Shows a paged list of member users fetched from the server, with pull-to-refresh, load-more and
 * a row count. The page field is the shared cursor: refresh resets it to 1, load-more raises it by
 * one, and both then call initData, which posts it. The response callback clears list only for
 * page 1, appends the parsed rows and notifies the adapter. MyRecyclerAdapter reads that same list
 * by position, and MyRecycleHolder caches each row's views.
 */
package com.eldero.youyu.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.VipData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员列表
 */
public class VipActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.foodl_smart)
    SmartRefreshLayout foodl_smart;
    @ViewInject(R.id.foodl_recycler)
    RecyclerView foodl_recycler;
    @ViewInject(R.id.vip_count)
    TextView vip_count;


    /**
     * Changed only in the network callbacks and read by the adapter; every change must be followed
     * by notifyDataSetChanged.
     */
    ArrayList<VipData.VipBean> list = new ArrayList<VipData.VipBean>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    /**
     * One-based page number sent with each request.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        initView();
        // The first load uses page 1 without a refresh gesture.
        initData();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.me_vip));
        titlebar_left.setOnClickListener(this);


        foodl_smart.setEnableHeaderTranslationContent(false);
        foodl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新
                page = 1;
                initData();
            }
        });

        foodl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //加载
                page = page + 1;
                initData();
            }
        });

        foodl_smart.setEnableLoadmore(true);

        foodl_recycler.setLayoutManager(new LinearLayoutManager(this));
        foodl_recycler.setAdapter(adapter);
    }

    private void initData() {
        Map<String, String> map = new HashMap<String, String>();
        // The page number is sent as a string form field.
        map.put("page",""+page);
        OkUtil.postAsyn("http://www.app.example/api/user/my_reward_user", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // On error, page 1 clears stale rows, while later pages keep the rows already
                // shown.
                if(page==1){
                    list.clear();
                }
                adapter.notifyDataSetChanged();
                if (foodl_smart.isRefreshing())
                    foodl_smart.finishRefresh();
                if (foodl_smart.isLoading())
                    foodl_smart.finishLoadmore();
                // The count is the number of rows loaded so far, not a server total.
                vip_count.setText("当前会员个数："+list.size());
            }

            @Override
            public void onResponse(String response) {
                // Clearing happens before parsing, so a page 1 response that fails to parse still
                // leaves the list empty.
                if(page==1){
                    list.clear();
                }
                CsUtil.e(response);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    // Only code 1 counts as success; any other code toasts the server's msg if one
                    // is present.
                    if (jsonObject.optInt("code") == 1) {
                        VipData inforData = JsonUtil.parseJsonToBean(response,VipData.class);
                        if (inforData != null && inforData.data != null) {
                            // An empty page turns load-more off, and a non-empty one (for example,
                            // a page 1 refresh) turns it back on.
                            if (inforData.data.size() == 0) {
                                foodl_smart.setEnableLoadmore(false);
                            }else{
                                foodl_smart.setEnableLoadmore(true);
                            }
                            list.addAll(inforData.data);
                        }else{
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Each finish call is guarded by its own state, so whichever gesture started the
                // request is ended, and this also happens after a JSON error.
                if (foodl_smart.isRefreshing())
                    foodl_smart.finishRefresh();
                if (foodl_smart.isLoading())
                    foodl_smart.finishLoadmore();
                adapter.notifyDataSetChanged();
                vip_count.setText("当前会员个数："+list.size());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on every click before acting on the view id.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//隐藏软键盘
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    /**
     * Every row reports item id 0 and view type 0, so a single row layout is used.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        public MyRecyclerAdapter() {

        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public MyRecycleHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(VipActivity.this).inflate(R.layout.item_vip_list, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {

            // Relies on getItemCount returning list.size(), so position is always within the list.
            final VipData.VipBean bean = list.get(position);

            // The avatar path goes through HttpUrl.photo, and the default icon serves as the
            // placeholder.
            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.avatar),R.mipmap.defult_icon,holder.headpic);
            holder.name.setText(bean.nickname);
            holder.time.setText("注册时间："+bean.create_time);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        LinearLayout itemClick;
        LinearLayout ll;
        ImageView headpic;
        TextView name;
        TextView time;

        public MyRecycleHolder(int viewtype, View itemView) {
            super(itemView);
            getholder(viewtype, itemView);

        }

        /**
         * Looks up each row's child views once, when the holder is created, so binding only sets
         * their content.
         */
        public void getholder(int viewtype, View itemView) {


            itemClick = (LinearLayout) itemView.findViewById(R.id.itemClick);
            ll = (LinearLayout) itemView.findViewById(R.id.vip_ll);
            headpic = itemView.findViewById(R.id.vip_headpic);
            name = itemView.findViewById(R.id.vip_name);
            time = itemView.findViewById(R.id.vip_time);

        }

    }
}
