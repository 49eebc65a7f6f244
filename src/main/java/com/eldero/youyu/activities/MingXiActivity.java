/*
 * Shows a paged history of red-packet, commission or score records, chosen by the "type" intent
 * extra. That type sets both the title and the endpoint, and initData posts the current page
 * number to it. Each successful response is a map from a group key to a list of records. It is
 * flattened into one list: a header bean for each key, followed by that key's records.
 * MyRecyclerAdapter reads that list directly and switches each row between a header look and a
 * record look. Load-more bumps page before fetching, and the callbacks roll it back when a fetch
 * fails.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.MingXiBean;
import com.eldero.youyu.beans.MingXiData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.TimeUtils;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MingXiActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;//statu栏高度
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;//左边
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;//title

    @ViewInject(R.id.foodl_smart)
    SmartRefreshLayout foodl_smart;
    @ViewInject(R.id.foodl_recycler)
    RecyclerView foodl_recycler;
    /**
     * Read from the intent in onCreate with a default of 0. It picks the title, the endpoint and
     * which bean fields a record row shows, and any value other than 0 or 1 takes the score branch
     * in all three places.
     */
    private int type=0;//0代表红包，1代表赏金，2积分
    /**
     * 1-based page sent to the server; incremented before a load-more request and decremented
     * again when that request fails.
     */
    private int page = 1;
    /**
     * Flat row list read by the inner adapter, mixing header beans (isTitle true) with record
     * beans (isTitle false).
     */
    ArrayList<MingXiBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodlist);
        // Must come after setContentView so the @ViewInject ids resolve against the inflated
        // layout.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        type=getIntent().getIntExtra("type",0);
        initView();
        initData();
    }

    private void initView() {
        if (type==0){
            titlebar_text.setText("红包明细");
        }else if(type==1){
            titlebar_text.setText("佣金明细");
        }else{
            titlebar_text.setText("积分明细");
        }

        titlebar_left.setOnClickListener(this);

        // A refresh listener is attached, but refresh is switched off just below, so the first
        // page comes only from the initData call in onCreate.
        foodl_smart.setEnableHeaderTranslationContent(false);
        foodl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                initData();
            }
        });
        foodl_smart.setEnableRefresh(false);
        foodl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: after page 2 has loaded, page becomes 3 and page 3 is requested; if
                // that fails, a callback sets it back to 2.
                page++;
                initData();
            }
        });
        foodl_smart.setEnableLoadmore(true);
        foodl_recycler.setLayoutManager(new LinearLayoutManager(this));
        foodl_recycler.setAdapter(adapter);
    }

    private void initData() {
        String url;
        if (type==0){
            url="http://www.youyu-app.example/api/user/red_history";
        }else if (type==1){
            url="http://www.youyu-app.example/api/user/reward_history";
        }else{
            url="http://www.youyu-app.example/api/user/score_history";
        }
        Map<String, String> map = new HashMap<>();
        // The page number is sent as a decimal string, for example "3".
        map.put("page", page + "");
        OkUtil.postAsyn(url, map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                        // If the first page fails, the list is emptied; if a later page fails, the
                        // counter steps back so the next load-more asks for the same page again.
                        if (page == 1) list.clear();
                        else page--;
                        adapter.notifyDataSetChanged();
                        // Only the indicator that is actually running is finished, because a
                        // request can come from either gesture.
                        if (foodl_smart.isRefreshing()) foodl_smart.finishRefresh();
                        if (foodl_smart.isLoading()) foodl_smart.finishLoadmore();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing makes page 1 replace the current rows, while
                        // later pages are appended.
                        if (page == 1) list.clear();
                        CsUtil.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            if (json.optInt("code") == 1) {
                                MingXiData data = JsonUtil.parseJsonToBean(response, MingXiData.class);
                                if (data != null && data.data != null) {
                                    // size() counts group keys, not records. An empty map is taken
                                    // as the end of the data, so load-more is turned off.
                                    if (data.data.size() == 0) foodl_smart.setEnableLoadmore(false);
                                    else foodl_smart.setEnableLoadmore(true);
                                    if (data.data!= null) {
                                        LinkedHashMap<String,ArrayList<MingXiBean>> map=data.data;
                                        Set<Map.Entry<String,ArrayList<MingXiBean>>>enties=map.entrySet();
                                        // A LinkedHashMap iterates in insertion order. Example:
                                        // {"A":[x,y],"B":[z]} adds header A, x, y, header B, z,
                                        // which is 5 rows.
                                        for(Map.Entry<String,ArrayList<MingXiBean>> entry:enties){
                                            String key=entry.getKey();
                                            MingXiBean titleBean=new MingXiBean();
                                            titleBean.title=key;
                                            titleBean.isTitle=true;
                                            list.add(titleBean);

                                            ArrayList<MingXiBean> values=entry.getValue();
                                            for (int i=0; i< values.size(); i++){
                                                MingXiBean bean=values.get(i);
                                                // Set explicitly because onBindViewHolder chooses
                                                // the row look from this flag alone.
                                                bean.isTitle=false;
                                                list.add(bean);
                                            }

                                        }
                                    }
                                } else
                                    ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            } else {
                                if (!TextUtils.isEmpty(msg)) ToastUtil.showToastN(msg);
                                // On a server rejection, a later page is rolled back so it can be
                                // retried; page 1 is never decremented.
                                if (page > 1) page--;
                            }
                        } catch (JSONException e) {
                            // Malformed JSON shows a toast but leaves page unchanged.
                            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                        }
                        // Every response path, including the error branches above, stops the
                        // indicators and redraws the list.
                        if (foodl_smart.isRefreshing()) foodl_smart.finishRefresh();
                        if (foodl_smart.isLoading()) foodl_smart.finishLoadmore();
                        adapter.notifyDataSetChanged();
                    } });
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any click is handled.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }
    /**
     * Uses one item layout for every row; header and record rows differ only in which child views
     * are visible.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MingXiActivity.this).inflate(R.layout.item_mingxi_list, parent,false);
            return new MyRecycleHolder(viewType, view);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public int getItemCount() {
            return list.size();
        }
        @Override
        public int getItemViewType(int position) {
            // Always 0, so header and record rows share recycled holders. That is why binding sets
            // the visibility of both time and ll every time; otherwise a reused holder would keep
            // the previous row's look.
            return 0;
        }
        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            final MingXiBean bean = list.get(position);
            if (bean.isTitle){
                holder.time.setVisibility(View.VISIBLE);
                holder.ll.setVisibility(View.GONE);
                holder.time.setText(bean.title);
            }else{
                holder.time.setVisibility(View.GONE);
                holder.ll.setVisibility(View.VISIBLE);
                // Red-packet and commission records show title, the formatted create_time and
                // price. Score records show action, an empty description and score.
                if (type==0){
                    holder.name.setText(bean.title);
                    holder.des.setText(TimeUtils.time(bean.create_time));
                    holder.money.setText(bean.price);
                }else if (type==1){
                    holder.name.setText(bean.title);
                    holder.des.setText(TimeUtils.time(bean.create_time));
                    holder.money.setText(bean.price);
                }else{
                    holder.name.setText(bean.action);
                    // Cleared because a recycled holder may still hold a time string from an
                    // earlier record row.
                    holder.des.setText("");
                    holder.money.setText(bean.score);
                }
            }

        }
    }
    /**
     * Holds the child views of item_mingxi_list so binding does not look them up again.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick,ll;
        TextView time,name,des,money;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType,convertView);
        }

        /**
         * Finds every child view once per inflated item. The viewType argument is not used in the
         * lookup.
         */
        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            time = (TextView) convertView.findViewById(R.id.mingxi_time);
            ll=(LinearLayout)convertView.findViewById(R.id.mingxi_ll);
            name = (TextView) convertView.findViewById(R.id.mingxi_name);
            des = (TextView) convertView.findViewById(R.id.mingxi_des);
            money = (TextView) convertView.findViewById(R.id.mingxi_money);
        }

    }
}
