/*
 * Shows the user's score and a list of score red packets, loading them from the server each time
 * the screen resumes. The list field backs the adapter: initData's callback clears it, refills it
 * from the response and notifies the adapter. Tapping a claimable item calls submit, which posts a
 * claim and, when the server returns code 1, calls initData again so the score and the claimed
 * flags refresh. The title bar's left button closes the screen, its right button opens
 * MingXiActivity, and the score_web link opens a WebActivity page.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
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

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.ScoreData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's score and the score red packets that can be claimed.
 */
public class ScoreActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.score_web)
    TextView score_web;
    @ViewInject(R.id.score_more)
    TextView score_more;
    @ViewInject(R.id.score_score)
    TextView score_score;
    @ViewInject(R.id.score_recycler)
    RecyclerView score_recycler;

    private int isMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myscore);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        // Defaults to 0 when the launching intent carries no "type" extra.
        isMoney = getIntent().getIntExtra("type", 0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the score every time the screen comes
        // back to the foreground, such as after returning from the detail or web pages.
        initData();
    }

    private void initView() {
        titlebar_text.setText("我的积分");
        titlebar_rightt.setText(CsUtil.getString(R.string.title_redright));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        score_web.setOnClickListener(this);
        score_recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created by a field initializer, which runs before onCreate, so it already
        // exists here.
        score_recycler.setAdapter(adapter);
    }

    /**
     * Shared with MyRecyclerAdapter, which reads it directly. It is changed only inside the
     * request callbacks, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<ScoreData.ScoreBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    private void initData() {
        Map<String, String> map = new HashMap<>();
        // Posts with an empty parameter map.
        OkUtil.postAsyn("http://www.app.example/api/user/my_score", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // Emptying the list on failure keeps items from an earlier load off the screen.
                list.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                // Clearing before parsing means every outcome, a parse failure included, ends with
                // either fresh items or an empty list.
                list.clear();
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Code 1 is treated as success. For any other code, the server's msg is shown
                    // only when it is non-empty.
                    if (json.optInt("code") == 1) {
                        ScoreData data = JsonUtil.parseJsonToBean(response, ScoreData.class);
                        if (data!=null && data.data!=null){
                            ScoreData.Score score = data.data;
                            // The price is truncated toward zero by the int cast, so "12.8"
                            // displays as 12. A null or non-numeric max_price throws here, and the
                            // catch below shows the service error with the list still empty.
                            double price = Double.parseDouble(score.max_price);
                            score_more.setText("最高"+(int)price+"元现金！");
                            score_score.setText("积分："+score.score);
                            if (score.reds!=null){
                                list.addAll(score.reds);
                            }
                        }else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                } catch (Exception e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Runs after the try block on every path, so the adapter always sees the result of
                // the clear above.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Claims the score red packet with the given id and reloads the list on success.
     */
    private void submit(String id) {
        // An empty or null id is rejected before the loading dialog appears, so no dialog is left
        // open.
        if (TextUtils.isEmpty(id)){
            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Each callback calls closeDialog first, which pairs with this call on both the error path
        // and the response path.
        showLoading();
        OkUtil.postAsyn("http://www.app.example/api/user/get_score_red", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                CsUtil.e(request.toString());
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("领取"+response);
                try {
                    JSONObject json = new JSONObject(response);
                    String info = json.optString("msg");
                    if (!TextUtils.isEmpty(info)) {
                        ToastUtil.showToastN(info);
                    }
                    // A successful claim triggers a full reload, which updates the score and turns
                    // the item's is_get flag to claimed.
                    if(json.optInt("code") ==1){
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any click is handled.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // Opens MingXiActivity with type 2.
                startActivity(new Intent(this,MingXiActivity.class).putExtra("type", 2));
                break;
            case R.id.score_web:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("webview", 1);
                intent.putExtra("webviewtitle", CsUtil.getString(R.string.about_score));
                intent.putExtra("webviewurl", "http://www.app.example/portal/page/index/id/9");
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds rows straight from the outer list field, so getItemCount follows that list's current
     * size.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View convertView = LayoutInflater.from(ScoreActivity.this).inflate(R.layout.item_score_list, viewGroup, false);
            MyRecycleHolder holder = new MyRecycleHolder(type, convertView);
            return holder;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            final ScoreData.ScoreBean bean = list.get(position);
            holder.num.setText(bean.num + "积分红包");
            // An is_get of "0" shows the red claim button and "1" shows the grey claimed label.
            // Any other value, null included, shows the grey not-claimed label.
            if ("0".equals(bean.is_get)) {
                holder.get.setText("领取");
                holder.get.setTextColor(CsUtil.getColor(R.color.main_logout));
                holder.get.setBackgroundResource(R.drawable.shape_red_kuang);
            } else if ("1".equals(bean.is_get)){
                holder.get.setText("已领取");
                holder.get.setTextColor(CsUtil.getColor(R.color.main_grad));
                holder.get.setBackgroundResource(R.drawable.shape_grad_kuang);
            }else {
                holder.get.setText("未领取");
                holder.get.setBackgroundResource(R.drawable.shape_grad_kuang);
                holder.get.setTextColor(CsUtil.getColor(R.color.main_grad));
            }
            holder.get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is checked again at click time, so only rows marked "0" send a
                    // claim. Rows in any other state ignore the tap.
                    if ("0".equals(bean.is_get)) {
                        submit(bean.id);
                    }
                }
            });
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick, ll;
        TextView num, get;

        public MyRecycleHolder(int type, View convertView) {
            super(convertView);
            getholder(type, convertView);
        }

        /**
         * Looks up the row's views once per holder so that binding does not repeat findViewById.
         * The type argument does not change which views are found.
         */
        public void getholder(int type, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.score_ll);
            num = (TextView) convertView.findViewById(R.id.score_num);
            get = (TextView) convertView.findViewById(R.id.score_get);
        }
    }
}
