/*
 * Shows one shop's detail page. onCreate reads the shop id, title and discount from the launching
 * intent. initData runs on every onResume, on pull-to-refresh and after a successful favourite
 * change; it posts the id to the shop-details endpoint, refills the shared foodList and
 * reviewList, and stores the shop record in bean. showBean then draws bean with the first two
 * dishes and the first two reviews, or hides the scroll content while bean is still null. A scroll
 * listener fades the title bar across the banner height, and onClick sends taps to the map, buy,
 * call, dish, red-packet, review, share and favourite actions.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ReviewBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.beans.ShopDData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.Util;
import com.eldero.youyu.views.ImageBanner;
import com.eldero.youyu.views.MyScrollView;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: initView registers this for every tappable view, and
 * onClick picks the action by view id. Some fields are set only after the first successful load
 * (bean, moblie, tel, food_id1, food_id2), so the click handlers must cope with them still being
 * null.
 */
public class ShopDActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Shop id from the "id" extra. initData sends no request while it is empty. It is sent as "id"
     * to the details call and as "shop_id" to the favourite call, and passed on to the buy, dish,
     * dish-list and review-list screens.
     */
    private String id;
    private String title;
    /**
     * Discount from the intent extra "zhe". showBean replaces it with bean.discount once details
     * load, and BuyActivity receives whichever value is current.
     */
    private String zhe;
    /**
     * Pixel size of each review photo cell. onCreate sets it from the display width, and
     * MGridAdapter uses it as the image height (and, plus one, as the width).
     */
    private int wwhh;
    @ViewInject(R.id.titlebar_left)LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_righti)ImageView titlebar_righti;
    @ViewInject(R.id.titlebar_ll)LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_lefti)ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_line)View titlebar_line;
    @ViewInject(R.id.main_statuTop)View main_statuTop;
    @ViewInject(R.id.shopd_scroll)MyScrollView shopd_scroll;
    @ViewInject(R.id.shopd_banner)ImageBanner shopd_banner;
    @ViewInject(R.id.shopd_bannerd)TextView shopd_bannerd;
    @ViewInject(R.id.shopd_name)TextView shopd_name;
    @ViewInject(R.id.shopd_stars)RatingBar shopd_stars;
    @ViewInject(R.id.shopd_people)TextView shopd_people;
    @ViewInject(R.id.shopd_store)TextView shopd_store;
    @ViewInject(R.id.shopd_address)TextView shopd_address;
    @ViewInject(R.id.shopd_call)ImageView shopd_call;
    @ViewInject(R.id.shopd_buy)TextView shopd_buy;
    @ViewInject(R.id.shopd_nearbyredt)TextView shopd_nearbyredt;
    @ViewInject(R.id.shopd_shopredt)TextView shopd_shopredt;
    @ViewInject(R.id.shopd_shopredi)TextView shopd_shopredi;
    @ViewInject(R.id.shopd_nearbyredi)TextView shopd_nearbyredi;
    @ViewInject(R.id.shopd_shopdred)FrameLayout shopd_shopdred;
    @ViewInject(R.id.shopd_nearbyred)FrameLayout shopd_nearbyred;
    @ViewInject(R.id.shopd_shopzhet)TextView shopd_shopzhet;
    @ViewInject(R.id.shopd_shopzhei)TextView shopd_shopzhei;
    @ViewInject(R.id.shopd_topmore)TextView shopd_topmore;
    @ViewInject(R.id.shopd_food1)LinearLayout shopd_food1;
    @ViewInject(R.id.shopd_food1m)TextView shopd_food1m;
    @ViewInject(R.id.shopd_food1i)ImageView shopd_food1i;
    @ViewInject(R.id.shopd_food1n)TextView shopd_food1n;
    @ViewInject(R.id.shopd_food1p)TextView shopd_food1p;
    @ViewInject(R.id.shopd_food2)LinearLayout shopd_food2;
    @ViewInject(R.id.shopd_food2m)TextView shopd_food2m;
    @ViewInject(R.id.shopd_food2i)ImageView shopd_food2i;
    @ViewInject(R.id.shopd_food2n)TextView shopd_food2n;
    @ViewInject(R.id.shopd_food2p)TextView shopd_food2p;
    @ViewInject(R.id.shopd_reviewmore)TextView shopd_reviewmore;
    @ViewInject(R.id.review_ll1)LinearLayout review_ll1;
    @ViewInject(R.id.review_ll2)LinearLayout review_ll2;
    @ViewInject(R.id.review_image1)ImageView review_image1;
    @ViewInject(R.id.review_image2)ImageView review_image2;
    @ViewInject(R.id.review_name1)TextView review_name1;
    @ViewInject(R.id.review_name2)TextView review_name2;
    @ViewInject(R.id.review_names1)TextView review_names1;
    @ViewInject(R.id.review_names2)TextView review_names2;
    @ViewInject(R.id.review_content1)TextView review_content1;
    @ViewInject(R.id.review_content2)TextView review_content2;
    @ViewInject(R.id.review_time1)TextView review_time1;
    @ViewInject(R.id.review_time2)TextView review_time2;
    @ViewInject(R.id.shopd_smart)SmartRefreshLayout shopd_smart;
    @ViewInject(R.id.review_photos1)GridView review_photos1;
    @ViewInject(R.id.review_photos2)GridView review_photos2;
    /**
     * Created on first use by shareQQ or shareQzone and reused after that. onActivityResult
     * forwards results to the Tencent SDK only once it exists.
     */
    private Tencent mTencent;
    private String shareUrl;
    private String shareTitle;
    private String shareDes;
    /**
     * Title-bar colours. color holds the current background: it starts as trans (alpha 0, white
     * RGB, so the banner shows through), and the scroll listener replaces it with a partly
     * transparent white or with opaque white.
     */
    private int white=Color.WHITE;
    private int trans=0x00ffffff;
    private int color=trans;
    private int hight=0;
    /**
     * Scroll offset at which the title bar becomes fully white. initView reads it from the
     * main_banner dimension, so it follows the banner's own height.
     */
    private int bannerHeight=0;
    /**
     * Favourite flag from the last details reply. "0" means not yet a favourite, so tapping the
     * heart sends type "1"; any other value, including null before the first load, sends type "2".
     */
    String is_favourite;
    /**
     * Each initData callback clears and refills both lists, and showBean and MyRecyclerAdapter
     * read them. showBean uses only the first two entries of each.
     */
    ArrayList<FoodBean> foodList=new ArrayList<>();
    ArrayList<ReviewBean> reviewList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopd);
        ViewUtils.inject(this);
        // The extras are read before initView runs, because initView writes title into shopd_name
        // and shareDes below includes it.
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        zhe = getIntent().getStringExtra("zhe");
        // 200 px come off the screen width before it is split over the three grid columns set in
        // showBean. For example, a width of 1080 gives (1080-200)/3 = 293 px per photo cell;
        // integer division drops any remainder.
        wwhh = getWindowManager().getDefaultDisplay().getWidth();
        wwhh=(wwhh-200)/3;
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        // The share link is built once from the stored invitation code, with an empty default. The
        // WeChat, QQ and Qzone paths all share the same shareUrl, shareTitle and shareDes.
        String invitation = SharedpUtil.getString(KeyBean.invitation, "");
        shareUrl= HttpUrl.shareEr(invitation);
        shareTitle= CsUtil.getString(R.string.app_name);
        shareDes="分享给你一个特别火的店铺-"+title;
        initView();
    }

    @Override
    protected void onResume() {
        // Data reloads on every resume rather than once in onCreate, so coming back from login,
        // buy or other screens shows the current favourite state and lists. The wxShare flag that
        // shareWeiXin sets to true is cleared again here.
        super.onResume();
        initData();
        SharedpUtil.putBoolean(KeyBean.wxShare,false);
    }

    /**
     * 初始化
     */
    private void initView() {
        // The selected state is the icon variant used while the bar is transparent over the
        // banner. The scroll listener clears it once the page scrolls past the banner and sets it
        // again above that point.
        titlebar_lefti.setSelected(true);
        titlebar_rightt.setSelected(true);
        titlebar_righti.setSelected(true);
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_rightt.setBackgroundResource(R.drawable.selector_fenxiang);
        titlebar_righti.setBackgroundResource(R.drawable.selector_shoucang);
        titlebar_left.setOnClickListener(this);
        titlebar_rightt.setOnClickListener(this);
        titlebar_righti.setOnClickListener(this);

        shopd_name.setText(title);
        shopd_address.setOnClickListener(this);
        shopd_buy.setOnClickListener(this);
        shopd_call.setOnClickListener(this);
        shopd_nearbyred.setOnClickListener(this);
        shopd_shopdred.setOnClickListener(this);
        shopd_reviewmore.setOnClickListener(this);
        shopd_topmore.setOnClickListener(this);
        shopd_food1.setOnClickListener(this);
        shopd_food2.setOnClickListener(this);

        // The refresh header does not push the content down. Refresh is enabled and load-more is
        // disabled, so in practice only pull-down calls initData, even though both listeners would
        // reload the whole page.
        shopd_smart.setEnableHeaderTranslationContent(false);
        shopd_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });
        shopd_smart.setEnableRefresh(true);
        shopd_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                initData();
            }
        });
        shopd_smart.setEnableLoadmore(false);

        // Applies the starting transparent colour before any scroll event, so the banner shows
        // behind the title bar on first display.
        titlebar_ll.setBackgroundColor(color);
        titlebar_line.setBackgroundColor(color);
        bannerHeight=(int)CsUtil.getDimension(R.dimen.main_banner);
        shopd_scroll.addOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int top, int topOld) {
                // At or past the banner height the bar is opaque white: it shows the title text,
                // uses the unselected icons and switches the status bar to dark content.
                if(top>=bannerHeight) {
                    color=white;
                    titlebar_text.setText("店铺详情");
                    titlebar_lefti.setSelected(false);
                    titlebar_rightt.setSelected(false);
                    titlebar_righti.setSelected(false);
                    setStatuDark(ShopDActivity.this,true);
                }else{
                    // Below the banner height the title bar fades in with alpha growing linearly
                    // with scroll. The float literal keeps the division from truncating to 0. For
                    // example, with bannerHeight 400 and top 100, alpha = 255 * 100 / 400 = 63.
                    int alpha=(int)(255.0F*top/bannerHeight);
                    color=Color.argb(alpha,255,255,255);
                    titlebar_text.setText("");
                    titlebar_lefti.setSelected(true);
                    titlebar_rightt.setSelected(true);
                    titlebar_righti.setSelected(true);
                    setStatuDark(ShopDActivity.this,false);
                }
                // Both branches end by applying color, so the title bar and its divider line
                // always change together.
                titlebar_ll.setBackgroundColor(color);
                titlebar_line.setBackgroundColor(color);
            }
        });
    }

    private void initData() {
        // With no id there is nothing to fetch. Any running refresh or load-more animation is
        // still ended before returning, so the spinner does not stay on screen.
        if(TextUtils.isEmpty(id)){
            if(shopd_smart.isRefreshing()){
                shopd_smart.finishRefresh();
            }
            if(shopd_smart.isLoading()){
                shopd_smart.finishLoadmore();
            }
            return;
        }
        Map<String,String> map=new HashMap<>();
        map.put("id",id);
        OkUtil.postAsyn("https://www.shopapp.example/api/shop/details", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On network failure both lists are emptied but bean keeps the last loaded shop.
                // showBean therefore redraws the old header with no dishes or reviews. On a first
                // load bean is still null and the content stays hidden.
                if(shopd_smart.isRefreshing()){
                    shopd_smart.finishRefresh();
                }
                if(shopd_smart.isLoading()){
                    shopd_smart.finishLoadmore();
                }
                foodList.clear();
                reviewList.clear();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                showBean();
            }
            @Override
            public void onResponse(String response) {
                // Both lists are cleared before parsing, so a reply whose code is not 1, or one
                // that fails to parse, leaves them empty instead of keeping old entries.
                foodList.clear();
                reviewList.clear();
                CsUtil.e(response);
                ShopDData data=null;
                try {
                    JSONObject json=new JSONObject(response);
                    String msg = json.optString("msg");
                    // code 1 means success, and only then is the whole reply mapped to ShopDData.
                    // Any other code only shows the server's msg, if it has one, and bean is left
                    // unchanged.
                    if(json.optInt("code")==1){
                        data = JsonUtil.parseJsonToBean(response, ShopDData.class);
                        if(data!=null&&data.data!=null){
                            if(data.data.list!=null){
                                foodList.addAll(data.data.list);
                            }
                            if(data.data.evaluate!=null){
                                reviewList.addAll(data.data.evaluate);
                            }
                            // The heart icon is shown only to logged-in users (KeyBean.ls). "0"
                            // restores the selector icon and any other value shows the shoucangr
                            // image. When the reply has no flag, is_favourite and the icon keep
                            // their previous state.
                            if(data.data.is_favourite!=null&&!TextUtils.isEmpty(data.data.is_favourite)){
                                is_favourite = data.data.is_favourite;
                                boolean login=SharedpUtil.getBoolean(KeyBean.ls,false);
                                if(login){
                                    if("0".equals(data.data.is_favourite)){
                                        titlebar_righti.setBackgroundResource(R.drawable.selector_shoucang);
                                    }else{
                                        titlebar_righti.setBackgroundResource(R.mipmap.shoucangr);
                                    }
                                    titlebar_righti.setVisibility(View.VISIBLE);
                                }else{
                                    titlebar_righti.setVisibility(View.GONE);
                                }
                            }
                            // bean is replaced only after a successful parse. A failed reply keeps
                            // the previous shop, so the page does not go blank.
                            bean = data.data.details;
                        }else{
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    }else if(!TextUtils.isEmpty(msg)){
                        ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Refresh and load-more animations are ended on every path through onResponse
                // before showBean runs.
                if(shopd_smart.isRefreshing()){
                    shopd_smart.finishRefresh();
                }
                if(shopd_smart.isLoading()){
                    shopd_smart.finishLoadmore();
                }
                showBean();
            }
        });
    }

    /**
     * showBean sets these from the loaded shop and its first two dishes, and onClick reads them,
     * so they stay null until the first successful load.
     */
    private ShopBean bean;
    private String moblie;
    private String tel;
    private String food_id1;
    private String food_id2;

    /**
     * Fills the header, badges, dish cards and review rows from bean, foodList and reviewList.
     * When bean is null the whole scroll view is made INVISIBLE, so the empty layout never shows.
     */
    private void showBean() {
        if(bean!=null){
            // The server's discount overrides the intent value, so the buy screen gets the current
            // one.
            zhe=bean.discount+"";

            shopd_banner.setPoinstPosition(0);
            shopd_banner.setPointsIsVisible(false);
            // The counter starts at 1/N, and with no pictures it shows 1/0. The page listener then
            // shows index+1 over the total, so page index 2 of 5 reads 3/5.
            shopd_bannerd.setText("1/"+(bean.shop_pic==null?0:bean.shop_pic.size()));
            shopd_banner.setOnPageChangeListener(new ImageBanner.OnPageChangeListener() {
                @Override
                public void onPageChange(int index) {
                    shopd_bannerd.setText((index+1)+"/"+bean.shop_pic.size());
                }
            });

            // Blank picture names are skipped and each remaining name becomes a full URL through
            // HttpUrl.photo before the list goes to the banner.
            if(bean.shop_pic!=null&&bean.shop_pic.size()>0){
                ArrayList<String> list=new ArrayList<>();
                for (int i = 0; i < bean.shop_pic.size(); i++) {
                    if(!TextUtils.isEmpty(bean.shop_pic.get(i))){
                        list.add(HttpUrl.photo(bean.shop_pic.get(i)));
                    }
                }
                shopd_banner.setImagesUrl(list);
            }
            shopd_name.setText(bean.name);
            shopd_stars.setIsIndicator(true);
            shopd_stars.setRating(bean.score);
            shopd_store.setText(bean.score+"分");
            shopd_people.setText("销量"+bean.order_num+"");
            shopd_address.setText(bean.address);
            moblie=bean.mobile;
            tel=bean.tel;
            // The badge flags are strings. Only "1" shows a badge; any other value or null hides
            // both its icon and its text.
            if("1".equals(bean.area_red)){
                shopd_nearbyredi.setVisibility(View.VISIBLE);
                shopd_nearbyredt.setVisibility(View.VISIBLE);
            }else{
                shopd_nearbyredi.setVisibility(View.GONE);
                shopd_nearbyredt.setVisibility(View.GONE);
            }
            if("1".equals(bean.shop_red)){
                shopd_shopredi.setVisibility(View.VISIBLE);
                shopd_shopredt.setVisibility(View.VISIBLE);
            }else{
                shopd_shopredi.setVisibility(View.GONE);
                shopd_shopredt.setVisibility(View.GONE);
            }
            if("1".equals(bean.is_discount)){
                shopd_shopzhei.setVisibility(View.VISIBLE);
                shopd_shopzhet.setVisibility(View.VISIBLE);
            }else{
                shopd_shopzhei.setVisibility(View.GONE);
                shopd_shopzhet.setVisibility(View.GONE);
            }

            // No dishes hides both cards. With one dish the second card is INVISIBLE rather than
            // GONE, so it keeps its space and the first card keeps its position.
            if(foodList.size()<1){
                shopd_food1.setVisibility(View.GONE);
                shopd_food2.setVisibility(View.GONE);
            }else{
                if(foodList.size()<2){
                    shopd_food1.setVisibility(View.VISIBLE);
                    shopd_food2.setVisibility(View.INVISIBLE);
                }else{
                    shopd_food1.setVisibility(View.VISIBLE);
                    shopd_food2.setVisibility(View.VISIBLE);
                }
            }
            if(this!=null)
                for (int i = 0; i <foodList.size() ; i++) {
                    FoodBean foodBean = foodList.get(i);
                    CsUtil.e(foodBean.name+" i:"+i);
                    if(i==0){
                        Glide.with(this).load(HttpUrl.photo(foodBean.img)).into(shopd_food1i);
                        shopd_food1n.setText(foodBean.name);
                        shopd_food1p.setText(foodBean.number+"人推荐");
                        food_id1=foodBean.id;
                    }else if(i==1){
                        Glide.with(this).load(HttpUrl.photo(foodBean.img)).into(shopd_food2i);
                        shopd_food2n.setText(foodBean.name);
                        shopd_food2p.setText(foodBean.number+"人推荐");
                        food_id2=foodBean.id;
                    }else{
                        break;
                    }
                }
            // Unlike the dish cards, the second review row is GONE when there is only one review,
            // so its space collapses.
            if(reviewList.size()<1){
                review_ll1.setVisibility(View.GONE);
                review_ll2.setVisibility(View.GONE);
            }else{
                if(reviewList.size()<2){
                    review_ll1.setVisibility(View.VISIBLE);
                    review_ll2.setVisibility(View.GONE);
                }else{
                    review_ll1.setVisibility(View.VISIBLE);
                    review_ll2.setVisibility(View.VISIBLE);
                }
            }
            for (int i = 0; i < reviewList.size(); i++) {
                ReviewBean reviewBean = reviewList.get(i);
                if(i==0){
                    GlUtils.loadAvatarGlide(HttpUrl.photo(reviewBean.avatar),R.mipmap.defult_icon,review_image1);
                    review_name1.setText(reviewBean.nickname);
                    review_content1.setText(reviewBean.content);
                    review_time1.setText(reviewBean.create_time);
                    if(reviewBean.goods!=null){
                        // Joins the names of the review's dishes with single spaces; for example
                        // [A, B, C] gives "A B C". An empty result hides the line with INVISIBLE.
                        // When goods is null, the line keeps whatever visibility and text it had
                        // before.
                        String names="";
                        for (int j = 0; j <reviewBean.goods.size() ; j++) {
                            FoodBean foodBean = reviewBean.goods.get(j);
                            if(j==0){
                                names=foodBean.name;
                            }else{
                                names=names+" "+foodBean.name;
                            }
                        }
                        if(TextUtils.isEmpty(names)){
                            review_names1.setVisibility(View.INVISIBLE);
                        }else{
                            review_names1.setVisibility(View.VISIBLE);
                            review_names1.setText(names);
                        }
                    }
                    // Blank image paths are dropped before the three-column grid is built. Paths
                    // stay relative here; MGridAdapter turns each one into a URL.
                    ArrayList<String> list=new ArrayList<>();
                    for (int j = 0; j < reviewBean.images.size(); j++) {
                        if(!TextUtils.isEmpty(reviewBean.images.get(j))){
                            list.add(reviewBean.images.get(j));
                        }
                    }
                    MGridAdapter adapter = new MGridAdapter(list);
                    review_photos1.setNumColumns(3);
                    review_photos1.setAdapter(adapter);
                }else if(i==1){
                    GlUtils.loadAvatarGlide(HttpUrl.photo(reviewBean.avatar),R.mipmap.defult_icon,review_image2);
                    review_name2.setText(reviewBean.nickname);
                    review_content2.setText(reviewBean.content);
                    review_time2.setText(reviewBean.create_time);
                    if(reviewBean.goods!=null){
                        String names="";
                        for (int j = 0; j <reviewBean.goods.size() ; j++) {
                            FoodBean foodBean = reviewBean.goods.get(j);
                            if(j==0){
                                names=foodBean.name;
                            }else{
                                names=names+" "+foodBean.name;
                            }
                        }
                        if(TextUtils.isEmpty(names)){
                            review_names2.setVisibility(View.INVISIBLE);
                        }else{
                            review_names2.setVisibility(View.VISIBLE);
                            review_names2.setText(names);
                        }
                    }
                    ArrayList<String> list=new ArrayList<>();
                    for (int j = 0; j < reviewBean.images.size(); j++) {
                        if(!TextUtils.isEmpty(reviewBean.images.get(j))){
                            list.add(reviewBean.images.get(j));
                        }
                    }
                    MGridAdapter adapter = new MGridAdapter(list);
                    review_photos2.setNumColumns(3);
                    review_photos2.setAdapter(adapter);
                }else{
                    break;
                }
            }

            // After each successful render the content is shown again and scrolled back to the
            // top.
            shopd_scroll.setVisibility(View.VISIBLE);
            shopd_scroll.scrollTo(0,0);
        }else{
            shopd_scroll.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts the favourite change for this shop behind a loading dialog, which both callbacks
     * close. type is "1" or "2", chosen in onClick from is_favourite. Any server msg is shown, and
     * on code 1 initData reloads, so is_favourite and the heart icon reflect the new state.
     */
    private void add(String type) {
        showLoading();
        Map<String,String> map=new HashMap<>();
        map.put("type",type);
        map.put("shop_id",id);
        OkUtil.postAsyn("https://www.shopapp.example/api/shop/favourite", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }
            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e(response);
                try {
                    JSONObject json=new JSONObject(response);
                    String info = json.optString("msg");
                    if(!TextUtils.isEmpty(info)){
                        ToastUtil.showToastN(info);
                    }
                    if(json.optInt("code")==1){
                        initData();
                    }
                } catch (Exception e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Shows a popup below the title text with two entries. Each entry closes the popup first, then
     * calls shareWeiXin with false for a chat and true for the timeline (Moments).
     */
    private void share() {
        View view = View.inflate(this, R.layout.view_share, null);
        RelativeLayout weixin = (RelativeLayout) view.findViewById(R.id.share_weixin);
        RelativeLayout quan = (RelativeLayout) view.findViewById(R.id.share_quan);
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                shareWeiXin(false);
            }
        });
        quan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                shareWeiXin(true);
            }
        });
        PopupUtil.showViewEvery(view,titlebar_text, Gravity.BOTTOM,true);
    }

    /**
     * Needs an installed WeChat that supports the API, and a stored user id; without the id only
     * the KeyBean.nt message is shown. The wxShare flag is set to true before the id check, and
     * onResume clears it.
     */
    private void shareWeiXin(boolean isQuan){
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        if(api.isWXAppInstalled()&&api.isWXAppSupportAPI()){
            SharedpUtil.putBoolean(KeyBean.wxShare,true);
            String id = SharedpUtil.getString(KeyBean.id, "");
            if(TextUtils.isEmpty(id)){
                ToastUtil.showToastN(KeyBean.nt);
            }else{
                api.registerApp("YOUR_WX_APP_ID");
                WXWebpageObject webpage=new WXWebpageObject();
                webpage.webpageUrl=shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title=shareTitle;
                msg.description=shareDes;
                // The launcher icon is scaled to 150x150 for the message thumbnail. The full-size
                // bitmap is recycled straight after scaling, since only the scaled copy is sent.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                bitmap.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // The scene decides where the link goes: WXSceneTimeline posts to Moments, and
                // WXSceneSession opens a chat picker.
                if(isQuan){
                    req.scene= SendMessageToWX.Req.WXSceneTimeline;
                }else{
                    req.scene= SendMessageToWX.Req.WXSceneSession;
                }
                api.sendReq(req);
            }
        }else{
            ToastUtil.showToastN("未安装微信客户端");
        }
    }
    /**
     * Builds a request id from the type and the current time in milliseconds, for example
     * "webpage" followed by the millisecond count. A null type gives the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * One listener handles QQ shares, Qzone shares and the results that onActivityResult forwards.
     * It only shows a message for each outcome.
     */
    private MyUIListener listner=new MyUIListener();
    public void shareQQ(){
        // Reuses one Tencent instance per activity, created from the application context.
        if(mTencent==null){
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        if (mTencent.isQQInstalled(getApplicationContext())) {
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT);// 分享的类型, 图文分享(普通分享)
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);// 分享的标题
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  shareDes);// 分享的摘要
            // 内容地址
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // The QQ share takes a local image path, not a bitmap. So the launcher icon is saved
            // once to icon.jpg in private storage and written again only when that file is missing
            // or empty.
            File file = new File(FileUtils.getPrivateFile(), "icon.jpg");
            if(!file.exists()||file.length()<=0){
                FileUtils.saveBitmap(file.getAbsolutePath(),bitmap,false);
            }
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, shareTitle);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.getAbsolutePath());
            mTencent.shareToQQ(this, params, listner);
        }else{
            ToastUtil.showToastN("未安装QQ客户端");
        }
    }
    public void shareQzone(){
        if(mTencent==null){
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        if (mTencent.isQQInstalled(getApplicationContext())) {
            Bundle params = new Bundle();
            // Same cached icon file as shareQQ, but Qzone takes its images as a list of paths, so
            // the single path is wrapped in an ArrayList.
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);// 分享的类型, 图文分享
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);// 分享的标题
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareDes);// 分享的摘要
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUrl);// 内容地址

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            File file = new File(FileUtils.getPrivateFile(), "icon.jpg");
            if(!file.exists()||file.length()<=0){
                FileUtils.saveBitmap(file.getAbsolutePath(),bitmap,false);
            }
            CsUtil.e(file.getAbsolutePath());
            ArrayList<String> temp=new ArrayList<>();
            temp.add(file.getAbsolutePath());
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, temp);
            mTencent.shareToQzone(this, params, listner);
        }else{
            ToastUtil.showToastN("未安装QQ客户端");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Tencent SDK delivers share results through the activity result. This is skipped when
        // no QQ or Qzone share has created mTencent.
        if(mTencent!=null){
            Tencent.onActivityResultData(requestCode,resultCode,data,listner);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap first hides the soft keyboard, then is handled by view id.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()){
            case R.id.shopd_address:
                // The map screen opens only after details have loaded. The address it receives is
                // address and address_detail joined with no separator.
                if(bean!=null){
                    startActivity(new Intent(this,ShopMapActivity.class)
                            .putExtra("name",title)
                            .putExtra("address",bean.address+bean.address_detail)
                            .putExtra("distance",bean.distance)
                            .putExtra("lat",bean.lat)
                            .putExtra("lng",bean.lng));
                }
                break;
            case R.id.shopd_buy:
                // Buying needs a login (KeyBean.ls); otherwise LoginActivity opens instead. On
                // return, onResume reloads the page.
                boolean login=SharedpUtil.getBoolean(KeyBean.ls,false);
                if(login) {
                    startActivity(new Intent(this,BuyActivity.class).putExtra("title",title).putExtra("id",id).putExtra("zhe",zhe));
                }else{
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
            case R.id.shopd_call:
                // The mobile number takes priority over the landline. When neither is present, a
                // message says the number does not exist.
                if(!TextUtils.isEmpty(moblie)){
                    PopupUtil.showPhone(this,shopd_call,moblie);
                }else if(!TextUtils.isEmpty(tel)){
                    PopupUtil.showPhone(this,shopd_call,tel);
                }else {
                    ToastUtil.showToastN("电话号码不存在");
                }
                break;
            case R.id.shopd_food1:
                startActivity(new Intent(this,FoodDActivity.class).putExtra("shop_id",id).putExtra("food_id",food_id1));
                break;
            case R.id.shopd_food2:
                startActivity(new Intent(this,FoodDActivity.class).putExtra("shop_id",id).putExtra("food_id",food_id2));
                break;
            case R.id.shopd_nearbyred:
                startActivity(new Intent(this,NearbyRedActivity.class));
                break;
            case R.id.shopd_shopdred:
                // Uses the stored location, with "1" as the default for latitude and longitude
                // when none is saved, and opens RedListActivity with type "2".
                String lat1=SharedpUtil.getString(KeyBean.locationLat,"1");
                String lng1=SharedpUtil.getString(KeyBean.locationLng,"1");
                startActivity(new Intent(this,RedListActivity.class).putExtra("title","到店红包").putExtra("type","2").putExtra("lat",lat1).putExtra("lng",lng1));
                break;
            case R.id.shopd_reviewmore:
                startActivity(new Intent(this,ReviewListActivity.class).putExtra("shop_id",id));
                break;
            case R.id.shopd_topmore:
                startActivity(new Intent(this,FoodListActivity.class).putExtra("id",id));
                break;
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_rightt:
                share();
                break;
            case R.id.titlebar_righti:
                // Toggles the favourite. "0" (not a favourite) sends type "1"; any other state,
                // including no load yet, sends type "2".
                if("0".equals(is_favourite)){
                    add("1");
                }else{
                    add("2");
                }
                break;
        }
    }

    /**
     * Shows a message for a successful share, for a failure with the SDK's error message, or for a
     * cancelled share.
     */
    private class MyUIListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            ToastUtil.showToastN("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showToastN("分享失败,"+uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            ToastUtil.showToastN("取消分享");
        }
    }

    /**
     * 评价列表
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView=LayoutInflater.from(ShopDActivity.this).inflate(R.layout.item_review_list,parent,false);
            return new MyRecycleHolder(viewType,convertView);
        }

        @Override
        public int getItemCount() {
            return reviewList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // Binds the same fields as the two review rows in showBean, but the dish names are set
            // without hiding an empty line, and bean.images goes to the grid unfiltered.
            ReviewBean bean = reviewList.get(position);
            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.avatar),R.mipmap.defult_icon,holder.image);
            holder.name.setText(bean.nickname);
            holder.des.setText(bean.content);
            holder.time.setText(bean.create_time);
            if(bean.goods!=null){
                String names="";
                for (int i = 0; i <bean.goods.size() ; i++) {
                    FoodBean foodBean = bean.goods.get(i);
                    if(i==0){
                        names=foodBean.name;
                    }else{
                        names=names+" "+foodBean.name;
                    }
                }
                holder.type.setText(names);
            }
            MGridAdapter adapter = new MGridAdapter(bean.images);
            holder.photos.setAdapter(adapter);
        }
    }
    /**
     * Looks up each child view of item_review_list once, when the holder is created, so binding
     * does not search the layout again.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        LinearLayout ll;
        ImageView image;
        TextView name;
        TextView des;
        TextView time;
        TextView type;
        GridView photos;
        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType,convertView);
        }
        public void getholder(int viewType, View convertView) {
            itemClick=(LinearLayout)convertView.findViewById(R.id.itemClick);
            ll=(LinearLayout)convertView.findViewById(R.id.review_ll);
            image=(ImageView)convertView.findViewById(R.id.review_image);
            name=(TextView)convertView.findViewById(R.id.review_name);
            des=(TextView)convertView.findViewById(R.id.review_content);
            time=(TextView)convertView.findViewById(R.id.review_time);
            type=(TextView)convertView.findViewById(R.id.review_names);
            photos=(GridView)convertView.findViewById(R.id.review_photos);
        }
    }

    /**
     * gridview适配器
     */
    public class MGridAdapter extends BaseAdapter{
        ArrayList<String> photos;
        public MGridAdapter(ArrayList<String> list){
            photos=list;
        }
        @Override
        public int getCount() {
            return photos.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call rather than reusing view. The image is sized
            // wwhh+1 wide by wwhh high.
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_marketd_photo,viewGroup,false);
            ImageView image = (ImageView) view.findViewById(R.id.item_marketd_image);
            ImageView video = (ImageView) view.findViewById(R.id.item_marketd_video);
            ImageView delete = (ImageView) view.findViewById(R.id.item_marketd_delete);
            image.setLayoutParams(new FrameLayout.LayoutParams(wwhh+1,wwhh));
            String path = photos.get(i);
            // Paths ending in .mp4 show the video marker over the thumbnail. The delete button in
            // the shared cell layout is always hidden here, because this grid only displays media.
            if(path.endsWith(".mp4")){
                video.setVisibility(View.VISIBLE);
            }else{
                video.setVisibility(View.GONE);
            }
            Glide.with(ShopDActivity.this).load(HttpUrl.photo(path)).into(image);
            delete.setVisibility(View.GONE);
            return view;
        }
    }
}
