/*
 * Searches, by the text typed in the title bar, for two kinds of results at once, food items and
 * shops, and shows one of them in a single list chosen by two tabs. Each edit of the text resets
 * to page one and fires two asynchronous POSTs, initFood and initShop, which share the page
 * counter, the city and the stored location. Their callbacks drop answers for text no longer in
 * the box, then replace or append to their list, finish the refresh or load-more indicator, and
 * update the empty label. showView swaps the adapter and tab styling whenever isFood changes, and
 * both adapters read the activity's lists directly.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.adapters.ShopRecyclerAdapter;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.FoodBean;
import com.eldero.youyu.beans.FoodData;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.beans.ShopData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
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

public class SearchActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Filled by ViewUtils.inject in onCreate, so these views are null until that call has run.
     */
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_edit)
    EditText titlebar_edit;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.search_leftt)
    TextView search_leftt;
    @ViewInject(R.id.search_rightt)
    TextView search_rightt;
    @ViewInject(R.id.plant_recycler)
    RecyclerView plant_recycler;
    @ViewInject(R.id.plant_smart)
    SmartRefreshLayout plant_smart;
    @ViewInject(R.id.plant_empty)
    TextView plant_empty;
    @ViewInject(R.id.search_leftl)
    View search_leftl;
    @ViewInject(R.id.search_rightl)
    View search_rightl;


    /**
     * Page number shared by both requests: new text and pull-to-refresh set it to 1, load-more
     * adds 1, and callbacks treat page 1 as "replace the list" and any other page as "append".
     */
    private int page = 1;
    /**
     * True shows the food list, false the shop list; starts from the intent extra and is flipped
     * by the two tabs.
     */
    private boolean isFood = false;
    /**
     * Taken from the intent; if that is empty, the first request fills it from the stored location
     * city (or a fixed fallback) and later requests reuse it.
     */
    private String city;
    /**
     * The adapters hold these same list objects, so they are cleared and filled in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    ArrayList<ShopBean> shopList = new ArrayList<>();
    ArrayList<FoodBean> foodList = new ArrayList<>();
    ShopRecyclerAdapter adapterShop;
    /**
     * Built at field time because this inner adapter needs no arguments; the shop adapter needs a
     * context and is built in initView.
     */
    MyRecyclerAdapter adapterFood = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must run before setStatuTop and initView, which both use injected views.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        isFood = getIntent().getBooleanExtra("isFood", false);
        city = getIntent().getStringExtra("city");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1235 is handled: its plant_name extra is handed up to this screen's
        // caller with the same code and the screen closes. Any other result is ignored.
        if (resultCode == 1235) {
            String plant_name = data.getStringExtra("plant_name");
            setResult(1235, new Intent().putExtra("plant_name", plant_name));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_left.setVisibility(View.GONE);
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_rightt.setText(CsUtil.getString(R.string.no));
        titlebar_right.setOnClickListener(this);
        search_leftt.setOnClickListener(this);
        search_rightt.setOnClickListener(this);
        // Keeps the list content in place while the refresh header is pulled.
        plant_smart.setEnableHeaderTranslationContent(false);
        plant_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With an empty box no request is sent, so the lists are cleared and the refresh
                // indicator is finished here; otherwise the callbacks finish it.
                page = 1;
                String s = titlebar_edit.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    shopList.clear();
                    foodList.clear();
                    adapterShop.notifyDataSetChanged();
                    adapterFood.notifyDataSetChanged();
                    if (plant_smart.isRefreshing()) {
                        plant_smart.finishRefresh();
                    }
                } else {
                    initFood(s);
                    initShop(s);
                }
            }
        });
        plant_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the requests read it, so after page 1 a load-more sends page=2 and
                // both callbacks append instead of clearing.
                page = page + 1;
                String s = titlebar_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    initFood(s);
                    initShop(s);
                }
            }
        });
        plant_smart.setEnableLoadmore(true);
        // Touching the list hides the keyboard; returning false lets the same touch go on to
        // scrolling and item clicks.
        plant_recycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titlebar_rightt.getWindowToken(), 0);
                return false;
            }
        });
        plant_recycler.setLayoutManager(new LinearLayoutManager(this));
        // Created before the text watcher is added, since the watcher and the refresh listener
        // both notify it.
        adapterShop = new ShopRecyclerAdapter(this, shopList);
        titlebar_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke restarts at page 1 and queries both endpoints; answers for
                // earlier text are dropped in the callbacks by comparing their query with the box.
                if (s.length() > 0) {
                    page = 1;
                    initFood(s.toString());
                    initShop(s.toString());
                } else {
                    // Clearing the box empties both lists at once; passing true hides the empty
                    // label, since there is no query to report on. The answers still to come are
                    // dropped, so the indicators are finished here.
                    foodList.clear();
                    shopList.clear();
                    adapterShop.notifyDataSetChanged();
                    adapterFood.notifyDataSetChanged();
                    plant_smart.finishRefresh();
                    plant_smart.finishLoadmore();
                    showEmpty(true);
                }
            }
        });
        // Selects the starting adapter and tab styling from the isFood extra.
        showView();
    }


    /**
     * The selected tab gets main_grad text and hides its underline view; the other gets main_black
     * and shows its underline. Both lists are kept loaded, so switching tabs needs no new request.
     */
    private void showView() {
        if (isFood) {
            search_leftt.setTextColor(CsUtil.getColor(R.color.main_grad));
            search_rightt.setTextColor(CsUtil.getColor(R.color.main_black));
            search_leftl.setVisibility(View.INVISIBLE);
            search_rightl.setVisibility(View.VISIBLE);
            plant_recycler.setAdapter(adapterFood);
        } else {
            search_leftt.setTextColor(CsUtil.getColor(R.color.main_black));
            search_rightt.setTextColor(CsUtil.getColor(R.color.main_grad));
            search_leftl.setVisibility(View.VISIBLE);
            search_rightl.setVisibility(View.INVISIBLE);
            plant_recycler.setAdapter(adapterShop);
        }
        showEmpty();
    }

    private void showEmpty() {
        showEmpty(false);
    }

    /**
     * With false it does nothing while the box is empty, leaving the label as it was; with text in
     * the box the label shows only when the active list is empty. Passing true always hides it.
     * Example: food tab, box "ab", foodList size 0 gives VISIBLE; size 3 gives GONE.
     */
    private void showEmpty(boolean isEmpty) {
        if (!(isEmpty || titlebar_edit.getText().toString().length() > 0)) {
            return;
        }
        if (isFood) {
            if (isEmpty || foodList.size() > 0) {
                plant_empty.setVisibility(View.GONE);
            } else {
                plant_empty.setVisibility(View.VISIBLE);
            }
        } else {
            if (isEmpty || shopList.size() > 0) {
                plant_empty.setVisibility(View.GONE);
            } else {
                plant_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads lat and lng from shared preferences, with "1" when none are stored, and sends the
     * current page as a string. The query s is captured so the callbacks can tell whether the box
     * still holds it when the answer arrives.
     */
    private void initFood(final String s) {
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        if (TextUtils.isEmpty(city)) {
            city = SharedpUtil.getString(KeyBean.locationCity, "定位");
        }
        Map<String, String> map = new HashMap<>();
        map.put("name", s);
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("city", city);
        map.put("page", page + "");
        OkUtil.postAsyn("https://www.app.example/api/shop/goods_search", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // An answer for text no longer in the box is dropped.
                if (!s.equals(titlebar_edit.getText().toString())) {
                    return;
                }
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // A failed first page empties the list so results for earlier text don't stay on
                // screen; a failed later page keeps what was already loaded.
                if (page == 1) {
                    foodList.clear();
                }
                adapterFood.notifyDataSetChanged();
                if (plant_smart.isRefreshing()) {
                    plant_smart.finishRefresh();
                }
                if (plant_smart.isLoading()) {
                    plant_smart.finishLoadmore();
                }
                showEmpty();
            }

            @Override
            public void onResponse(String response) {
                if (!s.equals(titlebar_edit.getText().toString())) {
                    return;
                }
                // Cleared before parsing, so a page-1 answer replaces the list even when parsing
                // fails or the server reports an error.
                if (page == 1) {
                    foodList.clear();
                }
                CsUtil.e("Food: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Only code 1 counts as success. The full response is then mapped to FoodData;
                    // an empty page turns load-more off and a non-empty one turns it on. The shop
                    // callback sets the same flag, so whichever answer arrives last decides.
                    if (json.optInt("code") == 1) {
                        FoodData data = JsonUtil.parseJsonToBean(response, FoodData.class);
                        if (data != null && data.data != null) {
                            if (data.data.size() == 0) {
                                plant_smart.setEnableLoadmore(false);
                            } else {
                                plant_smart.setEnableLoadmore(true);
                            }
                            if (data.data != null) {
                                foodList.addAll(data.data);
                            }
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        // A non-success code shows the server's msg when it has one, and otherwise
                        // stays silent.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Both requests share one refresh layout, so each checks the state first; the
                // first answer to arrive ends the indicator.
                if (plant_smart.isRefreshing()) {
                    plant_smart.finishRefresh();
                }
                if (plant_smart.isLoading()) {
                    plant_smart.finishLoadmore();
                }
                adapterFood.notifyDataSetChanged();
                showEmpty();
            }
        });
    }

    /**
     * Same flow as initFood, but against the shop endpoint, parsed as ShopData into shopList and
     * drawn by adapterShop.
     */
    private void initShop(final String s) {
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        if (TextUtils.isEmpty(city)) {
            city = SharedpUtil.getString(KeyBean.locationCity, "定位");
        }
        Map<String, String> map = new HashMap<>();
        map.put("name", s);
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("city", city);
        map.put("page", page + "");
        OkUtil.postAsyn("https://www.app.example/api/shop/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (!s.equals(titlebar_edit.getText().toString())) {
                    return;
                }
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                if (page == 1) {
                    shopList.clear();
                }
                adapterShop.notifyDataSetChanged();
                if (plant_smart.isRefreshing()) {
                    plant_smart.finishRefresh();
                }
                if (plant_smart.isLoading()) {
                    plant_smart.finishLoadmore();
                }
                showEmpty();
            }

            @Override
            public void onResponse(String response) {
                if (!s.equals(titlebar_edit.getText().toString())) {
                    return;
                }
                if (page == 1) {
                    shopList.clear();
                }
                CsUtil.e("Shop: " + response);
                L.e("数据===" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        ShopData data = JsonUtil.parseJsonToBean(response, ShopData.class);
                        if (data != null && data.data != null) {
                            if (data.data.size() == 0) {
                                plant_smart.setEnableLoadmore(false);
                            } else {
                                plant_smart.setEnableLoadmore(true);
                            }
                            if (data.data != null) {
                                shopList.addAll(data.data);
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
                    e.printStackTrace();
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                if (plant_smart.isRefreshing()) {
                    plant_smart.finishRefresh();
                }
                if (plant_smart.isLoading()) {
                    plant_smart.finishLoadmore();
                }
                adapterShop.notifyDataSetChanged();
                showEmpty();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every handled click hides the keyboard first, using the title bar's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_rightt.getWindowToken(), 0);
        switch (v.getId()) {
            // The right title-bar item closes the screen; the left tab shows shops and the right
            // tab shows food, without sending new requests.
            case R.id.titlebar_right:
                finish();
                break;
            case R.id.search_leftt:
                isFood = false;
                showView();
                break;
            case R.id.search_rightt:
                isFood = true;
                showView();
                break;
        }
    }

    /**
     * Draws foodList straight from the enclosing activity, one item_food_list row per entry, with
     * a single view type.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_food_list, parent,
                            false);
            MyRecycleHolder viewHolder = new MyRecycleHolder(viewType, view);
            return viewHolder;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return foodList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            final FoodBean bean = foodList.get(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the food detail screen with request code 1234, passing the item's shop
                    // id, food id and name. Whatever it returns goes through onActivityResult,
                    // which acts only on result code 1235.
                    startActivityForResult(new Intent(SearchActivity.this, FoodDActivity.class).putExtra("shop_id", bean.shop_id).putExtra("food_id", bean.id).putExtra("title", bean.name), 1234);
                }
            });
            // The image URL is built by HttpUrl.photo from bean.img, with default_image as the
            // placeholder.
            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.img), R.drawable.default_image, holder.image);
            holder.name.setText(bean.name);
            // Set as an indicator so the stars show the score but can't be changed by touch.
            holder.stars.setIsIndicator(true);
            holder.stars.setRating(bean.score);
            holder.score.setText(bean.score + "");
            holder.quan.setText(bean.shop_name);
            // The recommendation count is shown with a fixed text suffix after the number.
            holder.zan.setText(bean.number + "人推荐");
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets values.
     * viewType is passed along, but getholder finds the same views whatever its value.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        TextView name, score, quan, zan;
        ImageView image;
        LinearLayout ll, itemClick;
        RatingBar stars;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.food_ll);
            image = (ImageView) convertView.findViewById(R.id.food_image);
            name = (TextView) convertView.findViewById(R.id.food_name);
            stars = (RatingBar) convertView.findViewById(R.id.food_stars);
            score = (TextView) convertView.findViewById(R.id.food_score);
            quan = (TextView) convertView.findViewById(R.id.food_quan);
            zan = (TextView) convertView.findViewById(R.id.food_zan);
        }
    }
}
