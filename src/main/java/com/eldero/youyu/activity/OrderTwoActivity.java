/*
 * Shows the user's orders in two tabs in one RecyclerView. Each tab has its own list and page
 * counter, and the adapter reads whichever list the isLeft field selects. initData wires
 * pull-to-refresh and load-more and, when the stored login flag is set, requests page 1 of both
 * order types at once. Each response replaces the list for the type it asked for when that is page
 * 1, and appends to it otherwise. Tab clicks flip isLeft and redraw through showOrder, so
 * switching shows rows already loaded. A server code of -1 clears the stored login data.
 */
package com.eldero.youyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.activities.FoodZanActivity;
import com.eldero.youyu.activities.ReviewDActivity;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.OrderBean;
import com.eldero.youyu.beans.OrderData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.gl.GlUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTwoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.order_title)
    TextView order_title;

    @BindView(R.id.order_daill)
    LinearLayout order_daill;

    @BindView(R.id.order_dai)
    TextView order_dai;

    @BindView(R.id.order_dailine)
    TextView order_dailine;

    @BindView(R.id.order_yill)
    LinearLayout order_yill;

    @BindView(R.id.order_yi)
    TextView order_yi;

    @BindView(R.id.order_yiline)
    TextView order_yiline;

    @BindView(R.id.order_smart)
    SmartRefreshLayout order_smart;

    @BindView(R.id.order_recycler)
    RecyclerView order_recycler;

    @BindView(R.id.order_none)
    TextView order_none;

    @BindView(R.id.iv_right)
    ImageView mIvRight;//right iv

    @BindView(R.id.tv_back)
    TextView mTvBack;//返回

    @BindView(R.id.tv_title)
    TextView mTvTitle;//title

    @BindView(R.id.tv_right)
    TextView mTvRight;//right tv

    @BindView(R.id.rlt_base)
    RelativeLayout mRltBase;//base

    /**
     * The one adapter shared by both tabs. It reads orderList1 or orderList2 according to isLeft
     * at the moment it is asked, so every change to isLeft or to a list must be followed by
     * notifyDataSetChanged.
     */
    private OrderRecyclerAdapter adapterOrder;

    /**
     * Last page requested for type 1, the first tab. It starts at 1, is reset to 1 on refresh, is
     * raised on load-more and is lowered again when a later page fails.
     */
    private int orderpage1 = 1;

    /**
     * Last page requested for type 2, the second tab; it follows the same rules as orderpage1.
     */
    private int orderpage2 = 1;

    /**
     * True while the first tab is shown. It picks the list, page counter and load-more state used
     * by the handlers and the adapter.
     */
    private boolean isLeft = true;
    /**
     * Rows for type 1 across all pages loaded so far, in server order; page 1 replaces them and
     * later pages append.
     */
    private ArrayList<OrderBean> orderList1 = new ArrayList<>();

    /**
     * Rows for type 2, kept the same way as orderList1.
     */
    private ArrayList<OrderBean> orderList2 = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.view_order;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {

        mTvTitle.setText(getString(R.string.order_title));

        mIvRight.setVisibility(View.GONE);


        mIvRight.setOnClickListener(this);

        mTvBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        order_recycler.setLayoutManager(new LinearLayoutManager(this));
        adapterOrder = new OrderRecyclerAdapter();
        order_recycler.setAdapter(adapterOrder);
        order_daill.setOnClickListener(this);
        order_yill.setOnClickListener(this);

        order_smart.setEnableHeaderTranslationContent(false);
        order_smart.setEnableRefresh(true);
        // Refresh restarts only the shown tab at page 1; the response then clears that tab's list
        // before adding rows.
        order_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (isLeft) {
                    orderpage1 = 1;
                } else {
                    orderpage2 = 1;
                }
                initOrderList(isLeft);
            }
        });
        // The counter is raised before the request, so after page 2 this asks for page 3; onError
        // steps it back to 2 if that call fails.
        order_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                if (isLeft) {
                    orderpage1++;
                } else {
                    orderpage2++;
                }
                initOrderList(isLeft);

            }
        });


        // Both tabs are fetched up front, so a tab switch needs no request. Without a login
        // nothing is requested and only the prompt shows.
        boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
        if (login) {//已登录时加载两个列表
            order_none.setVisibility(View.GONE);
            initOrderList(true);
            initOrderList(false);
        } else {
            order_none.setText("请先登录");//提示登录
            order_none.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the type and page for one tab. Inside the callbacks the parameter isLeft shadows the
     * field, so a reply is filed under the tab that asked even if the user has switched since.
     * Type "1" pairs with orderpage1 and orderList1, and type "2" with orderpage2 and orderList2.
     */
    private void initOrderList(boolean isLeft) {


        Map<String, String> map = new HashMap<>();

        if (isLeft) {
            map.put("type", "1");
            map.put("page", orderpage1 + "");
        } else {
            map.put("type", "2");
            map.put("page", orderpage2 + "");
        }

        OkUtil.postAsyn("http://www.orderapp.example/api/order/index", map, new OkUtil.ResultCallback<String>() {


            @Override
            public void onError(Request request, Exception e) {
                // A failure on page 1 clears the list, so the tab shows nothing rather than stale
                // rows; a later page is stepped back, so the next load-more asks for it again.
                if (isLeft) {
                    if (orderpage1 == 1) {
                        orderList1.clear();

                    } else {
                        orderpage1--;
                    }
                } else {
                    if (orderpage2 == 1) {
                        orderList2.clear();
                    } else {
                        orderpage2--;
                    }

                }

                adapterOrder.notifyDataSetChanged();

                // After a failure load-more stays off until a non-empty page arrives for the shown
                // tab, or until showOrder runs on a tab that has rows.
                order_smart.setEnableLoadmore(false);
                // Only a gesture in progress is finished; the two requests started by initData run
                // with neither active.
                if (order_smart.isRefreshing()) {
                    order_smart.finishRefresh();
                }

                if (order_smart.isLoading()) {
                    order_smart.finishLoadmore();
                }
            }


            @Override
            public void onResponse(String result) {
                // The list is cleared before parsing on page 1, so a refresh that returns an error
                // code or an unparsable body still leaves the tab empty.
                if (isLeft) {
                    if (orderpage1 == 1) {
                        orderList1.clear();

                    }
                } else {
                    if (orderpage2 == 1) {
                        orderList2.clear();
                    }

                }

                try {
                    JSONObject json_result = new JSONObject(result);
                    String msg = json_result.optString("msg");
                    // Code 1 carries the rows, -1 logs out, and any other code shows msg as a
                    // toast when it is non-empty. optInt gives 0 when code is absent, which takes
                    // the toast branch.
                    if (json_result.optInt("code") == 1) {
                        // The body is parsed a second time into OrderData for typed rows; a null
                        // result or null data adds nothing.
                        OrderData orderData = JsonUtil.parseJsonToBean(result, OrderData.class);

                        if (orderData != null && orderData.data != null) {
                            // An empty page disables load-more and a non-empty page enables it,
                            // for the tab shown; the other tab's answer leaves it alone.
                            if (orderData.data.size() == 0) {
                                if (order_smart != null && isLeft == OrderTwoActivity.this.isLeft) {
                                    order_smart.setEnableLoadmore(false);
                                }
                            } else {
                                if (order_smart != null && isLeft == OrderTwoActivity.this.isLeft) {
                                    order_smart.setEnableLoadmore(true);

                                }

                            }
                            if (orderData.data != null) {
                                // Visibility is judged on the whole accumulated list, not this
                                // page: an empty page 2 after ten rows on page 1 keeps the label
                                // hidden.
                                order_none.setText("当前没有订单");
                                if (isLeft) {
                                    orderList1.addAll(orderData.data);
                                    if (orderList1.size() < 1) {
                                        order_none.setVisibility(View.VISIBLE);
                                    } else {
                                        order_none.setVisibility(View.GONE);
                                    }
                                } else {
                                    orderList2.addAll(orderData.data);
                                    if (orderList2.size() < 1) {
                                        order_none.setVisibility(View.VISIBLE);
                                    } else {
                                        order_none.setVisibility(View.GONE);
                                    }
                                }


                            }

                        }

                    } else if (json_result.optInt("code") == -1) {
                        // Only the stored credentials are cleared; the lists and the screen stay
                        // as they are.
                        logout();

                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    // An unparsable body is only logged; the spinners are still finished and the
                    // adapter redrawn below.
                    e.printStackTrace();

                }

                // These steps run after every response, whatever its code.
                if (order_smart.isRefreshing()) {
                    order_smart.finishRefresh();
                }

                if (order_smart.isLoading()) {
                    order_smart.finishLoadmore();
                }
                adapterOrder.notifyDataSetChanged();
            }
        });
    }

    //退出登录,清除本地登录信息
    private void logout() {
        // Resets both the in-memory flag and the stored login flag, and blanks the password, token
        // and id, so the next initData shows the login prompt.
        KeyBean.lo = false;
        SharedpUtil.putBoolean(KeyBean.ls, false);
        SharedpUtil.putString(KeyBean.password, "");
        SharedpUtil.putString(KeyBean.token, "");
        SharedpUtil.putString(KeyBean.id, "");
    }


    /**
     * The chosen tab gets main_black text and a visible underline, and the other gets main_grad
     * and an INVISIBLE line, which still keeps its space in the layout.
     */
    private void showOrder() {

        if (isLeft) {
            order_dai.setTextColor(CsUtil.getColor(R.color.main_black));
            order_yi.setTextColor(CsUtil.getColor(R.color.main_grad));
            order_dailine.setVisibility(View.VISIBLE);
            order_yiline.setVisibility(View.INVISIBLE);

        } else {
            order_dai.setTextColor(CsUtil.getColor(R.color.main_grad));
            order_yi.setTextColor(CsUtil.getColor(R.color.main_black));
            order_dailine.setVisibility(View.INVISIBLE);
            order_yiline.setVisibility(View.VISIBLE);

        }
        // The tab shown may load its next page when it has rows; an empty page turns load-more
        // off again.
        order_smart.setEnableLoadmore(!(isLeft ? orderList1 : orderList2).isEmpty());
        // Redraws from the newly chosen list; a tab switch sends no request.
        adapterOrder.notifyDataSetChanged();


    }


    @Override
    public void onClick(View view) {
        // Only the two tab rows and the back label are handled; any other view using this listener
        // does nothing here.
        switch (view.getId()) {
            case R.id.order_daill:
                isLeft = true;
                showOrder();

                break;

            case R.id.order_yill:

                isLeft = false;
                showOrder();

                break;


            //返回键
            case R.id.tv_back:

                OrderTwoActivity.this.finish();
                break;
        }
    }

    /**
     * Holds no data of its own: every call reads the outer activity's isLeft and lists, so a tab
     * switch needs only a notify.
     */
    public class OrderRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(OrderTwoActivity.this).inflate(R.layout.item_order_list, parent, false);
            MyRecycleHolder myRecycleHolder = new MyRecycleHolder(viewType, inflate);
            return myRecycleHolder;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return isLeft ? orderList1.size() : orderList2.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports view type 1, so MyRecycleHolder always looks up the row views and
            // never the header image.
            return 1;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // On the first tab the reward label is visible and opens FoodZanActivity; on the
            // second it is INVISIBLE and its click does nothing.
            OrderBean orderBean = null;
            if (isLeft) {
                orderBean = orderList1.get(position);
                holder.type.setVisibility(View.VISIBLE);
            } else {
                orderBean = orderList2.get(position);
                holder.type.setVisibility(View.INVISIBLE);
            }
            // The listeners capture this copy and are set again on each bind, so a recycled holder
            // opens the order it now shows.
            OrderBean bean = orderBean;
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the shop id as "id" and the order id as "order_id"; the reward label
                    // below sends the same two extras.
                    startActivity(new Intent(OrderTwoActivity.this, ReviewDActivity.class).putExtra("id", bean.shop_id).putExtra("order_id", bean.id));
                }
            });
            holder.type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLeft) {
                        startActivity(new Intent(OrderTwoActivity.this, FoodZanActivity.class).putExtra("id", bean.shop_id).putExtra("order_id", bean.id));

                    }
                }
            });
            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.logo), R.drawable.default_image, holder.image);
            holder.name.setText(bean.shop_name);
            // Keeps the first 16 characters of update_time, so the value must have at least 16
            // characters or substring throws.
            holder.des.setText(bean.update_time.substring(0, 16));
            holder.type.setTextColor(CsUtil.getColor(R.color.main_logout));
            holder.type.setText("评价获得200积分");

        }
    }


    /**
     * Looks up its views once, at creation, by view type: type 0 finds only recycler_image, and
     * any other type finds the row views, leaving the other set null.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {


        /**
         * 显示照片
         */
        ImageView image;

        /**
         * 显示名字
         */
        TextView name;


        /**
         * 显示描述
         */
        TextView des;

        /**
         * 显示类型可送积分
         */
        TextView type;

        /**
         * 显示图片
         */
        ImageView recycler_image;


        LinearLayout ll;


        /**
         * 整个条目
         */
        LinearLayout itemClick;


        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);

        }

        public void getholder(int viewType, View convertView) {


            if (viewType == 0) {//头布局
                recycler_image = convertView.findViewById(R.id.recycler_image);

            } else {//item条目
                itemClick = convertView.findViewById(R.id.itemClick);

                ll = convertView.findViewById(R.id.theme_ll);
                image = convertView.findViewById(R.id.theme_image);
                name = convertView.findViewById(R.id.theme_name);
                des = convertView.findViewById(R.id.theme_des);
                type = convertView.findViewById(R.id.theme_type);

            }
        }
    }
}
