/*
 * Shows a paged list of a shop's reviews, optionally narrowed to one goods item, fetched from a
 * server, with pull-to-refresh and pull-to-load-more. onCreate reads the shop, goods and title
 * extras and works out the thumbnail size. It then wires the refresh layout and asks for the first
 * page. initData posts the shop, goods and page fields, and its callback either replaces or
 * extends the shared review list before telling the ListView adapter to redraw. Each row joins the
 * review's goods names into one line and fills a nested three-column grid of photo and video
 * thumbnails. The page counter, the review list and the thumbnail size are shared by the callbacks
 * and every adapter here.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.FoodBean;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.ReviewBean;
import com.eldero.youyu.beans.ReviewData;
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

public class ReviewListActivity extends BaseActivity implements View.OnClickListener {

    private String title, shop_id;
    private String food_id;
    /**
     * One-based page number for the next request: refresh resets it to 1, load-more increments it,
     * and a failed request for a later page decrements it again.
     */
    private int page = 1;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    /**
     * Side length in pixels of each photo thumbnail, set once in onCreate and read by the grid
     * adapters.
     */
    private int wwhh;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.review_recycler)
    ListView review_recycler;
    @ViewInject(R.id.review_smart)
    SmartRefreshLayout review_smart;

    /**
     * Rows shown by the adapters; only a page-1 result or a page-1 failure clears it, and every
     * other successful page is appended to it.
     */
    ArrayList<ReviewBean> list = new ArrayList<>();
    MListAdapter adapter = new MListAdapter();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewlist);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        title = getIntent().getStringExtra("title");
        shop_id = getIntent().getStringExtra("shop_id");
        food_id = getIntent().getStringExtra("food_id");

        wwhh = getWindowManager().getDefaultDisplay().getWidth();
        // Leaves 200 pixels for margins and splits the rest across three columns, e.g. a
        // 1080-pixel-wide display gives (1080 - 200) / 3 = 293.
        wwhh = (wwhh -200) / 3;

        initView();
        initData();
    }

    private void initView() {
        titlebar_text.setText("评价");//title

        titlebar_rightt.setBackgroundResource(R.drawable.selector_fenxiang);
        titlebar_righti.setBackgroundResource(R.drawable.selector_shoucang);

        titlebar_left.setOnClickListener(this);
        titlebar_rightt.setOnClickListener(this);
        titlebar_righti.setOnClickListener(this);


        review_smart.setEnableHeaderTranslationContent(false);
        review_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 makes the response handler clear the list instead of
                // appending to it.
                page = 1;
                initData();
            }
        });
        review_smart.setEnableRefresh(true);
        review_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request goes out, so onError must undo it when
                // the load fails.
                page++;
                initData();
            }
        });
        review_smart.setEnableLoadmore(true);
        review_smart.setEnableAutoLoadmore(false);

        review_recycler.setAdapter(adapter);

    }

    /**
     * Posts shop_id, an optional goods_id and page as form fields; both callbacks end whichever
     * pull animation is running and redraw the list.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("shop_id", shop_id);
        // Without a goods id the request covers the whole shop; an empty or null id leaves the
        // field out entirely.
        if(!TextUtils.isEmpty(food_id))
            map.put("goods_id", food_id);
        map.put("page", page + "");

        OkUtil.postAsyn("http://www.review-host.example/api/shop/evaluate", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // A failed first-page load empties the list, so no stale rows from an earlier
                // refresh stay on screen; a failed later page is asked again on the next pull.
                if(page == 1)list.clear();
                else page--;
                adapter.notifyDataSetChanged();

                if (review_smart.isRefreshing()) review_smart.finishRefresh();
                if (review_smart.isLoading()) review_smart.finishLoadmore();
            }

            @Override
            public void onResponse(String response) {
                // Clearing happens when the reply arrives, not when the request is sent, so old
                // rows stay on screen until then; it also clears when the reply later proves to be
                // an error code.
                if (page == 1) list.clear();

                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // A code of 1 marks success; any other code shows the server's msg, and
                    // nothing is shown when msg is empty.
                    if (json.optInt("code") == 1) {
                        ReviewData reviewdata = JsonUtil.parseJsonToBean(response, ReviewData.class);
                        if (reviewdata != null && reviewdata.data != null) {

                            // An empty page is taken as the end of the data and turns load-more
                            // off; the next non-empty page, for example after a refresh, turns it
                            // back on.
                            if(reviewdata.data.size() == 0){
                                review_smart.setEnableLoadmore(false);
                            }else {
                                review_smart.setEnableLoadmore(true);
                            }

                            if(reviewdata.data != null)
                                list.addAll(reviewdata.data);

                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Both animations are checked because the same handler serves refresh and
                // load-more.
                if(review_smart.isRefreshing()) review_smart.finishRefresh();
                if(review_smart.isLoading()) review_smart.finishLoadmore();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any title-bar click first hides the soft keyboard; only the left button then acts, by
        // closing the screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }
    /**
     * ListView adapter over the shared list; getItem returns null and getItemId returns 0, so
     * callers must index the list by position themselves.
     */
    public class MListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyRecycleHolder holder = null;
            // Reuses the row's holder from its tag when the ListView hands back a recycled view,
            // so the findViewById lookups run once per inflated row.
            if(convertView == null){
                convertView = LayoutInflater.from(ReviewListActivity.this)
                        .inflate(R.layout.item_review_list, parent, false);
                holder = new MyRecycleHolder(0,convertView);
                convertView.setTag(holder);
            }else {
                holder = (MyRecycleHolder)convertView.getTag();
            }
            ReviewBean reviewBean = list.get(position);
            GlUtils.loadAvatarGlide(HttpUrl.photo(reviewBean.avatar),R.mipmap.defult_icon,holder.image);
            holder.name.setText(reviewBean.nickname);
            holder.des.setText(reviewBean.content);
            holder.time.setText(reviewBean.create_time);
            // goods wins over list when both are present; names are joined with single spaces,
            // e.g. names "A" and "B" give "A B", and an empty list gives an empty line.
            if(reviewBean.goods != null){
                String names = "";

                for (int i = 0;i < reviewBean.goods.size();i++){
                    FoodBean foodBean = reviewBean.goods.get(i);
                    if(i == 0){
                        names = foodBean.name;
                    }else {
                        names = names + " " + foodBean.name;
                    }
                }

                holder.type.setText(names);
                // Made visible again because a recycled row may have been hidden by the last
                // branch for an earlier review.
                holder.type.setVisibility(View.VISIBLE);
            }else if(reviewBean.list != null){
                String names = "";

                for (int i = 0;i < reviewBean.list.size();i++){
                    FoodBean foodBean = reviewBean.list.get(i);
                    if(i == 0){
                        names = foodBean.name;
                    }else {
                        names = names + " " + foodBean.name;
                    }
                }

                holder.type.setText(names);
                holder.type.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the line's space in the layout, so rows without goods keep the
                // same height.
                holder.type.setVisibility(View.INVISIBLE);
            }

            holder.photos.setNumColumns(3);
            // A fresh grid adapter is built for every bind; it calls size() on images, so each
            // review needs a non-null images list.
            MGridAdapter adapter = new MGridAdapter(reviewBean.images);
            holder.photos.setAdapter(adapter);

            return convertView;
        }
    }
    /**
     * RecyclerView counterpart of MListAdapter that binds the same shared list with the same row
     * layout and view holder.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ReviewListActivity.this).inflate(R.layout.item_review_list, parent, false);
            MyRecycleHolder holder = new MyRecycleHolder(viewType, view);
            return holder;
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
            ReviewBean reviewBean = list.get(position);

            GlUtils.loadAvatarGlide(HttpUrl.photo(reviewBean.avatar),R.mipmap.defult_icon,holder.image);
            holder.name.setText(reviewBean.nickname);
            holder.des.setText(reviewBean.content);
            holder.time.setText(reviewBean.create_time);
            if(reviewBean.goods != null){
                String names = "";

                for (int i = 0;i < reviewBean.goods.size();i++){
                    FoodBean foodBean = reviewBean.goods.get(i);
                    if(i == 0){
                        names = foodBean.name;
                    }else {
                        names = names + " " + foodBean.name;
                    }
                }

                holder.type.setText(names);
            }else if(reviewBean.list != null){
                String names = "";

                for (int i = 0;i < reviewBean.list.size();i++){
                    FoodBean foodBean = reviewBean.list.get(i);
                    if(i == 0){
                        names = foodBean.name;
                    }else {
                        names = names + " " + foodBean.name;
                    }
                }

                holder.type.setText(names);
            }else {
                holder.type.setVisibility(View.INVISIBLE);
            }


            holder.photos.setNumColumns(3);
            // The grid gets a new adapter only when the review has at least one image.
            if(reviewBean.images.size() > 0)
            {
               MGridAdapter adapter = new MGridAdapter(reviewBean.images);

               int wdf = ((reviewBean.images.size() % 3) + 1) * wwhh;

               holder.photos.setAdapter(adapter);
            }

            holder.photos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        }
    }

    /**
     * Holds the views of one review row so binding doesn't search the layout again; the view type
     * is passed through but getholder does not read it.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        LinearLayout itemClick;
        LinearLayout ll;
        ImageView image;
        TextView name,des,time,type;
        GridView photos;
        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.review_ll);
            image = (ImageView) convertView.findViewById(R.id.review_image);
            name = (TextView) convertView.findViewById(R.id.review_name);
            des = (TextView) convertView.findViewById(R.id.review_content);
            time = (TextView) convertView.findViewById(R.id.review_time);
            type = (TextView) convertView.findViewById(R.id.review_names);

            photos = (GridView) convertView.findViewById(R.id.review_photos);
        }
    }

    /**
     * Grid adapter for one review's media paths, each drawn as a thumbnail of about wwhh pixels
     * square.
     */
    public class MGridAdapter extends BaseAdapter {

        ArrayList<String> photos;

        public MGridAdapter(ArrayList<String> list) {
            photos = list;
        }

        @Override
        public int getCount() {
            // Reads the list given to the constructor directly, so changes to that list show up
            // the next time the grid redraws.
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View containerView, ViewGroup parent) {
            // Inflates a new cell on every call instead of reusing containerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marketd_photo, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.item_marketd_image);
            ImageView video = (ImageView) view.findViewById(R.id.item_marketd_video);
            ImageView delete = (ImageView) view.findViewById(R.id.item_marketd_delete);
            // Width is one pixel more than height, e.g. 294 by 293 when wwhh is 293.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    wwhh + 1, wwhh);
            image.setLayoutParams(params);

            String path = photos.get(position);
            // The extension check is case-sensitive, so a path ending in ".MP4" gets no video
            // overlay.
            if(path.endsWith(".mp4")){
                video.setVisibility(View.VISIBLE);
            }else {
                video.setVisibility(View.GONE);
            }
            // Loading through the activity ties each image request to the activity's lifecycle.
            Glide.with(ReviewListActivity.this)
                    .load(HttpUrl.photo(path))
                    .into(image);
            // The delete icon in the shared cell layout is always hidden because reviews here are
            // read-only.
            delete.setVisibility(View.GONE);

            return view;
        }
    }

}
