/*
 * Shows a paged, pull-to-refresh list of shop activities fetched from the server for the stored
 * location. initView wires the refresh layout so that a pull resets page to 1 and a load-more
 * increments it, and both then call initData. initData posts page, lat and lng and merges the
 * reply into the list field. MyRecyclerAdapter reads that same list, so every change to it is
 * followed by notifyDataSetChanged. A failed load-more steps page back so the next attempt asks
 * for the same page, and tapping a row opens ClickImage with that item's content photo.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.FoodBean;
import com.eldero.youyu.beans.FoodData;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.JsonUtil;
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

public class ImportantActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @ViewInject(R.id.foodl_smart)
    SmartRefreshLayout foodl_smart;
    @ViewInject(R.id.foodl_recycler)
    RecyclerView foodl_recycler;

    /**
     * Server page number, starting at 1. On page 1 the list is replaced; on higher pages rows are
     * appended.
     */
    private int page = 1;
    /**
     * Rows shown by the adapter. They are changed only in the network callbacks and read by
     * getItemCount and onBindViewHolder.
     */
    ArrayList<FoodBean>list=new ArrayList<>();
    /**
     * Attached to the RecyclerView in initView and refreshed after every response or error.
     */
    MyRecyclerAdapter adapter=new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodlist);
        // Injection must run after setContentView so the annotated views exist, and before
        // initView, which uses them.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        initView();
        initData();

    }

    private void initView() {
        titlebar_text.setText("店铺活动");
        titlebar_righti.setBackgroundResource(R.mipmap.shuaxin);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        foodl_smart.setEnableHeaderTranslationContent(false);
        foodl_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down starts over from the first page, and onResponse then clears the list
                // before adding rows.
                page=1;
                initData();
            }
        });
        foodl_smart.setEnableRefresh(true);
        foodl_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advances before the request is sent; if the request fails or the server rejects
                // it, the callbacks step page back so the same page is retried.
                page++;
                initData();
            }
        });
        foodl_smart.setEnableLoadmore(true);
        foodl_recycler.setLayoutManager(new LinearLayoutManager(this));
        foodl_recycler.setAdapter(adapter);
    }

    private void initData() {
        // Coordinates come from preferences, with "1" as the fallback when none were stored, so a
        // request is still sent.
        String lat= SharedpUtil.getString(KeyBean.locationLat,"1");
        String lng= SharedpUtil.getString(KeyBean.locationLng,"1");
        Map<String ,String>map=new HashMap<>();
        map.put("page",page+"");
        map.put("lat",lat);
        map.put("lng",lng);
        OkUtil.postAsyn("https://www.app.example/api/index/activity", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // On a network error a first-page load empties the list, while a failed load-more
                // undoes the increment from onLoadmore. For example, page 3 goes back to 2 and the
                // rows already shown stay.
                if(page==1){
                    list.clear();
                }else{
                    page--;
                }
                adapter.notifyDataSetChanged();
                // Stops whichever gesture started the request so its indicator does not keep
                // spinning.
                if (foodl_smart.isRefreshing()) {
                    foodl_smart.finishRefresh();
                }
                if (foodl_smart.isLoading()) {
                    foodl_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                // The list is cleared before parsing, so a first-page response that fails to parse
                // or carries an error code also leaves the list empty.
                if(page==1){
                    list.clear();
                }
                CsUtil.e(response);
                try {
                    JSONObject json=new JSONObject(response);
                    String msg=json.optString("msg");
                    if(json.optInt("code")==1){
                        FoodData data= JsonUtil.parseJsonToBean(response,FoodData.class);
                        if(data!=null&&data.data!=null){
                            // An empty page turns load-more off because nothing further follows; a
                            // non-empty page turns it back on, for example after a refresh.
                            if(data.data.size()==0){
                                foodl_smart.setEnableLoadmore(false);
                            }else{
                                foodl_smart.setEnableLoadmore(true);
                            }
                            if(data.data!=null){
                                list.addAll(data.data);
                            }
                        }else{
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    }else{
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showToastN(msg);
                        }
                        // A rejected code undoes the increment only for a load-more, so page never
                        // drops below 1.
                        if(page>1){
                            page--;
                        }
                    }
                }catch (JSONException e){
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Runs after every outcome, including a parse failure, so the layout is always
                // released and the list redrawn.
                if (foodl_smart.isRefreshing()) {
                    foodl_smart.finishRefresh();
                }
                if (foodl_smart.isLoading()) {
                    foodl_smart.finishLoadmore();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Hides any soft keyboard before handling the title-bar tap.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()){
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // The refresh button goes down the same path as a pull, through onRefresh, which
                // resets page.
                foodl_smart.autoRefresh();
                break;
        }
    }

    /**
     * Single-type adapter over the activity's list. Each row inflates item_food_top and hides its
     * star, shop-name and people views.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ImportantActivity.this).inflate(R.layout.item_food_top, parent,false);
            return new MyRecycleHolder(viewType,view);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // Reads the activity's list directly, so the count changes as soon as the callbacks
            // modify it.
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // bean is final so the click listener below can still use it after this bind call
            // returns.
            final FoodBean bean=list.get(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A local list, separate from the activity field, that holds the one photo URL
                    // passed to ClickImage under the key "picture".
                    ArrayList<String>list=new ArrayList<String>();
                    list.add(HttpUrl.photo(bean.content));
                    startActivity(new Intent(ImportantActivity.this, ClickImage.class).putStringArrayListExtra
                            ("picture", list));
                }
            });
            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.logo),R.drawable.default_image, holder.image);
            holder.name.setText(bean.shop_name);
            // The distance arrives as a string and is parsed to a double before it is formatted,
            // with 1 passed as the second argument.
            holder.score.setText(FileUtils.formetDistance(Double.parseDouble(bean.distance),1));
            holder.shopname.setVisibility(View.GONE);
            holder.people.setVisibility(View.GONE);
            holder.stars.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row views, which are looked up once for each inflated item so that binding does
     * not search the layout again.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        LinearLayout ll;
        ImageView image;
        TextView name;
        RatingBar stars;
        TextView score;
        TextView shopname;
        TextView people;
        public MyRecycleHolder(int type,View convertView) {
            super(convertView);
            getholder(type, convertView);
        }

        public void getholder(int type,View convertView) {
            itemClick= (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll= (LinearLayout) convertView.findViewById(R.id.food_ll);
            image= (ImageView) convertView.findViewById(R.id.food_image);
            name= (TextView) convertView.findViewById(R.id.food_name);
            stars= (RatingBar) convertView.findViewById(R.id.food_stars);
            score= (TextView) convertView.findViewById(R.id.food_store);
            shopname= (TextView) convertView.findViewById(R.id.food_shopname);
            people= (TextView) convertView.findViewById(R.id.food_people);
        }
    }
}
