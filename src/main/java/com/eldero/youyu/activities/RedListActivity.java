/*
 * Shows a paged list of red packets near the stored location and lets a logged-in user claim one.
 * onResume and the refresh and load-more listeners set page and call initData, whose callbacks
 * clear or append to list and notify the single adapter that reads it. Tapping an unclaimed row
 * calls getRed directly when type is "1"; for any other type it first asks for a store passphrase
 * through showShopGet, which then calls getRed with it. A successful claim shows the reused
 * dialog_red through showResult and reloads the first page.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.PriceData;
import com.eldero.youyu.beans.RedData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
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
 * Handles clicks on the two title-bar areas only; row, popup and dialog buttons use their own
 * anonymous listeners.
 */
public class RedListActivity extends BaseActivity implements OnClickListener {
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;//刷新
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.redl_smart)
    SmartRefreshLayout redl_smart;
    @ViewInject(R.id.redl_recycler)
    RecyclerView redl_recycler;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    /**
     * 1-based page number sent with the list request; reset to 1 before every full reload and
     * stepped back by one when a later-page request fails.
     */
    private int page = 1;
    /**
     * Both come from the launching Intent; type is sent with every list and claim request and also
     * decides whether a claim needs a passphrase.
     */
    private String title, type;
    /**
     * Backing data for adapter; changed only in the initData callbacks, each of which ends with
     * notifyDataSetChanged.
     */
    ArrayList<RedData.RedBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();
    /**
     * Result dialog view, inflated once in initView and reused by every showResult call, so its
     * child references are shared across calls.
     */
    View dialog_red;
    ImageView red_close, red_image;
    TextView red_des, red_submit, red_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redlist2);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 1 on every resume means returning from LoginActivity or another
        // screen shows current claim states.
        page = 1;
        initData();
    }

    private void initView() {
        titlebar_text.setText(title);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_righti.setBackgroundResource(R.mipmap.shuaxin);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        redl_smart.setEnableHeaderTranslationContent(false);
        redl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                initData();
            }
        });
        redl_smart.setEnableRefresh(true);
        redl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advanced before the request; onError decrements it again so the same page is
                // asked for on the next load-more.
                page++;
                initData();
            }
        });
        redl_smart.setEnableLoadmore(true);
        redl_recycler.setLayoutManager(new LinearLayoutManager(this));
        redl_recycler.setAdapter(adapter);
        // Inflated without a parent so it can later be passed to showEveryDialog; the child
        // lookups below run only once.
        dialog_red = View.inflate(this, R.layout.dialog_red, null);
        red_close = (ImageView) dialog_red.findViewById(R.id.red_close);
        red_image = (ImageView) dialog_red.findViewById(R.id.red_image);
        red_des = (TextView) dialog_red.findViewById(R.id.red_des);
        red_submit = (TextView) dialog_red.findViewById(R.id.red_submit);
        red_number = (TextView) dialog_red.findViewById(R.id.red_number);
    }

    private void initData() {
        // Each coordinate falls back to "1" when no location has been stored.
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("distance", "3000");//默认3000米
        map.put("type", type);//红包类型;1:平台红包;2:商家红包;
        map.put("page", page + "");
        // The callbacks read the current page field, not the value that was sent with this
        // request.
        OkUtil.postAsyn("https://www.redshop.example/api/shop/red", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed first page empties the list; a failed later page rolls the counter
                // back, e.g. page 3 failing returns it to 2 so the next load-more asks for 3
                // again. Load-more then stays disabled until a successful response turns it back
                // on.
                if (page == 1) {
                    list.clear();
                } else {
                    page--;
                }
                adapter.notifyDataSetChanged();
                redl_smart.setEnableLoadmore(false);//不允许加载更多
                // Both finish calls are guarded, so whichever gesture started the request is
                // closed and nothing is finished when the request came from onResume.
                if (redl_smart.isRefreshing()) {
                    redl_smart.finishRefresh();
                }
                if (redl_smart.isLoading()) {
                    redl_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                // Clearing before parsing means a first-page response with a non-1 code or bad
                // JSON still leaves an empty list.
                if (page == 1) {
                    list.clear();
                }
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // A code of 1 marks success; any other code only shows msg when it is
                    // non-empty and leaves the list as cleared or as it was.
                    if (json.optInt("code") == 1) {
                        RedData data = JsonUtil.parseJsonToBean(response, RedData.class);
                        if (data != null && data.data != null) {
                            // An empty page stops further load-more; any non-empty page, even a
                            // short one, keeps it enabled.
                            if (data.data.size() == 0) {
                                redl_smart.setEnableLoadmore(false);//不允许加载更多
                            } else {
                                redl_smart.setEnableLoadmore(true);//允许加载更多
                            }
                            list.addAll(data.data);
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a caught JSONException, so the indicators stop in that case
                // too.
                if (redl_smart.isRefreshing()) {
                    redl_smart.finishRefresh();
                }
                if (redl_smart.isLoading()) {
                    redl_smart.finishLoadmore();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the activity's list directly; the type parameter T is not used by any member.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(RedListActivity.this).inflate(R.layout.item_red_list, parent, false);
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
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // Final so the click listener below claims the bean bound at this position.
            final RedData.RedBean bean = list.get(position);
            holder.type.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is read at click time; without it the user goes to
                    // LoginActivity, and on return onResume reloads page 1.
                    boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
                    if (login) {
                        if ("0".equals(bean.receive)) {//1已领取，0未领取
                            //领取红包
                            if ("1".equals(type)) {
                                // Platform packets are claimed at once with no passphrase.
                                getRed(bean.id, bean.number, bean.total_num);
                            } else {
                                // Any other type opens the passphrase popup before claiming.
                                showShopGet(bean.shop_name, bean.id, bean.number, bean.total_num);
                            }
                        }
                    } else {
                        startActivity(new Intent(RedListActivity.this, LoginActivity.class));
                    }
                }
            });
            holder.name.setText(bean.shop_name);
            holder.des.setText(bean.number + "/" + bean.total_num);
            holder.time.setText(bean.create_time);
            //1已领取，0未领取
            if ("0".equals(bean.receive)) {
                // Claimed rows get a disabled button, so the listener set above does not fire for
                // them.
                holder.type.setEnabled(true);
                holder.type.setBackgroundResource(R.color.main_red);
                holder.type.setText("立即领取");
            } else {
                holder.type.setEnabled(false);
                holder.type.setBackgroundResource(R.color.main_grad);
                holder.type.setText(" 已领取 ");
            }
        }
    }

    /**
     * Holds the row views looked up once per inflated item; viewType is passed through but the
     * lookups do not depend on it.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout ll, itemClick;
        TextView name, des, time, type;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.red_ll);
            name = (TextView) convertView.findViewById(R.id.red_name);
            des = (TextView) convertView.findViewById(R.id.red_des);
            time = (TextView) convertView.findViewById(R.id.red_time);
            type = (TextView) convertView.findViewById(R.id.red_type);
        }
    }

    /**
     * Claims without a passphrase; the empty string makes the four-argument version leave the
     * password field out.
     */
    public void getRed(final String id, final int num, final int total_num) {
        getRed(id, num, total_num, "");
    }

    public void getRed(final String id, final int num, final int total_num, String password) {
        // Count shown after a successful claim, e.g. num 4 and total_num 10 give "5/10".
        final String number = (num + 1) + "/" + total_num;
        if (total_num <= num) {
            ToastUtil.showToastN("红包已发完");
        }
        // Dismissed through closeDialog in both callbacks.
        showLoading();
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("type", type);//红包类型;1:平台红包;2:商家红包;
        map.put("id", id);//红包ID
        // Added only when non-empty, so claims made through the three-argument getRed post no
        // password key.
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);//到店口令
        }
        OkUtil.postAsyn("https://www.redshop.example/api/shop/get_red", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e(response);
                L.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String info = json.optString("msg");
                    if (!TextUtils.isEmpty(info)) {
                        ToastUtil.showToastN(info);
                    }
                    // msg has already been toasted whichever code comes back.
                    if (json.optInt("code") == 1) {
                        PriceData data = JsonUtil.parseJsonToBean(response, PriceData.class);
                        if (data != null) {
                            // The win dialog shows the returned price together with the count
                            // prepared before the request.
                            showResult(true, data.data.price + "", number);
                        }
                        //获取所有红包
                        page = 1;
                        // Reloads from page 1 so the claimed row is redrawn in its claimed state.
                        initData();
                    } else {
                        // Any code other than 1 shows the failure variant with empty price and
                        // count.
                        showResult(false, "", "");
                    }
                } catch (Exception e) {
                    // Catches every exception from parsing and display, not only JSONException,
                    // and reports a service error.
                    CsUtil.e("catch:" + e.getMessage());
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * 抢到，领取,
     */
    private void showResult(final boolean isOver, String price, String number) {
        // Listeners are replaced on every call so they see this call's isOver.
        red_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                if (isOver) {//抢过，留在当前页面
                } else {//没抢到,看其他商家的

                }
            }
        });
        red_submit.setOnClickListener(new OnClickListener() {//点击领取，如果抢到，就关闭了
            @Override
            public void onClick(View v) {
                if (isOver) {//抢过，留在当前页面

                } else {//没抢到,看其他商家的
                    closeDialog();
                }
            }
        });
        // isOver true fills in the win texts and clears red_image's selected state; false sets it
        // and shows the sold-out texts.
        if (isOver) {
            red_image.setSelected(false);
            red_des.setText("恭喜你获得");
            red_submit.setText(price + "元现金红包");
            red_number.setText("已领取" + number);
            red_submit.setTextColor(CsUtil.getColor(R.color.main_black));
        } else {
            red_image.setSelected(true);
            red_des.setText("很遗憾");
            red_submit.setText("您抽中了空气");
            red_number.setText("红包已发完,去附近看看");
            red_submit.setTextColor(CsUtil.getColor(R.color.main_logout));
        }
        CsUtil.removeMySelf(dialog_red);
        showEveryDialog(dialog_red,false);
        CsUtil.e("showResult" + isOver);
    }

    /**
     * Builds a fresh popup on every call; the passphrase is only checked for emptiness before
     * getRed sends it with the claim.
     */
    private void showShopGet(String name, final String id, final int num, final int total_num) {
        View view = View.inflate(this, R.layout.dialog_shop, null);
        ImageView shop_close = (ImageView) view.findViewById(R.id.shop_close);
        TextView shop_name = (TextView) view.findViewById(R.id.shop_name);
        final TextView shop_pass = (TextView) view.findViewById(R.id.shop_pass);
        TextView shop_getred = (TextView) view.findViewById(R.id.shop_getred);
        shop_name.setText(name);
        shop_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
            }
        });
        shop_getred.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = shop_pass.getText().toString();
                if (TextUtils.isEmpty(pass)) {
                    ToastUtil.showToastN("请输入到店口令");
                } else {
                    // The popup closes before the claim request starts, and getRed then shows its
                    // own loading state.
                    PopupUtil.closePopup();
                    getRed(id, num, total_num, pass);
                }
            }
        });
        // Anchored to the title text and centred.
        PopupUtil.showViewEvery(view, titlebar_text, Gravity.CENTER, false);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling either title-bar tap.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // Triggers the refresh listener, which resets page to 1 and calls initData.
                redl_smart.autoRefresh();//自动刷新
                break;
        }
    }
}
