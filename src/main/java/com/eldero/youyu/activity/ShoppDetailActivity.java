/*
 * Shows one shop's detail page. It reads the shop id, title, discount value and city from the
 * launching intent, posts the id to the shop details endpoint, and fills the banner, rating,
 * address, red-packet and discount badges, the first two dishes and the review fragment from the
 * reply. A pull-to-refresh, or a successful favourite toggle, re-runs the same details request,
 * and showBean redraws the header each time from the last parsed ShopBean. When the intent carries
 * a "from" extra, a details reply received while mIsShow is still false also pages through the
 * shop's red packets. If any packet can still be claimed, it opens a dialog for claiming one and
 * then shows the outcome in a second dialog. The share button opens a popup that sends a web-page
 * link to WeChat chat or timeline; QQ and Qzone share methods and their result listener also live
 * here.
 */
package com.eldero.youyu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eldero.youyu.R;
import com.eldero.youyu.activities.BuyActivity;
import com.eldero.youyu.activities.FoodDActivity;
import com.eldero.youyu.activities.FoodListActivity;
import com.eldero.youyu.activities.LoginActivity;
import com.eldero.youyu.activities.RedListActivity;
import com.eldero.youyu.activities.RedListNewActivity;
import com.eldero.youyu.activities.ReviewListActivity;
import com.eldero.youyu.activities.ShopMapActivity;
import com.eldero.youyu.activity.fragment.ShoppLeftFragment;
import com.eldero.youyu.activity.fragment.ShoppRightFragment;
import com.eldero.youyu.adapters.HongBaoAdapter;
import com.eldero.youyu.adapters.ViewPagerAdapter;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.beans.FoodBean;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.PriceData;
import com.eldero.youyu.beans.RedData;
import com.eldero.youyu.beans.ReviewBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.beans.ShopDData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.Util;
import com.eldero.youyu.views.ScaleTransitionPagerTitleView;
import com.eldero.youyu.views.gl.GlImageView;
import com.eldero.youyu.views.gl.GlUtils;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnRefreshListener;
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
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the pull-to-refresh layout can call onRefresh, which reloads the
 * details. The order of mFragments is relied on by casts in getShopDetail: ShoppLeftFragment at
 * index 0 and ShoppRightFragment at index 1.
 */
public class ShoppDetailActivity extends BaseActivity  implements OnRefreshListener{
    @BindView(R.id.shopd_address)
    TextView mShopdAddress;
    @BindView(R.id.shopd_call)
    ImageView mShopdCall;
    @BindView(R.id.shopd_buy)
    TextView mShopdBuy;
    @BindView(R.id.shopd_name)
    TextView mShopdName;
    @BindView(R.id.shopd_stars)
    RatingBar mShopdStars;
    @BindView(R.id.shopd_store)
    TextView mShopdStore;
    @BindView(R.id.shopd_people)
    TextView mShopdPeople;
    @BindView(R.id.shopd_food1n)
    TextView mShopdFood1n;
    @BindView(R.id.shopd_food1p)
    TextView mShopdFood1p;
    @BindView(R.id.shopd_food1)
    LinearLayout mShopdFood1;
    @BindView(R.id.shopd_food2i)
    ImageView mShopdFood2i;
    @BindView(R.id.shopd_food2n)
    TextView mShopdFood2n;
    @BindView(R.id.shopd_food2m)
    TextView mShopdFood2m;
    @BindView(R.id.shopd_food2p)
    TextView mShopdFood2p;
    @BindView(R.id.shopd_food2)
    LinearLayout mShopdFood2;
    @BindView(R.id.shopd_food1i)
    ImageView mShopdFood1i;
    @BindView(R.id.shopd_food1m)
    TextView mShopdFood1m;
    @BindView(R.id.shopd_topmore)
    TextView mShopdTopmore;
    @BindView(R.id.shopd_nearbyredi)
    TextView mShopdNearbyredi;
    @BindView(R.id.shopd_nearbyredt)
    TextView mShopdNearbyredt;
    @BindView(R.id.shopd_nearbyred)
    FrameLayout mShopdNearbyred;
    @BindView(R.id.shopd_shopredi)
    TextView mShopdShopredi;
    @BindView(R.id.shopd_shopredt)
    TextView mShopdShopredt;
    @BindView(R.id.shopd_shopdred)
    FrameLayout mShopdShopdred;
    @BindView(R.id.shopd_shopzhei)
    TextView mShopdShopzhei;
    @BindView(R.id.shopd_shopzhet)
    TextView mShopdShopzhet;
    @BindView(R.id.magic_indicator)
    MagicIndicator mMagicIndicator;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.main_statuTop)
    View main_statuTop;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @BindView(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @BindView(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @BindView(R.id.titlebar_text)
    TextView titlebar_text;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBar;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @BindView(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    /**
     * Shop id taken from the intent's "id" extra. It is sent with every details, favourite and
     * red-packet request, and getShopDetail sends nothing while it is empty.
     */
    public String mShopid;
    /**
     * Last successfully parsed shop details. A failed request does not clear it, so showBean then
     * redraws the previous data.
     */
    private ShopBean bean;
    /**
     * Logo path from the last details reply, shown in the red-packet dialog through HttpUrl.photo.
     */
    private String mShopLogo="";
    /**
     * Numbers copied from the shop details; the call button tries moblie first, then tel.
     */
    private String moblie;
    private String tel;
    /**
     * Dish list, cleared and refilled on every details reply; only its first two entries reach the
     * header rows.
     */
    private ArrayList<FoodBean> foodList;
    private ArrayList<ReviewBean> reviewList;
    /**
     * Shop name passed by the caller. It is shown before details arrive and reused in the share
     * text, the map screen, the buy screen and the red-packet dialog.
     */
    private String title;
    /**
     * Starts as the intent's "zhe" extra and is replaced by the loaded bean's discount as text;
     * BuyActivity receives whichever value is current.
     */
    private String zhe;
    /**
     * Ids of the two dishes currently drawn, sent to FoodDActivity when their rows are tapped.
     */
    private String food_id1;
    private String food_id2;
    /**
     * Favourite state from the server. "0" shows the outline icon and makes the next tap send type
     * "1"; any other value, or null before a reply, makes the tap send type "2".
     */
    private String is_favourite;
    /**
     * Set once the red-packet dialog has been built, so later detail replies stop fetching red
     * packets.
     */
    private Boolean mIsShow=false;
    private final static String WX_APP_ID = "YOUR_WECHAT_APP_ID";//微信
    /**
     * Link, title and text used by every share method; all three are set once in initData.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDes;
    /**
     * Created lazily by the QQ share methods; onActivityResult forwards results only once it
     * exists.
     */
    private Tencent mTencent;
    private MyUIListener listner = new MyUIListener();

    private List<String> mTitleList;
    private List<Fragment> mFragments;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Red packets collected across pages by getHongBaoApi and handed to the dialog's adapter.
     */
    private ArrayList<RedData.RedBean> mHongBaoList=new ArrayList<>();
    /**
     * Next page to request from the red-packet endpoint, starting at 1; a reply for page 1 clears
     * mHongBaoList before adding.
     */
    private int mIndex=1;
    private String city;
    /**
     * Display width minus 200 px, split into thirds with integer division: a 1080 px wide display
     * gives (1080 - 200) / 3 = 293.
     */
    private int itemWidth;
    @Override
    protected int getLayoutId() {

            return R.layout.activity_shopp_detail;

    }


    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        // Only pull-down refresh is enabled; each pull reaches onRefresh, and the request
        // callbacks end the refresh animation.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(this);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The icons start selected, matching what the offset listener sets when the header is
        // fully expanded.
        titlebar_lefti.setSelected(true);
        titlebar_rightt.setSelected(true);
        titlebar_righti.setSelected(true);
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRangle=appBarLayout.getTotalScrollRange();
                // An offset of exactly 0 means the app bar is fully expanded: transparent toolbar,
                // empty title and selected icons. Any scroll at all, even one pixel, switches to
                // the white toolbar with the "店铺详情" title, unselected icons and the other
                // navigation icon.
                if (verticalOffset==0){
                    titlebar_text.setText("");
                    titlebar_lefti.setSelected(true);
                    titlebar_rightt.setSelected(true);
                    titlebar_righti.setSelected(true);
                    mToolbar.setNavigationIcon(R.mipmap.bai);
                    mToolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                }else {
                    //向上滑动时，verticalOffset是负数，变小
                    //通过将滑动的距离与总滑动的距离进行计算得到比例
                    float precent = Math.abs(Math.round((float) verticalOffset/ scrollRangle)*10)/10;
                    titlebar_text.setText("店铺详情");
                    titlebar_lefti.setSelected(false);
                    titlebar_rightt.setSelected(false);
                    titlebar_righti.setSelected(false);
                    mToolbar.setNavigationIcon(R.mipmap.hei);
                    mToolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }
            }
        });

    }


    @Override
    protected void initData() {
        // Both lists must exist before getShopDetail, whose callbacks clear and refill them.
        foodList=new ArrayList<>();
        reviewList=new ArrayList<>();
        mShopid = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        zhe = getIntent().getStringExtra("zhe");
        city = getIntent().getStringExtra("city");
        itemWidth= getWindowManager().getDefaultDisplay().getWidth();
        itemWidth=(itemWidth-200)/3;
        // The share link is built from the invitation value kept in shared preferences, and the
        // description appends the caller's title.
        String invitation = SharedpUtil.getString(KeyBean.invitation, "");
        shareUrl = HttpUrl.shareEr(invitation);
        shareTitle = CsUtil.getString(R.string.app_name);
        shareDes = "分享给你一个特别火的店铺-" + title;

        // initView must run before getShopDetail, because the reply handler casts the fragments
        // that initView creates.
        initView();
        getShopDetail();
        // Resets the wxShare flag, which shareWeiXin sets to true when a WeChat share gets past
        // the client checks.
        SharedpUtil.putBoolean(KeyBean.wxShare,false);
    }

    /**
     * Accessors for the shop id and the intent's city, for code that holds a reference to this
     * activity.
     */
    public String getId() {
        return mShopid;
    }

    public String getCity() {
        return city;
    }

    private void initView() {
        // Shows the caller's title at once; showBean replaces it with the loaded name.
        mShopdName.setText(title);
        titlebar_lefti.setSelected(true);
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_rightt.setBackgroundResource(R.drawable.selector_fenxiang);
        titlebar_righti.setBackgroundResource(R.drawable.selector_shoucang);
        mTitleList = new ArrayList<>();
        mFragments = new ArrayList<>();

        // Titles and fragments are added in pairs, so tab i shows page i; changing the order
        // breaks the casts in getShopDetail.
        mTitleList.add("评价");
        mTitleList.add("美咖圈");

        mFragments.add(ShoppLeftFragment.newInstance());
        mFragments.add(ShoppRightFragment.newInstance());
        // mTitleList is filled above, before the indicator adapter reads its size and titles.
        initMagicIndicator();
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragments, mTitleList);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    private void initMagicIndicator() {
        mMagicIndicator.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 instead of failing when the title list has not been created.
                return mTitleList == null ? 0 : mTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTitleList.get(index));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.main_red));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.colorBlack));
                // Tapping a title pages the ViewPager; index is final, so each listener keeps its
                // own tab.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setColors(getResources().getColor(R.color.main_red));
                linePagerIndicator.setLineHeight(2);
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator in step with swipes on the ViewPager as well as with taps on titles.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getShopDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife fills the @BindView fields and wires the @OnClick handler from the layout
        // set for this activity.
        ButterKnife.bind(this);
    }


    private void getShopDetail() {
        // With no shop id, no request is sent and neither callback runs.
        if (!TextUtils.isEmpty(mShopid)) {
            Map<String, String> map = new HashMap<>();
            map.put("id", mShopid);

            OkUtil.postAsyn("https://www.app.example/api/shop/details", map, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // A failed request still ends the refresh, empties both lists and redraws.
                    // showBean keeps the previous bean, if any, but with an empty foodList it
                    // hides both dish rows.
                    RefreshUtils.dissMissRefresh(mRefreshLayout);
                    foodList.clear();
                    reviewList.clear();
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    showBean();
                }

                @Override
                public void onResponse(String response) {
                    // Only launches that carry a "from" extra look for red packets, and only until
                    // the dialog has been shown once. This runs before the reply is parsed, so it
                    // happens whatever the reply's code.
                    String mFrom = getIntent().getStringExtra("from");
                    if (!TextUtils.isEmpty(mFrom)) {
                        if (!mIsShow){
                            getHongBaoApi();
                        }
                    }
                    RefreshUtils.dissMissRefresh(mRefreshLayout);
                    // Clearing before parsing means a reply without lists leaves them empty rather
                    // than showing stale items.
                    foodList.clear();
                    reviewList.clear();
                    CsUtil.e(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String msg = json.optString("msg");
                        // A code of 1 marks success; any other code only toasts the server's msg,
                        // if present, and bean stays as it was.
                        if (json.optInt("code") == 1) {
                            ShopDData data = JsonUtil.parseJsonToBean(response, ShopDData.class);
                            // The right-hand fragment is reset on every reply with code 1, even
                            // when the parsed data then turns out to be missing.
                            ShoppRightFragment shoppRightFragment = (ShoppRightFragment) mFragments.get(1);
                            shoppRightFragment.initRefData();
                            if (data != null&&data.data!=null) {
                                // The logo is kept for the red-packet dialog, which may open
                                // later.
                                mShopLogo=data.data.details.logo;
                                if (data.data.list!=null){
                                    foodList.addAll(data.data.list);
                                }
                                if (data.data.evaluate!=null){
                                    reviewList.addAll(data.data.evaluate);
                                    // The review fragment receives the reviews and the shop id
                                    // only when the reply carries evaluate.
                                    ShoppLeftFragment shoppLeftFragment = (ShoppLeftFragment) mFragments.get(0);
                                    shoppLeftFragment.getData(reviewList,mShopid);

                                }
                                if (data.data.evaluate!=null){
                                    reviewList.addAll(data.data.evaluate);
                                }

                                // The favourite icon changes only when is_favourite is present. It
                                // is hidden while the KeyBean.ls flag is false; otherwise it shows
                                // the filled icon for any value but "0".
                                if (data.data.is_favourite != null&&!TextUtils.isEmpty(data.data.is_favourite)) {
                                    is_favourite = data.data.is_favourite;
                                    boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
                                    if (login) {
                                        if ("0".equals(data.data.is_favourite)) {
                                            titlebar_righti.setBackgroundResource(R.drawable.selector_shoucang);
                                        } else {
                                            titlebar_righti.setBackgroundResource(R.mipmap.shoucangr);
                                        }
                                        titlebar_righti.setVisibility(View.VISIBLE);
                                    } else {
                                        titlebar_righti.setVisibility(View.GONE);
                                    }
                                }
                                // bean is replaced only by a usable reply; showBean below then
                                // draws it.
                                bean = data.data.details;
                            } else {
                                ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            }
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON still falls through to showBean, which redraws whatever
                        // bean was last stored.
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }
                    showBean();
                }
            });
        }
    }

    /**
     * Rebuilds the banner from full image URLs each time showBean finds shop pictures;
     * GlideImageLoader loads each entry, and auto-play switches images every 3500 ms.
     */
    private void initBanner(List<String> mBannerList) {
        //设置banner样式
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        mBanner.setImages(mBannerList);
        //设置banner动画效果
        mBanner.setBannerAnimation(Transformer.Default);
        //设置自动轮播，默认为true
        mBanner.isAutoPlay(true);
        //设置轮播时间
        mBanner.setDelayTime(3500);
        //设置指示器位置（当banner模式中有指示器时）
        mBanner.setIndicatorGravity(BannerConfig.CENTER)
                .start();
    }

    /**
     * Banner image loader. The banner passes back each entry given to setImages, which showBean
     * fills with String URLs, hence the cast; FIT_XY stretches the picture to the view's bounds.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load((String) path).into(imageView);
        }

    }

    /**
     * Bound by ButterKnife like the fields at the top; where it sits in the class body has no
     * effect on binding.
     */
    @BindView(R.id.banner)
    Banner mBanner;

    @Override
    public void onStart() {
        // Banner auto-play follows the activity's visibility: started in onStart and stopped in
        // onStop.
        super.onStart();
        //开始轮播
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        mBanner.stopAutoPlay();
    }

    private void showBean() {
        // Without a loaded bean, nothing is redrawn, so before the first usable reply the screen
        // shows only the intent's title.
        if (bean != null) {
            // Replaces the intent's value with the server discount as text; for example, a
            // discount of 8.5 becomes "8.5".
            zhe= bean.discount+"";
            // Empty picture entries are skipped and the rest turned into full URLs; the banner is
            // left untouched when shop_pic is null or empty.
            if (bean.shop_pic != null && bean.shop_pic.size() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < bean.shop_pic.size(); i++) {
                    if(!TextUtils.isEmpty(bean.shop_pic.get(i))){
                        list.add(HttpUrl.photo(bean.shop_pic.get(i)));
                    }
                }
                initBanner(list);
            }
            mShopdName.setText(bean.name);
            // Indicator mode makes the rating bar display-only, so the user cannot change the
            // shown score.
            mShopdStars.setIsIndicator(true);
            mShopdStars.setRating(bean.score);
            mShopdStore.setText(bean.score + "分");

            mShopdPeople.setText("销量" + bean.order_num);
            mShopdAddress.setText(bean.address);
            moblie = bean.mobile;
            tel = bean.tel;

            // Each badge pair is shown only for the exact string "1"; any other value, including
            // null, hides it.
            if ("1".equals(bean.area_red)) {
                mShopdNearbyredi.setVisibility(View.VISIBLE);
                mShopdNearbyredt.setVisibility(View.VISIBLE);
            } else {
                mShopdNearbyredi.setVisibility(View.GONE);
                mShopdNearbyredt.setVisibility(View.GONE);
            }
            if ("1".equals(bean.shop_red)) {
                mShopdShopredi.setVisibility(View.VISIBLE);
                mShopdShopredt.setVisibility(View.VISIBLE);
            } else {
                mShopdShopredi.setVisibility(View.GONE);
                mShopdShopredt.setVisibility(View.GONE);
            }
            if ("1".equals(bean.is_discount)) {
                mShopdShopzhei.setVisibility(View.VISIBLE);
                mShopdShopzhet.setVisibility(View.VISIBLE);
            } else {
                mShopdShopzhei.setVisibility(View.GONE);
                mShopdShopzhet.setVisibility(View.GONE);
            }
            // Dish rows by list size: 0 hides both; 1 shows the first and makes the second
            // INVISIBLE, so it still takes up its space; 2 or more shows both.
            if (foodList.size()<1){
                mShopdFood1.setVisibility(View.GONE);
                mShopdFood2.setVisibility(View.GONE);
            }else if (foodList.size()<2){
                mShopdFood1.setVisibility(View.VISIBLE);
                mShopdFood2.setVisibility(View.INVISIBLE);
            }else {
                mShopdFood1.setVisibility(View.VISIBLE);
                mShopdFood2.setVisibility(View.VISIBLE);
            }
            // Only indexes 0 and 1 have rows. At index 2 the default branch returns, which simply
            // ends showBean because nothing follows the loop.
            for (int i = 0; i < foodList.size(); i++) {
                FoodBean foodBean = foodList.get(i);
                CsUtil.e(foodBean.name+" i:"+i);
                switch (i){
                    case 0:
                        // If the image fails to load, default_image is shown instead.
                        RequestOptions options = new RequestOptions()
                                .error(R.drawable.default_image);

                        Glide.with(mContext)
                                .load(HttpUrl.photo(foodBean.img))
                                .apply(options)
                                .into(mShopdFood1i);
                        mShopdFood1n.setText(foodBean.name);
                        mShopdFood1p.setText(foodBean.number + "人推荐");
                        // The id is kept for a later tap on this row.
                        food_id1 = foodBean.id;

                        break;
                    case 1:

                        RequestOptions options1 = new RequestOptions()
                                .error(R.drawable.default_image);

                        Glide.with(mContext)
                                .load( HttpUrl.photo(foodBean.img))
                                .apply(options1)
                                .into(mShopdFood2i);
                        mShopdFood2n.setText(foodBean.name);
                        mShopdFood2p.setText(foodBean.number + "人推荐");
                        food_id2=foodBean.id;
                        break;
                    default:
                        return;
                }
            }
        }
    }

    @OnClick({R.id.titlebar_rightt,R.id.shopd_nearbyred,R.id.shopd_call,R.id.titlebar_left,R.id.shopd_topmore,
            R.id.shopd_food1,R.id.shopd_food2,R.id.shopd_address,R.id.titlebar_righti,R.id.shopd_buy,R.id.shopd_shopdred})
    public void onViewClicked(View view) {
        // Hides the soft keyboard before acting on any tap.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.shopd_topmore:
                startActivity(new Intent(mContext, FoodListActivity.class).putExtra("id", mShopid));
                break;
            case R.id.titlebar_rightt:
                share();
                break;
            case R.id.shopd_nearbyred:
                startActivity(new Intent(mContext, RedListNewActivity.class));
                break;
            case R.id.shopd_shopdred:
                // Stored location, defaulting to "1" for each coordinate when none is saved, is
                // passed with type "2" to the red-packet list.
                String lat1 = SharedpUtil.getString(KeyBean.locationLat, "1");
                String lng1 = SharedpUtil.getString(KeyBean.locationLng, "1");
                startActivity(new Intent(mContext, RedListActivity.class)
                        .putExtra("title", "到店红包").putExtra("type","2").putExtra("lat",lat1).putExtra("lng",lng1));
                break;
            case R.id.shopd_call:
                // The mobile number wins over the landline; with neither, a toast is shown.
                if (!TextUtils.isEmpty(moblie)) {
                    PopupUtil.showPhone(this,mShopdCall,moblie);
                }else if (!TextUtils.isEmpty(tel)){
                    PopupUtil.showPhone(this,mShopdCall,tel);
                } else {
                    ToastUtil.showToastN("电话号码不存在");
                }
                break;
            case R.id.shopd_address:
                // The map screen needs the loaded bean, so before details arrive the tap does
                // nothing. The address sent is address followed directly by address_detail.
                if (bean!=null){
                    startActivity(new Intent(mContext, ShopMapActivity.class).putExtra("name", title)
                            .putExtra("address", bean.address+bean.address_detail)
                            .putExtra("distance", bean.distance).putExtra("lat", bean.lat)
                            .putExtra("lng", bean.lng));
                }
                break;
            case R.id.shopd_food1:
                startActivity(new Intent(mContext,FoodDActivity.class).putExtra("shop_id",mShopid).putExtra("food_id",food_id1));
                break;
            case R.id.shopd_food2:
                startActivity(new Intent(mContext,FoodDActivity.class).putExtra("shop_id",mShopid).putExtra("food_id",food_id2));
                break;
            case R.id.titlebar_righti:
                // With is_favourite "0", the request sends type "1"; with "1", any other value or
                // still null, it sends type "2". The icon changes only after the request succeeds
                // and the details are reloaded.
                if ("0".equals(is_favourite)) {
                    add("1");
                } else {
                    add("2");
                }
                break;
            case R.id.shopd_buy:
                // Buying requires the KeyBean.ls flag; when it is false, the login screen opens
                // instead.
                boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
                if (login){
                    startActivity(new Intent(mContext,BuyActivity.class).putExtra("title",title).putExtra("id",mShopid).putExtra("zhe",zhe));
                }else {
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                break;
            case R.id.shopd_reviewmore:
                startActivity(new Intent(mContext,ReviewListActivity.class).putExtra("shop_id",mShopid));
                break;
            default:
                break;
        }
    }

    /**
     * Posts the favourite change for this shop behind a loading dialog, which both callbacks
     * close. A code of 1 reloads the details, so is_favourite and the icon follow the server.
     */
    private void add(String s) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", s);
        map.put("shop_id", mShopid);
        OkUtil.postAsyn("https://www.app.example/api/shop/favourite", map, new OkUtil.ResultCallback<String>() {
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
                    JSONObject json = new JSONObject(response);
                    String info = json.optString("msg");
                    // The server message is toasted whatever the code.
                    if (!TextUtils.isEmpty(info)) {
                        ToastUtil.showToastN(info);
                    }
                    if (json.optInt("code") == 1) {
                        getShopDetail();
                    }
                } catch (Exception e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }
    /**
     * Shows a popup below the title with two choices. Each closes the popup before sharing: the
     * first passes false for a chat session, the second true for the timeline.
     */
    private void share() {
        View inflate = View.inflate(this, R.layout.view_share, null);
        RelativeLayout weixin = inflate.findViewById(R.id.share_weixin);
        RelativeLayout quan = inflate.findViewById(R.id.share_quan);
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
        PopupUtil.showViewEvery(inflate, titlebar_text, Gravity.BOTTOM, true);
    }


    //微信分享
    private void shareWeiXin(boolean isRiend) {
        // A new API object is created and registered on each share.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // Sharing goes ahead only when WeChat is installed and supports the API. The wxShare flag
        // is set as soon as these checks pass, before the id check below.
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            SharedpUtil.putBoolean(KeyBean.wxShare,true);
            {
                String id = SharedpUtil.getString(KeyBean.id, "");
                // Without a stored KeyBean.id, the KeyBean.nt text is toasted and nothing is sent.
                if (TextUtils.isEmpty(id)){
                    ToastUtil.showToastN(KeyBean.nt);

                }else {
                    api.registerApp(WX_APP_ID);

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareTitle;
                    msg.description = shareDes;
                    // The launcher icon is scaled to a 150 x 150 thumbnail; the full-size bitmap
                    // is recycled once the scaled copy exists.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    bitmap.recycle();
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id is "webpage" plus the current millisecond count, so two
                    // shares differ unless they fall in the same millisecond.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // true posts to the timeline and false to a chat session.
                    if (isRiend) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;

                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;

                    }
                    api.sendReq(req);

                }

            }

        } else {
            ToastUtil.showToastN("未安装微信客户端");
        }
    }

    /**
     * Appends System.currentTimeMillis() to type, or returns the digits alone when type is null.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    //QQ
    public void shareQQ() {
        // mTencent is created on first use and then kept, so onActivityResult can route results to
        // listner.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        if (mTencent.isQQInstalled(getApplicationContext())) {
            final Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDes);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            // The icon is written to icon.jpg in the private directory only when that file is
            // missing or empty; later shares reuse the saved file.
            File file = new File(FileUtils.getPrivateFile(), "icon.jpg");

            if (!file.exists() || file.length() <= 0) {
                FileUtils.saveBitmap(file.getAbsolutePath(), bitmap, false);
            }
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, shareTitle);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.getAbsolutePath());
            // The outcome arrives at listner, which toasts success, failure or cancellation.
            mTencent.shareToQQ(this, params, listner);
        } else {
            ToastUtil.showToastN("未安装QQ客户端");
        }
    }

    //QQ空间
    public void shareQzone() {
        // Same lazy creation as shareQQ; both methods share one Tencent instance and one listener.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        if (mTencent.isQQInstalled(getApplicationContext())) {
            final Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareDes);
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            File file = new File(FileUtils.getPrivateFile(), "icon.jpg");

            if (!file.exists() || file.length() <= 0) {
                FileUtils.saveBitmap(file.getAbsolutePath(), bitmap, false);
            }
            CsUtil.e(file.getAbsolutePath());
            ArrayList<String> temp = new ArrayList<>();
            temp.add(file.getAbsolutePath());
            // Qzone takes a list of image paths; here it holds the single saved icon.
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, temp);

            mTencent.shareToQzone(this, params, listner);
        } else {
            ToastUtil.showToastN("未安装QQ客户端");
        }
    }
    /**
     * Result listener shared by both QQ share methods and onActivityResult; it only shows toasts.
     */
    private class MyUIListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            ToastUtil.showToastN("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            // The error text from UiError is appended to the failure toast.
            ToastUtil.showToastN("分享失败," + uiError.errorMessage);

        }

        @Override
        public void onCancel() {
            ToastUtil.showToastN("取消分享");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Tencent SDK only after a QQ share has created mTencent.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listner);

        }

    }

    /**
     * 获取红包
     */
    private void getHongBaoApi() {
        // Location defaults to "1" for each coordinate when none is stored.
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        // Requests page mIndex of this shop's type "1" red packets.
        map.put("page", mIndex + "");
        map.put("type", "1");
        map.put("shop_id", mShopid);

        OkUtil.postAsyn("https://www.app.example/api/shop/red", map, new OkUtil.ResultCallback<String>() {
            // A failed request shows nothing and ends the paging without a dialog.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        RedData redData = JsonUtil.parseJsonToBean(response, RedData.class);
                        if (redData != null&&redData.data!=null) {
                            if (mIndex==1){
                                mHongBaoList.clear();
                            }
                            mHongBaoList.addAll(redData.data);
                            // A page of 10 or more items counts as full, so the next page is
                            // requested recursively; a shorter page ends paging. With 23 packets,
                            // page 1 gives 10, page 2 gives 10 and page 3 gives 3, and only then
                            // is the list filtered.
                            if (redData.data.size()>=10){
                                mIndex++;
                                getHongBaoApi();
                            }else{
                                // Exhausted packets are dropped first; the dialog then opens only
                                // if at least one remaining packet has receive "0".
                                removeDuplicate(mHongBaoList);
                                if (mHongBaoList.size()>0){
                                    int num=0;
                                    for (int i = 0; i < mHongBaoList.size(); i++) {
                                        if (mHongBaoList.get(i).receive.equals("0")){
                                            num++;
                                        }
                                    }
                                    if (num>0){
                                        showDialogHB();
                                    }
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, and no dialog appears.
                    e.printStackTrace();
                }
            }
        });


    }
    /**
     * Removes in place every packet whose number equals total_num and returns the same list. It
     * goes through the iterator so the list can change while being walked. For example, number 10
     * of total_num 10 is removed, while 9 of 10 stays.
     */
    public static List<RedData.RedBean> removeDuplicate(List<RedData.RedBean> list) {
        Iterator<RedData.RedBean> it = list.iterator();
        while(it.hasNext()){
            RedData.RedBean redBean=it.next();
            if (redBean.number==redBean.total_num){
                it.remove();
            }
        }
        return list;
    }
    /**
     * 红包弹窗
     */
    private void showDialogHB() {
        // Marks the dialog as shown before building it, so detail replies that arrive later do not
        // fetch red packets again.
        mIsShow=true;
        final AlertDialog mDialog = new AlertDialog.Builder(this,R.style.dialogstyle).create();
        mDialog.show();
        // The dialog cannot be dismissed by back or an outside touch, so the close icon or
        // claiming a packet are the only ways out.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_hongbao);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final ListView mListView = window.findViewById(R.id.listView);
        ImageView red_close = window.findViewById(R.id.iv_close);
         GlImageView mIvSopLogo =  window.findViewById(R.id.iv_shop_logo);
        TextView tv_shop_name =  window.findViewById(R.id.tv_shop_name);
        red_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // Loads the logo from the last details reply, with defult_icon as the fallback image.
        GlUtils.loadAvatarGlide(HttpUrl.photo(mShopLogo), R.mipmap.defult_icon,  mIvSopLogo);
        tv_shop_name.setText(title);
        HongBaoAdapter mHongBaoAdapter=new HongBaoAdapter(this,mHongBaoList, R.layout.item_red_list_new);
        mListView.setAdapter(mHongBaoAdapter);
        // Must run after setAdapter, since it reads the list's adapter.
        setListViewHeight(mListView);
        mHongBaoAdapter.setOnItemClickListener(new HongBaoAdapter.ItemClickListener() {
            @Override
            public void ItemClickListener(View v, int postion) {
                // When the KeyBean.ls flag is false, login opens and the dialog stays up.
                // Otherwise only packets with receive "0" react: the dialog closes and getRed
                // claims the packet with no password.
                boolean ls = SharedpUtil.getBoolean(KeyBean.ls, false);
                if (ls){
                    if ("0".equals(mHongBaoList.get(postion).receive)){//0可以领
                        mDialog.dismiss();
                        getRed(mHongBaoList.get(postion).id,mHongBaoList.get(postion).number,mHongBaoList.get(postion).total_num,"");
                    }
                }else {
                    startActivity(new Intent(ShoppDetailActivity.this, LoginActivity.class));
                }
            }
        });
    }
    /**
     * Caps the list at five rows tall. One row is measured with 0 specs, meaning unspecified size;
     * with 8 items of 120 px, the height becomes 5 × 120 = 600 px, while up to 5 items use
     * wrap_content. It reads item 0, so the adapter needs at least one item; showDialogHB
     * guarantees this by opening only when an unclaimed packet exists.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            View itemView = listAdapter.getView(0, null, listView);
            itemView.measure(0,0);
            int itemHeight = itemView.getMeasuredHeight();
            int listSize = listAdapter.getCount();
            ViewGroup.LayoutParams params = null;
            if (listSize <= 5) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }else if (listSize > 5) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, itemHeight * 5);
            }
            // The new LinearLayout params replace whatever params the list had before.
            listView.setLayoutParams(params);
        }
    }
    //redid:红包的 id password:口令
    public void getRed(final String redid, final int num, int total_num, String password) {
        // Claim count shown on success is num plus one over total_num; for example, num 3 and
        // total_num 10 give "4/10".
        final String number=(num+1)+"/"+total_num;
        if (total_num<=num) {
            ToastUtil.showToastN("红包已发完");
        }
        // The loading dialog is closed in both callbacks.
        showLoading();
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("type", "1");
        map.put("id", redid);
        // password is sent only when non-empty; the dialog passes an empty string, so it is left
        // out there.
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
        }
        OkUtil.postAsyn("https://www.app.example/api/shop/get_red", map, new OkUtil.ResultCallback<String>() {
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
                    JSONObject json = new JSONObject(response);
                    String info = json.optString("msg");
                    if (!TextUtils.isEmpty(info)) {
                    }

                    // Code 1 with a parsed PriceData shows the success dialog with the price; any
                    // other code shows the failure dialog with the server message.
                    if (json.optInt("code") == 1) {
                        PriceData priceData = JsonUtil.parseJsonToBean(response, PriceData.class);
                        if (priceData != null) {
                            //红包
                            showResult(true,priceData.data.price+"",number,info);

                        }
                    } else {
                        showResult(false,"","",info);
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, including a null data object in
                    // PriceData, is logged and reported as a service error.
                    CsUtil.e("catch:"+e.getMessage());
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));

                }
            }
        });
    }

    /**
     * Shows the claim outcome, where isOver true means a packet was received. The close icon
     * always dismisses, while the submit text dismisses only in the failure case.
     */
    private void showResult(boolean isOver,String price,String number,String info) {
        final AlertDialog mDialog = new AlertDialog.Builder(this,R.style.dialogstyle).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_red);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView red_close = window.findViewById(R.id.red_close);
        ImageView red_image = window.findViewById(R.id.red_image);
        TextView red_des = window.findViewById(R.id.red_des);
        TextView red_submit = window.findViewById(R.id.red_submit);
        TextView red_number = window.findViewById(R.id.red_number);
        red_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        red_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOver){
                    mDialog.dismiss();
                }
            }
        });
        // Success unselects the image and shows the price and the claim count; failure selects it
        // and shows the server message in the submit text.
        if (isOver) {
            red_image.setSelected(false);
            red_des.setText("恭喜你获得");
            red_submit.setText(price+"元现金红包");
            red_number.setText("已领取"+number);
            red_submit.setTextColor(CsUtil.getColor(R.color.main_black));
        }else {
            red_image.setSelected(true);
            red_des.setText("很遗憾");
            red_submit.setText(info);
            red_number.setText("去附近看看其他商家红包");
            red_submit.setTextColor(CsUtil.getColor(R.color.main_logout));
        }
    }
}
