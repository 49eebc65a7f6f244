/*
 * Runs the app's home screen, where five bottom tabs each show one of five stacked panels. The
 * panels hold a banner and shop list, a filterable post feed, a nearby-shop list, a user/shop
 * pager and a personal center. Each onResume fetches categories and starts a one-shot location
 * fix; when the stored login flag is set it also reloads the profile and commission history. The
 * location callback then reloads the banner, the shop list, the top goods, the nearby list and the
 * feed. Every list keeps its own page counter, which is reset on refresh, raised on load-more and
 * stepped back when a later page fails. Pickers, the QR scanner and the post composer report back
 * through onActivityResult, which updates the city, coordinate and filter fields that later
 * requests read.
 */
package com.eldero.youyu.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.activity.CityNewActivity;
import com.eldero.youyu.activity.MkqDetailActivity;
import com.eldero.youyu.activity.MyCollectionActivity;
import com.eldero.youyu.activity.MyRizhiActivity;
import com.eldero.youyu.activity.OrderTwoActivity;
import com.eldero.youyu.activity.SendMkqNewActivity;
import com.eldero.youyu.activity.ShoppDetailActivity;
import com.eldero.youyu.activity.fragment.MainShopFragment;
import com.eldero.youyu.activity.fragment.MainUserFragment;
import com.eldero.youyu.adapters.AllAdapter;
import com.eldero.youyu.adapters.HitAdapter;
import com.eldero.youyu.adapters.MainMkqAdapter;
import com.eldero.youyu.adapters.ShopRecyclerAdapter;
import com.eldero.youyu.adapters.ViewPagerAdapter;
import com.eldero.youyu.adapters.YongJinBDAdapter;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.beans.BannerData;
import com.eldero.youyu.beans.FoodBean;
import com.eldero.youyu.beans.FoodData;
import com.eldero.youyu.beans.HitBean;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ListBean;
import com.eldero.youyu.beans.LngLat;
import com.eldero.youyu.beans.LoginData;
import com.eldero.youyu.beans.MKQListData;
import com.eldero.youyu.beans.MingXiBean;
import com.eldero.youyu.beans.MingXiData;
import com.eldero.youyu.beans.OrderBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.beans.ShopData;
import com.eldero.youyu.beans.TypeData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.ShareUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.TimeUtils;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.newutils.KeyBoardShowListener;
import com.eldero.youyu.utils.newutils.UpdateUtil;
import com.eldero.youyu.utils.newutils.VersionUtil;
import com.eldero.youyu.views.CardBanner;
import com.eldero.youyu.views.MyScrollView;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import org.apache.commons.codec.binary.Base64;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tab, header button and personal-center row; onClick
 * dispatches on the view id, so a view wired in initView must also get a case there or taps on it
 * do nothing.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_location)
    TextView main_location;
    @ViewInject(R.id.main_banner)
    CardBanner main_banner;
    @ViewInject(R.id.main_search)
    LinearLayout main_search;
    @ViewInject(R.id.main_sao)
    ImageView main_sao;
    @ViewInject(R.id.main_class)
    GridView main_class;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.main_top1)
    ImageView main_top1;
    @ViewInject(R.id.main_top2)
    ImageView main_top2;
    @ViewInject(R.id.main_top3)
    ImageView main_top3;
    @ViewInject(R.id.main_topmore)
    TextView main_topmore;
    @ViewInject(R.id.main_theme1)
    ImageView main_theme1;
    @ViewInject(R.id.main_theme2)
    ImageView main_theme2;
    @ViewInject(R.id.main_themepmore)
    TextView main_themepmore;
    @ViewInject(R.id.main_new1)
    ImageView main_new1;
    @ViewInject(R.id.main_new2)
    ImageView main_new2;
    @ViewInject(R.id.main_newmore)
    TextView main_newmore;
    @ViewInject(R.id.main_smart)
    SmartRefreshLayout main_smart;
    @ViewInject(R.id.main_recycler)
    RecyclerView main_recycler;
    @ViewInject(R.id.main_1ll)
    LinearLayout main_1ll;
    @ViewInject(R.id.main_2ll)
    LinearLayout main_2ll;
    @ViewInject(R.id.main_3ll)
    LinearLayout main_3ll;
    @ViewInject(R.id.main_4ll)
    LinearLayout main_4ll;
    @ViewInject(R.id.main_5ll)
    LinearLayout main_5ll;
    @ViewInject(R.id.memu_ll1)
    LinearLayout memu_ll1;
    @ViewInject(R.id.memu_1)
    TextView memu_1;
    @ViewInject(R.id.memu_ll2)
    LinearLayout memu_ll2;
    @ViewInject(R.id.memu_2)
    TextView memu_2;
    @ViewInject(R.id.memu_ll3)
    LinearLayout memu_ll3;
    @ViewInject(R.id.memu_3)
    TextView memu_3;
    @ViewInject(R.id.memu_ll4)
    LinearLayout memu_ll4;
    @ViewInject(R.id.memu_4)
    TextView memu_4;
    @ViewInject(R.id.memu_ll5)
    LinearLayout memu_ll5;
    @ViewInject(R.id.memu_5)
    TextView memu_5;
    @ViewInject(R.id.me_message)
    LinearLayout me_message;
    @ViewInject(R.id.me_headpic)
    ImageView me_headpic;
    @ViewInject(R.id.me_headpic_kuang)
    ImageView me_headpic_kuang;
    @ViewInject(R.id.me_realname)
    TextView me_realname;
    @ViewInject(R.id.me_type)
    TextView me_type;
    @ViewInject(R.id.me_signin)
    LinearLayout me_signin;
    @ViewInject(R.id.me_red)
    TextView me_red;
    @ViewInject(R.id.me_redpacth)
    LinearLayout me_redpacth;
    @ViewInject(R.id.me_yong)
    TextView me_yong;
    @ViewInject(R.id.me_yongpacth)
    LinearLayout me_yongpacth;
    @ViewInject(R.id.me_socre)
    TextView me_socre;
    @ViewInject(R.id.me_socreneed)
    TextView me_socreneed;
    @ViewInject(R.id.me_socreget)
    TextView me_socreget;
    @ViewInject(R.id.me_socrell)
    LinearLayout me_socrell;
    @ViewInject(R.id.me_collect)
    TextView me_collect;
    @ViewInject(R.id.me_order)
    TextView me_order;
    @ViewInject(R.id.me_rizhi)
    TextView me_rizhi;
    @ViewInject(R.id.me_seller)
    TextView me_seller;
    @ViewInject(R.id.me_set)
    TextView me_set;
    @ViewInject(R.id.me_about)
    TextView me_about;
    @ViewInject(R.id.me_review)
    TextView me_review;
    @ViewInject(R.id.me_clear)
    TextView me_clear;
    @ViewInject(R.id.me_update)
    TextView me_update;
    @ViewInject(R.id.me_logout)
    TextView me_logout;
    @ViewInject(R.id.unread_4m)
    TextView unread_4m;
    @ViewInject(R.id.me_msg)
    TextView me_msg;
    @ViewInject(R.id.main_location_01)
    TextView main_location_01;
    @ViewInject(R.id.main_address)
    TextView main_address;
    @ViewInject(R.id.main_sort)
    TextView main_sort;
    @ViewInject(R.id.main_addressT)
    TextView main_addressT;
    @ViewInject(R.id.main_sortT)
    TextView main_sortT;
    @ViewInject(R.id.main_nearbyred)
    FrameLayout main_nearbyred;
    @ViewInject(R.id.nearby_title)
    TextView nearby_title;
    @ViewInject(R.id.nearby_grid)
    GridView nearby_grid;
    @ViewInject(R.id.nearby_smart)
    SmartRefreshLayout nearby_smart;
    @ViewInject(R.id.nearby_recycler)
    RecyclerView nearby_recycler;
    @ViewInject(R.id.main_filter)
    TextView main_filter;
    @ViewInject(R.id.main_filterT)
    TextView main_filterT;
    @ViewInject(R.id.main_scroll)
    MyScrollView main_scroll;
    @ViewInject(R.id.me_clearll)
    LinearLayout me_clearll;
    @ViewInject(R.id.main_gettop)
    LinearLayout main_gettop;
    @ViewInject(R.id.main_topSort)
    FrameLayout main_topSort;
    @ViewInject(R.id.main_shopred)
    FrameLayout main_shopred;
    @ViewInject(R.id.main_important)
    ImageView main_important;
    @ViewInject(R.id.main_jia)
    ImageView main_jia;
    @ViewInject(R.id.tv_empty)
    TextView mTvEmpty;

    /**
     * Adapter of the home shop list, backed by shopList; initMainList changes that list in place
     * and then calls notifyDataSetChanged on this adapter.
     */
    private ShopRecyclerAdapter adapter;
    /**
     * Adapter of the nearby shop list, backed by nearbyList, which initNearBy clears and refills
     * the same way.
     */
    private ShopRecyclerAdapter adapterNy;
    /**
     * Height of main_gettop, last measured by the scroll listener; openSort scrolls to just past
     * it, and it stays 0 until the first scroll event.
     */
    private int top = 0;
    private int wwhh;//每个分类格子的宽度
    private int current = 1;//显示的哪一个底部按钮
    /**
     * Page number of the home shop list: reset to 1 by refreshes and picker changes, raised by
     * load-more, and lowered again when a later page is rejected.
     */
    private int mainPage = 1;
    /**
     * Page number of the nearby list, with the same reset, raise and roll-back rules as mainPage.
     */
    private int nearbyPage = 1;
    /**
     * Grid adapter of the home category cells; it reads the static types list, so it must be
     * notified after initType refills that list.
     */
    private MainGridAdatper mgAdatper = new MainGridAdatper();
    private NearbyGridAdatper ngAdatper = new NearbyGridAdatper();
    /**
     * Slide records, kept index-aligned with banners so that a banner click at position i opens
     * the link of bannerData[i].
     */
    private ArrayList<BannerData.BannerBean> bannerData = new ArrayList<>();
    /**
     * Full image URLs of the slides, in the same order as bannerData, handed to the banner view.
     */
    private ArrayList<String> banners = new ArrayList<>();
    public ArrayList<ShopBean> shopList = new ArrayList<>();
    private ArrayList<ShopBean> nearbyList = new ArrayList<>();
    /**
     * Theme image URLs filled from the banner response; they stay null until that response
     * arrives, so an earlier tap passes a null extra to ThemeActivity.
     */
    private String themeImage1;
    private String themeImage2;
    private String newImage1;
    private String newImage2;
    /**
     * These two order lists are declared here but are not read or written by any method of this
     * class.
     */
    private ArrayList<OrderBean> orderList1 = new ArrayList<>();
    private ArrayList<OrderBean> orderList2 = new ArrayList<>();
    /**
     * Pixel size of the main_padding2 dimension, subtracted from wwhh when sizing each category
     * image.
     */
    private int padding;
    private int type = 0;//离你最近 选择排序
    /**
     * Category id used as the nearby filter; 0 means all categories and leaves class_id out of the
     * nearby request.
     */
    private int mTypeNeBy = 0;
    /**
     * Set once the user picks a city other than the located one; from then on location fixes stop
     * overwriting cityNew and cityCodeNew.
     */
    private boolean isNew = false;
    /**
     * Request code of the post composer; a RESULT_OK coming back with this code triggers a feed
     * refresh.
     */
    private static final int RESULT_CODE = 101;

    /**
     * When true the home list request sends score=1, otherwise amount=1.
     */
    private boolean isScore = false;//默认按销量排
    /**
     * Download address and server version name, both filled by updateApp before updateApk compares
     * versions.
     */
    private String apk_static_address;
    private String site_apk_version;
    /**
     * Limits the GPS-off prompt to the first initLocation call of this activity instance.
     */
    private boolean isFirst = true;

    /**
     * District filter of the home list; initMainList re-reads it from main_address, and the
     * all-districts label means no area parameter is sent.
     */
    private String quNew = "全部";
    /**
     * City name used by the home list and feed; while it is null, initMainList and initMkList
     * return without sending a request.
     */
    private String cityNew;
    /**
     * Area code of the current city, used to fetch its districts and passed to the city pickers
     * and ShopListActivity.
     */
    private String cityCodeNew;
    private String mArea;
    /**
     * District names offered in the sort popup; getQu rebuilds it with the all-districts label
     * first, followed by unique names.
     */
    private ArrayList<String> qus = new ArrayList<>();
    /**
     * Page number of the feed; it is reset to 1 on refresh and after a successful comment, and
     * stepped back when a later page fails.
     */
    private int mIndex = 1;
    /**
     * Feed row being commented on, saved before the comment popup opens so the send action knows
     * which item to post to.
     */
    private int currentPosition = 0;//正在评论的列表位置

    /**
     * In these four filters -1 means no filter, and initMkList leaves the matching parameter out
     * of the request while the value is -1.
     */
    private String xiaofei_id = "-1";   //消费人均id
    private String class_id = "-1";   //美显列表下拉刷新  选择类别
    private String click_num = "-1";  //美显列表下拉刷新  选择点击量
    private int distance_num = -1;   //美显列表下拉刷新  选择距离


    /**
     * Coordinates and city picked in CityNewActivity; while they are empty, the feed requests and
     * the detail screen fall back to the stored located position.
     */
    private String lat_change = "";  //美显列表改变的纬度
    private String lon_change = "";  //美显列表改变的经度
    private String change_city = "";  //改变的城市
    private String mCurrentProvince = "";  //改变城市后的省份
    /**
     * Counts the location fixes that have written the city into main_location_01; only the first
     * fix does this, so a later city choice is not overwritten.
     */
    private int currentNum = 0;
    /**
     * Category list filled by initType; it is static, so every instance of this class shares it,
     * and both grid adapters read it directly.
     */
    public static ArrayList<TypeData.TypeBean> types = new ArrayList<>(); //总的分类
    /**
     * Category filter entries for the feed: a fixed all-categories entry with id -1 comes first,
     * followed by everything in types.
     */
    private ArrayList<TypeData.TypeBean> mTypesList; //总的分类  用在 美显上面的筛选
    /**
     * Stays -1 for all distances; any other value makes initMkList send distance=2 to the server.
     */
    private int juliPosition = -1; //选择的距离位置
    /**
     * Becomes true once updateApk has run, which stops later onResume calls from fetching the
     * version again.
     */
    private Boolean isShowUpdate = false; //   仅仅只弹出一次更新提示框
    @ViewInject(R.id.recycleView)
    RecyclerView mRecyclerView;

    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * Entry lists of the click-count, distance and spending popups; initShow reads the label and
     * id of the chosen position from them.
     */
    private List<HitBean> hitBeans;
    private List<HitBean> descBeans;
    private List<HitBean> xiaofeiBeans;
    @ViewInject(R.id.tv_hit)
    TextView tv_hit;
    @ViewInject(R.id.tv_distance)
    TextView tv_distance;
    @ViewInject(R.id.tv_all)
    TextView tv_all;
    @ViewInject(R.id.tv_xiaofei)
    TextView tv_xiaofei;

    @ViewInject(R.id.llt_hit)
    LinearLayout llt_hit;
    @ViewInject(R.id.llt_distance)
    LinearLayout llt_distance;
    @ViewInject(R.id.llt_all)
    LinearLayout llt_all;
    @ViewInject(R.id.llt_xiaofei)
    LinearLayout llt_xiaofei;


    /**
     * Shop ids the user asked to hide through isDelete; every feed request sends them as
     * shop_ids[0], shop_ids[1] and so on.
     */
    private List<String> mShopIdList = new ArrayList<>();
    /**
     * Becomes true after an address is picked in NearbyAddActivity; from then on initNearBy keeps
     * the picked coordinates and stops reading the stored location.
     */
    private Boolean isChooseNearBy = false;
    /**
     * Uptime stamps of the two most recent back presses, used by onKeyDown to decide whether a
     * press was the second one within a second.
     */
    private long[] times = new long[2];
    //纬度
    private String nearbyLat;
    //经度
    private String nearbyLng;
    //市名字
    private String nearbyCity;
    //地址名字
    private String nearbyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be injected before any field annotated with ViewInject is used; everything
        // after this point relies on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        // Each category cell is a quarter of the screen width after 300 px are taken off; a 1080
        // px wide screen gives (1080 - 300) / 4 = 195 px.
        wwhh = this.getWindowManager().getDefaultDisplay().getWidth();//获取宽度
        wwhh = (wwhh - 300) / 4;
        padding = (int) CsUtil.getDimension(R.dimen.main_padding2);
        // initView wires listeners and adapters, and showView then shows only the panel that
        // matches current, which starts at 1.
        initView();
        showView();
        // initBean must run before any filter popup opens, because showPopHit, showPopDistance,
        // showPopXiaofei and showPopAll read the lists it builds.
        initBean();
        // Builds the user/shop pager and its tab indicator.
        initOrder();
    }

    /**
     * Builds the fixed options of the three feed filters as (id, label) pairs; id -1 is the
     * no-filter entry that initShow and initMkList treat as unset.
     */
    private void initBean() {
        hitBeans = new ArrayList<>();
        hitBeans.add(new HitBean(-1, "点击量"));
        hitBeans.add(new HitBean(1, "从高到低"));
        hitBeans.add(new HitBean(2, "从低到高"));

        descBeans = new ArrayList<>();
        descBeans.add(new HitBean(-1, "全部"));
        // For the distance options the id is the radius in kilometres, which initMkList multiplies
        // by 1000 when it filters the rows.
        descBeans.add(new HitBean(1, "1KM"));
        descBeans.add(new HitBean(2, "2KM"));
        descBeans.add(new HitBean(3, "3KM"));
        descBeans.add(new HitBean(5, "5KM"));

        xiaofeiBeans = new ArrayList<>();
        xiaofeiBeans.add(new HitBean(-1, "全部"));
        xiaofeiBeans.add(new HitBean(1, "30以下"));
        xiaofeiBeans.add(new HitBean(2, "30到80"));
        xiaofeiBeans.add(new HitBean(3, "80以上"));

        // Starts the category filter with only its all-categories entry, so the popup works even
        // before initType has answered.
        mTypesList = new ArrayList<>();
        initTypeList();
    }

    /**
     * Appends the all-categories entry with id -1; initType calls this after clearing mTypesList
     * so that the entry stays first.
     */
    private void initTypeList() {
        TypeData.TypeBean typeBean2 = new TypeData.TypeBean();
        typeBean2.id = "-1";
        typeBean2.img = "-1";
        typeBean2.name = "全部";
        mTypesList.add(typeBean2);
    }

    @Override
    protected void onResume() {
        // Everything in onResume runs again each time the screen returns to the front, so
        // categories, location and every list that depends on location are refetched.
        super.onResume();
        initType();
        // Starts a location fix; its callback is what reloads the banner and all location-based
        // lists.
        initLocation();

        // The boolean stored under KeyBean.ls is read as the login flag; profile and commission
        // history are only fetched when it is set.
        boolean isLogin = SharedpUtil.getBoolean(KeyBean.ls, false);
        if (isLogin) {
            initMyInfo();
            // The commission history always restarts from its first page here, because
            // getYongJinData keeps paging forward from mPage on its own.
            mPage = 1;
            getYongJinData();
        }

        initUpdate();
        initCache();
        showYj();
        // The version check is skipped once updateApk has run, so at most one update prompt
        // appears per activity instance.
        if (!isShowUpdate) {
            updateApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the client created by the most recent initLocation call is held in this field, so
        // only that one is stopped and destroyed.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            mLocationClient.onDestroy();//销毀定位客户端，同时销毁本地定位服务。
        }
    }

    /**
     * Replaced with a new client on every initLocation call.
     */
    private AMapLocationClient mLocationClient;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from the post composer refreshes the feed. This check is separate from the
        // chain below, which looks at result codes and the scanner's request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE:
                    mRefreshLayout.autoRefresh();
                    break;
            }
        }


        // The city picker answers with result code 1235. Picking a city other than the located one
        // sets isNew, so later location fixes stop overriding it, and loads that city's districts.
        if (resultCode == 1235) {//选城市
            cityNew = data.getStringExtra("city");
            cityCodeNew = data.getStringExtra("cityCode");
            main_location.setText(cityNew);
            // A new city always resets the district filter to all districts, in both the main and
            // the pinned header.
            quNew = "全部";
            main_address.setText(quNew);
            main_addressT.setText(quNew);
            String locationCity = SharedpUtil.getString(KeyBean.locationCity, "");
            if (!locationCity.equals(cityNew)) {
                isNew = true;
                getQu(cityCodeNew);
            }
        } else if (requestCode == 3001) {//二维码扫描
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    if (result.startsWith("http://www.shop-host.example/")) {
                        String[] split = result.split("invitation/");
                        if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                            startActivity(new Intent(this,SignupActivity.class).putExtra("invitation",split[1]));
                        }else {
                            ToastUtil.showToastN("解析二维码失败");
                        }
                    } else if (result.startsWith("http")) {
                        Intent webIntent = new Intent(this, WebActivity.class);
                        webIntent.putExtra("webview", 1);
                        webIntent.putExtra("webviewtitle", "友情链接");
                        webIntent.putExtra("webviewurl", result);
                        startActivity(webIntent);
                    }else if(result.startsWith("//base64:")){
                        String replace = result.replace("//base64:", "");
                        String shop = new String(Base64.decodeBase64(replace));
                        CsUtil.e("shop2:" +shop);
                        try {
                            JSONObject json = new JSONObject(shop);
                            String id = json.optString("id");
                            startActivity(new Intent(this, ShopDActivity.class).putExtra("id", id));
                        } catch (JSONException e) {
                            ToastUtil.showToastN("解析二维码失败");
                        }
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtil.showToastN("解析二维码失败");
                }
            }
        } else if (resultCode == 1236) {//附近地址的选择
            nearbyLat = data.getStringExtra("lat");
            nearbyLng = data.getStringExtra("lng");
            nearbyCity = data.getStringExtra("city");
            nearbyTitle = data.getStringExtra("title");
            nearby_title.setText(nearbyTitle);
            isChooseNearBy = true;
            nearbyPage = 1;
            initNearBy();
        } else if (resultCode == 10001) { //选择城市

            main_location_01.setText(data.getStringExtra("lon_cityNew"));

            lat_change = data.getStringExtra("lat_change");
            lon_change = data.getStringExtra("lon_change");
            change_city = data.getStringExtra("lon_cityNew");
            mCurrentProvince = data.getStringExtra("lon_province");

            mRefreshLayout.autoRefresh();


        }
    }

    /**
     * Wires click listeners, grids, refresh layouts and list adapters; it runs once, from
     * onCreate, before any data has arrived.
     */
    private void initView() {
        memu_ll1.setOnClickListener(this);
        memu_ll2.setOnClickListener(this);
        memu_ll3.setOnClickListener(this);
        memu_ll4.setOnClickListener(this);
        memu_ll5.setOnClickListener(this);

        main_location.setOnClickListener(this);
        main_location_01.setOnClickListener(this);
        main_search.setOnClickListener(this);
        main_sao.setOnClickListener(this);
        main_nearbyred.setOnClickListener(this);
        main_shopred.setOnClickListener(this);
        main_topmore.setOnClickListener(this);
        main_top1.setOnClickListener(this);
        main_top2.setOnClickListener(this);
        main_top3.setOnClickListener(this);
        main_themepmore.setOnClickListener(this);
        main_theme1.setOnClickListener(this);
        main_theme2.setOnClickListener(this);
        main_newmore.setOnClickListener(this);
        main_new1.setOnClickListener(this);
        main_new2.setOnClickListener(this);
        main_important.setOnClickListener(this);
        main_address.setOnClickListener(this);
        main_sort.setOnClickListener(this);
        main_addressT.setOnClickListener(this);
        main_sortT.setOnClickListener(this);
        main_filter.setOnClickListener(this);
        main_filterT.setOnClickListener(this);
        main_jia.setOnClickListener(this);

        llt_all.setOnClickListener(this);
        llt_hit.setOnClickListener(this);
        llt_distance.setOnClickListener(this);
        llt_xiaofei.setOnClickListener(this);


        main_banner.setPoinstPosition(0);
        main_banner.setOnItemClickListener(new CardBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Banner position indexes bannerData, which initBanner keeps aligned with the
                // image URLs shown.
                BannerData.BannerBean bean = bannerData.get(position);

                Intent webIntent = new Intent(MainActivity.this, WebActivity.class);
                webIntent.putExtra("webview", 1);
                webIntent.putExtra("webviewtitle", bean.name);
                webIntent.putExtra("webviewurl", HttpUrl.photo(bean.url));
                startActivity(webIntent);
            }
        });
        // The category grid has four columns to match the quarter-width cells computed in
        // onCreate.
        main_class.setNumColumns(4);
        main_class.setAdapter(mgAdatper);
        main_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map one to one onto types, because MainGridAdatper has no extra
                // all-categories cell.
                TypeData.TypeBean typeBean = types.get(position);
                Intent intent = new Intent(MainActivity.this, ShopListActivity.class);
                intent.putExtra("title", typeBean.name);
                intent.putExtra("id", typeBean.id);
                intent.putExtra("cityCodeNew", cityCodeNew);
                intent.putExtra("cityNew", cityNew);
                startActivity(intent);
            }
        });
        // Pulling down on the home list refetches categories and location; the location callback
        // then reloads page 1 of every list.
        main_smart.setEnableHeaderTranslationContent(false);
        main_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initType();
                initLocation();
            }
        });
        //设置启动上拉加载
        main_smart.setEnableLoadmore(true);
        main_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more asks for the next page, and initMainList steps the counter back if the
                // server rejects that page.
                mainPage++;
                initMainList();
            }
        });
        main_recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShopRecyclerAdapter<>(this, shopList);
        main_recycler.setAdapter(adapter);

        //附近的相关
        nearby_title.setOnClickListener(this);
        nearby_grid.setNumColumns(4);
        nearby_grid.setAdapter(ngAdatper);
        nearby_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 of the nearby grid is all categories, and cell n maps to types[n - 1];
                // tapping the third cell (position 2) therefore filters by the id of types[1].
                type = position - 1;
                if (position == 0) {
                    mTypeNeBy = 0;
                } else {
                    mTypeNeBy = Integer.valueOf(types.get(position - 1).id);
                }
                // Redraws the grid so the selected cell changes colour, then restarts the nearby
                // list at page 1 with the new filter.
                ngAdatper.notifyDataSetChanged();
                nearbyPage = 1;
                initNearBy();
            }
        });
        // Pulling down on the nearby list refetches categories and reloads its first page, without
        // a new location fix.
        nearby_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initType();
                nearbyPage = 1;
                initNearBy();
            }
        });
        nearby_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                nearbyPage++;
                initNearBy();
            }
        });
        nearby_recycler.setLayoutManager(new LinearLayoutManager(this));
        adapterNy = new ShopRecyclerAdapter<>(this, nearbyList);
        nearby_recycler.setAdapter(adapterNy);

        me_message.setOnClickListener(this);
        me_headpic.setOnClickListener(this);

        GlUtils.loadAvatarGlide(R.color.main_white, R.color.main_white, me_headpic_kuang);
        me_type.setOnClickListener(this);
        me_signin.setOnClickListener(this);
        me_redpacth.setOnClickListener(this);
        me_yongpacth.setOnClickListener(this);
        me_socrell.setOnClickListener(this);
        me_collect.setOnClickListener(this);
        me_order.setOnClickListener(this);
        me_rizhi.setOnClickListener(this);
        me_seller.setOnClickListener(this);
        me_set.setOnClickListener(this);
        me_about.setOnClickListener(this);
        me_review.setOnClickListener(this);
        me_clearll.setOnClickListener(this);
        me_update.setOnClickListener(this);
        me_logout.setOnClickListener(this);

        // The pinned sort bar appears once the page has scrolled past main_gettop, but only if
        // that header is at least 150 px tall; a shorter header keeps the bar hidden at every
        // scroll offset.
        main_scroll.addOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int newTop, int oldTop) {
                top = main_gettop.getMeasuredHeight();
                if (top < 150) {
                    main_topSort.setVisibility(View.GONE);
                } else {
                    if (newTop >= top) {
                        main_topSort.setVisibility(View.VISIBLE);
                    } else {
                        main_topSort.setVisibility(View.GONE);
                    }
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // The feed adapter is given wwhh, so it must be built after onCreate has computed that
        // width.
        mBean = new ArrayList<>();
        mAdapter = new MainMkqAdapter(R.layout.item_main_mkq, mBean, wwhh, 1);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.isFirstOnly(true);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Collect, comment and shop-name taps need the stored login flag and send the user
                // to LoginActivity without it; delete and share work without logging in.
                boolean isLogin = SharedpUtil.getBoolean(KeyBean.ls, false);
                switch (view.getId()) {
                    case R.id.rlt_collect: //收藏
                        if (isLogin) {
                            beautCollect(position);
                        } else {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                        break;
                    case R.id.rlt_delete: //删除
                        // Delete asks for confirmation and then hides every item of that shop from
                        // later feed pages.
                        isDelete(mBean.get(position).shop_id);
                        break;
                    case R.id.rlt_liuyan: //留言
                        if (isLogin) {
                            currentPosition = position;
                            showPopupWindow();
                        } else {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }

                        break;
                    case R.id.rlt_share: //分享
                        // The share link carries the item id, the item's cur_userid and its shop
                        // id as query parameters.
                        String url = "http://www.shop-host.example/api/h5/sharepage?id=" + mBean.get(position).id + "&user_id=" + mBean.get(position).cur_userid + "&shop_id=" + mBean.get(position).shop_id;
                        ShareUtils.showPopupWindow(main_statuTop, MainActivity.this, url);
                        break;
                    case R.id.tv_shop_name: //门店名
                        if (isLogin) {
                            startActivity(new Intent(MainActivity.this, ShoppDetailActivity.class)
                                    .putExtra("id", "" + mBean.get(position).shop_id)
                                    .putExtra("title", "" + mBean.get(position).shop_name)
                                    .putExtra("zhe", "" + mBean.get(position).distance)
                                    .putExtra("city", "" + mBean.get(position).city));
                        } else {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                        break;
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opening a feed item needs a login, because mkTotal sends the stored user id.
                boolean isLogin = SharedpUtil.getBoolean(KeyBean.ls, false);
                if (isLogin) {
                    mkTotal(position);
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);


        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A feed refresh always reloads from page 1, which clears mBean when the response
                // arrives; load-more appends the next page.
                mIndex = 1;
                initMkList(mIndex);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                mIndex++;
                initMkList(mIndex);
            }
        });
    }

    /**
     * Reports the view to the server and then opens the item detail; a network error only shows a
     * toast, while any response, whatever its code, opens the detail.
     */
    private void mkTotal(int position) {
        showLoading();

        Map<String, String> map = new HashMap<>();
        String userId = SharedpUtil.getString(KeyBean.id, "");
        map.put("shop_id", "" + mBean.get(position).shop_id);
        map.put("beaut_id", "" + mBean.get(position).id);
        map.put("user_id", "" + userId);

        OkUtil.postAsyn("http://www.shop-host.example/api/beautmanage/getLinknum", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                closeDialog();

                String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
                String lng = SharedpUtil.getString(KeyBean.locationLng, "1");

                // The detail screen is given the changed coordinates when a city was picked in
                // CityNewActivity, and the stored located ones otherwise; each falls back on its
                // own.
                String cLat;
                String cLng;
                if (TextUtils.isEmpty(lat_change)) {
                    cLat = lat;
                } else {
                    cLat = lat_change;
                }
                if (TextUtils.isEmpty(lon_change)) {
                    cLng = lng;
                } else {
                    cLng = lon_change;
                }

                Intent intent = new Intent(MainActivity.this, MkqDetailActivity.class);
                intent.putExtra("mkq_id", "" + mBean.get(position).id);
                intent.putExtra("cLat", "" + cLat);
                intent.putExtra("cLng", "" + cLng);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a bottom popup with a text field for commenting on the feed item at currentPosition;
     * pressing the send key posts the trimmed text and closes the popup.
     */
    private void showPopupWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_shearch, null);
        //参数为1.View 2.宽度 3.高度
        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //这里如果不设为true，PopupWindow里面就不能有焦点和以及一些事件
        popWindow.setFocusable(true);
        // 设置PopupWindow动画
        popWindow.setAnimationStyle(R.style.PopupWindowAnimBottom);

        final EditText mEditText = (EditText) popView.findViewById(R.id.tv_choose_photo);

        //点其他地方消失
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.colorTransparent));
        popWindow.setBackgroundDrawable(dw);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isFinish = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Blank or whitespace-only text is rejected with a toast, and the popup stays
                    // open.
                    if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        ToastUtil.showToastN("请输入评论内容");
                    } else {
                        beautComment(mBean.get(currentPosition), mEditText.getText().toString().trim());
                        popWindow.dismiss();
                        isFinish = true;
                    }
                }
                // Returning false for other actions lets the field handle them as usual.
                return isFinish;
            }
        });

        KeyBoardShowListener keyBoardShowListener = new KeyBoardShowListener(this);
        keyBoardShowListener.setKeyboardListener(new KeyBoardShowListener.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardVisible) {
                // Hiding the keyboard dismisses the popup, so the comment field never stays on
                // screen without a keyboard.
                if (!keyboardVisible) {
                    popWindow.dismiss();
                }
            }
        }, this);


        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();

        // The keyboard is requested 100 ms later, so that the popup has been shown and the field
        // can take input focus.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 100);
        popWindow.showAtLocation(main_statuTop, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 更改选择
     */
    private void showView() {
        // Clears every tab and hides every panel, then selects the tab and panel that match
        // current; any value other than 2 to 5 falls back to tab 1.
        memu_1.setSelected(false);
        memu_2.setSelected(false);
        memu_3.setSelected(false);
        memu_4.setSelected(false);
        memu_5.setSelected(false);
        main_1ll.setVisibility(View.GONE);
        main_2ll.setVisibility(View.GONE);
        main_3ll.setVisibility(View.GONE);
        main_4ll.setVisibility(View.GONE);
        main_5ll.setVisibility(View.GONE);
        if (current == 2) {
            memu_2.setSelected(true);
            main_2ll.setVisibility(View.VISIBLE);
        } else if (current == 3) {
            memu_3.setSelected(true);
            main_3ll.setVisibility(View.VISIBLE);
        } else if (current == 4) {
            memu_4.setSelected(true);
            main_4ll.setVisibility(View.VISIBLE);
        } else if (current == 5) {
            memu_5.setSelected(true);
            main_5ll.setVisibility(View.VISIBLE);
        } else {
            memu_1.setSelected(true);
            main_1ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers an update listener that shows or hides the two update badges depending on whether
     * the update manager reports a newer build.
     */
    private void initUpdate() {
        PgyUpdateManager.register(MainActivity.this,
                new UpdateManagerListener() {

                    @Override
                    public void onUpdateAvailable(final String result) {
                        unread_4m.setVisibility(View.VISIBLE);
                        me_msg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNoUpdateAvailable() {
                        unread_4m.setVisibility(View.INVISIBLE);
                        me_msg.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Scrolls just past the header so the pinned sort bar is in view, then drops a popup with
     * districts on one side and two sort orders on the other.
     */
    private void openSort() {
        main_scroll.smoothScrollTo(0, top + 2);
        final ArrayList<String> temp = new ArrayList<>();
        temp.add("销量由高到低");
        temp.add("评分由高到低");
        View popup_sort = View.inflate(this, R.layout.popup_sort, null);
        LinearLayout item = (LinearLayout) popup_sort.findViewById(R.id.sort_item);
        ListView quView = (ListView) popup_sort.findViewById(R.id.sort_qu);
        ListView sortView = (ListView) popup_sort.findViewById(R.id.sort_sort);
        quView.setAdapter(new ArrayAdapter(this, R.layout.item_list_text, R.id.item_text, qus));
        sortView.setAdapter(new ArrayAdapter(this, R.layout.item_list_text, R.id.item_text, temp));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
            }
        });
        quView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A district choice updates both the inline and pinned labels and reloads page 1
                // of the home list, which reads the district from main_address.
                PopupUtil.closePopup();
                String qu = qus.get(position);
                main_address.setText(qu);
                main_addressT.setText(qu);
                mainPage = 1;
                initMainList();
            }
        });
        sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupUtil.closePopup();
                // The list is reloaded only when the sort order actually changes; picking the
                // current order only resets mainPage and updates the labels.
                mainPage = 1;
                if (position == 0) {
                    if (isScore) {
                        isScore = false;
                        initMainList();
                    }
                } else {
                    if (!isScore) {
                        isScore = true;
                        initMainList();
                    }
                }
                main_sort.setText(temp.get(position));
                main_sortT.setText(temp.get(position));
            }
        });
        PopupUtil.showViewMDown(this, popup_sort, main_location);
    }

    @Override
    public void onClick(View v) {
        // Read once for the whole switch; only the cases that need a login check it.
        boolean isLogin = SharedpUtil.getBoolean(KeyBean.ls, false);
        switch (v.getId()) {
            // All six filter and sort labels, inline or pinned, open the same popup.
            case R.id.main_address:
            case R.id.main_addressT:
            case R.id.main_sort:
            case R.id.main_sortT:
            case R.id.main_filter:  //筛选点击
            case R.id.main_filterT: //筛选点击
                openSort();  //筛选部分
                break;
            case R.id.main_jia:
                if (isLogin) {
                    Intent intent = new Intent(this, SendMkqNewActivity.class);
                    // Started for a result so that a finished post returns RESULT_OK with
                    // RESULT_CODE and refreshes the feed.
                    startActivityForResult(intent,RESULT_CODE);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;

            case R.id.llt_hit:
                showPopHit(v);
                break;
            case R.id.llt_all:
                showPopAll(v);
                break;
            case R.id.llt_distance:
                showPopDistance(v);
                break;
            case R.id.llt_xiaofei:
                showPopXiaofei(v);
                break;
            case R.id.main_important:
                startActivity(new Intent(this, ImportantActivity.class));
                break;
            case R.id.main_location://更改城市
                // The city picker is started with request code 1234; onActivityResult tells
                // pickers apart by the result code they return, not by this request code.
                startActivityForResult(new Intent(this, CityActivity.class)
                        .putExtra("curSelCity", main_location.getText().toString())
                        .putExtra("curSelCityCode", cityCodeNew), 1234);
                break;
            case R.id.main_search:
                startActivity(new Intent(this, SearchActivity.class).putExtra("city", cityNew));
                break;
            case R.id.main_sao:

                // From API 23 on, the camera permission is checked or requested first; older
                // releases grant it at install and go straight to the scanner.
                if (Build.VERSION.SDK_INT >= 23) {
                    getPersimmions();
                } else {
                    Intent intent = new Intent(this, SaoActivity.class);
                    startActivityForResult(intent, 3001);
                }
                break;
            case R.id.main_nearbyred://离你最近  红包
                startActivity(new Intent(this, RedListNewActivity.class));
                break;

            case R.id.main_shopred://门店  红包
                // Sends the stored located coordinates, with "1" for any that has not been stored
                // yet.
                String lat1 = SharedpUtil.getString(KeyBean.locationLat, "1");
                String lng1 = SharedpUtil.getString(KeyBean.locationLng, "1");
                startActivity(new Intent(this, RedListActivity.class)
                        .putExtra("title", "到店红包")
                        .putExtra("type", "2")
                        .putExtra("lat", lat1)
                        .putExtra("lng", lng1));
                break;
            case R.id.main_topmore:
            case R.id.main_top1:
            case R.id.main_top2:
            case R.id.main_top3:
                startActivity(new Intent(this, FoodTopActivity.class));
                break;
            case R.id.main_themepmore:
                startActivity(new Intent(this, ThemeActivity.class).putExtra("type", 0));
                break;

            case R.id.main_theme1:
                startActivity(new Intent(this, ThemeActivity.class).putExtra("type", 0).putExtra("url", themeImage1));
                break;
            case R.id.main_theme2:
                startActivity(new Intent(this, ThemeActivity.class).putExtra("type", 0).putExtra("url", themeImage2));
                break;

            case R.id.main_newmore:
                startActivity(new Intent(this, ThemeActivity.class).putExtra("type", 1));
                break;
            case R.id.main_new1:
                startActivity(new Intent(this, ThemeActivity.class).putExtra("type", 1).putExtra("url", newImage1));
                break;
            case R.id.main_new2:
                startActivity(new Intent(this, ThemeActivity.class).putExtra("type", 1).putExtra("url", newImage2));
                break;
            // Tab taps redraw only when the tab changes; tab 4 also needs the stored login flag.
            case R.id.memu_ll1://1主页
                if (current != 1) {
                    current = 1;
                    showView();
                }
                break;
            case R.id.memu_ll2:
                if (current != 2) {
                    current = 2;
                    showView();
                }
                break;
            case R.id.memu_ll5:
                if (current != 5) {
                    current = 5;
                    showView();
                }
                break;

            case R.id.main_location_01:
                String curSelCity;
                // Passes the city picked earlier in CityNewActivity, or the text currently shown
                // when none was picked.
                if (TextUtils.isEmpty(change_city)) {
                    curSelCity = main_location_01.getText().toString();
                } else {
                    curSelCity = change_city;
                }
                startActivityForResult(new Intent(this, CityNewActivity.class)
                        .putExtra("curSelCity", curSelCity)
                        .putExtra("curSelCityCode", cityCodeNew), 1234);

                break;
            case R.id.memu_ll3://3离你最近
                if (current != 3) {
                    current = 3;
                    showView();
                }
                break;
            case R.id.memu_ll4://4我
                if (isLogin) {
                    if (current != 4) {
                        current = 4;
                        showView();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.nearby_title:
                // The nearby address picker answers with result code 1236, which onActivityResult
                // handles.
                startActivityForResult(new Intent(this, NearbyAddActivity.class).putExtra("city", nearbyCity), 1234);
                break;
            case R.id.me_logout://退出登录
                View logoutView = View.inflate(this, R.layout.popup_logout, null);
                TextView tuichu = (TextView) logoutView.findViewById(R.id.popup_tuichu);
                TextView quxiao = (TextView) logoutView.findViewById(R.id.popup_quxiao);
                tuichu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtil.closePopup();
                        logout();
                    }
                });
                quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtil.closePopup();
                    }
                });
                // Logging out is confirmed in a bottom popup; only the confirm button calls
                // logout.
                PopupUtil.showViewEvery(logoutView, memu_1, Gravity.BOTTOM, true);

                break;
            case R.id.me_message://消息
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.me_headpic://修改资料
                startActivity(new Intent(this, SetActivity.class));
                break;
            case R.id.me_type://成为代言人
                startActivity(new Intent(this, YongActivity.class));
                break;
            case R.id.me_signin://签到
                signin();
                break;
            case R.id.me_redpacth://我的红包账包
                startActivity(new Intent(this, MoneyActivity.class));
                break;
            case R.id.me_yongpacth://我的佣金
                startActivity(new Intent(this, YongActivity.class));
                break;

            case R.id.me_socrell://我的积分
                startActivity(new Intent(this, ScoreActivity.class));
                break;
            case R.id.me_collect://我的收藏
                startActivity(new Intent(this, MyCollectionActivity.class));
                break;
            case R.id.me_order://我的订单
                startActivity(new Intent(this, OrderTwoActivity.class));
                break;
            case R.id.me_rizhi://我的足迹
                startActivity(new Intent(this, MyRizhiActivity.class));
                break;
            case R.id.me_seller://商户中心
                startActivity(new Intent(this, SellerActivity.class));
                break;
            case R.id.me_set://设置
                startActivity(new Intent(this, SetActivity.class));
                break;
            case R.id.me_about://关于
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.me_review://反馈
                startActivity(new Intent(this, FanKuiActivity.class));
                break;
            case R.id.me_clearll://清理缓存
                clearCache();
                break;
            case R.id.me_update://版本  更新
                startActivity(new Intent(this, UpdateActivity.class));
                break;
        }
    }

    /**
     * 显示所有的分类
     */
    private void showPopAll(View view) {
        // Shows the category filter for the feed; a choice stores the category id through
        // initShow(3, ...) and refreshes the feed.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_juli, null);
        LinearLayout llt = (LinearLayout) contentView.findViewById(R.id.llt);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_top_style);
        ListView mLvBaoPan = (ListView) contentView.findViewById(R.id.lv_all);

        AllAdapter cciInfoAdapter = new AllAdapter(MainActivity.this, mTypesList, R.layout.item_all);
        mLvBaoPan.setAdapter(cciInfoAdapter);

        mLvBaoPan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initShow(3, position);
                // autoRefresh runs the refresh listener, which reloads the feed from page 1 with
                // the new filter.
                mRefreshLayout.autoRefresh();
                popupWindow.dismiss();
            }
        });

        // A tap on the area outside the list closes the popup without changing the filter.
        llt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Below API 24 the popup drops down from the filter bar. From API 24 on it is given the
        // height left below the bar and anchored to the screen bottom; for example a 1920 px
        // screen with the bar ending at 400 px gives 1520 px.
        if (Build.VERSION.SDK_INT < 24) {
            //7.0以下，弹起位置必须是view的左下角（0,view.getHeight()代表左下角为原点（0,0）的偏移量）
            popupWindow.showAsDropDown(view);
        } else {
            //7.0以上，用view下方剩余的高度从底部弹出
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int h = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            //设置高度
            popupWindow.setHeight(h);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Applies a filter choice: kind 1 is click count, 2 distance, 3 category and 4 spending. It
     * copies the label into the matching header and the id into the field that initMkList reads.
     */
    private void initShow(int type, int position) {
        if (type == 1) {
            tv_hit.setText(hitBeans.get(position).getHit());
            click_num = hitBeans.get(position).getHitId() + "";
        } else if (type == 2) {
            // Choosing all distances puts back the plain header text and clears juliPosition, so
            // no distance parameter is sent.
            if (descBeans.get(position).getHit().equals("全部")) {
                tv_distance.setText("距离");
                juliPosition = -1;
            } else {
                juliPosition = position;
                tv_distance.setText(descBeans.get(position).getHit());
            }
            // The kilometre value is stored even for all distances, where it is -1, so the
            // client-side radius filter in initMkList is skipped.
            distance_num = descBeans.get(position).getHitId();
        } else if (type == 3) {
            tv_all.setText(mTypesList.get(position).name);
            class_id = mTypesList.get(position).id + "";
        } else if (type == 4) {
            tv_xiaofei.setText(xiaofeiBeans.get(position).getHit());
            xiaofei_id = xiaofeiBeans.get(position).getHitId() + "";
        }
    }

    /**
     * 显示点击量排序
     */
    private void showPopHit(View view) {
        // Shows the click-count sort options; a choice sets click_num through initShow(1, ...) and
        // refreshes the feed.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_juli, null);
        LinearLayout llt = (LinearLayout) contentView.findViewById(R.id.llt);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_top_style);
        ListView mLvBaoPan = (ListView) contentView.findViewById(R.id.lv_all);

        HitAdapter cciInfoAdapter = new HitAdapter(MainActivity.this, hitBeans, R.layout.item_all);
        mLvBaoPan.setAdapter(cciInfoAdapter);

        mLvBaoPan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initShow(1, position);
                mRefreshLayout.autoRefresh();
                popupWindow.dismiss();
            }
        });

        llt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        if (Build.VERSION.SDK_INT < 24) {
            //7.0以下，弹起位置必须是view的左下角（0,view.getHeight()代表左下角为原点（0,0）的偏移量）
            popupWindow.showAsDropDown(view);
        } else {
            //7.0以上，用view下方剩余的高度从底部弹出
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int h = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            //设置高度
            popupWindow.setHeight(h);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 显示距离的popu
     */
    private void showPopDistance(View view) {
        // Shows the distance options; a choice sets distance_num and juliPosition through
        // initShow(2, ...) and refreshes the feed.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_juli, null);
        LinearLayout llt = (LinearLayout) contentView.findViewById(R.id.llt);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_top_style);
        ListView mLvBaoPan = (ListView) contentView.findViewById(R.id.lv_all);

        HitAdapter cciInfoAdapter = new HitAdapter(MainActivity.this, descBeans, R.layout.item_all);
        mLvBaoPan.setAdapter(cciInfoAdapter);

        mLvBaoPan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initShow(2, position);
                mRefreshLayout.autoRefresh();
                popupWindow.dismiss();
            }
        });

        llt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        if (Build.VERSION.SDK_INT < 24) {
            //7.0以下，弹起位置必须是view的左下角（0,view.getHeight()代表左下角为原点（0,0）的偏移量）
            popupWindow.showAsDropDown(view);
        } else {
            //7.0以上，用view下方剩余的高度从底部弹出
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int h = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            //设置高度
            popupWindow.setHeight(h);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 显示消费
     */
    private void showPopXiaofei(View view) {
        // Shows the spending options; a choice sets xiaofei_id through initShow(4, ...) and
        // refreshes the feed.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_juli, null);
        LinearLayout llt = (LinearLayout) contentView.findViewById(R.id.llt);

        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_top_style);
        ListView mLvBaoPan = (ListView) contentView.findViewById(R.id.lv_all);

        HitAdapter cciInfoAdapter = new HitAdapter(MainActivity.this, xiaofeiBeans, R.layout.item_all);
        mLvBaoPan.setAdapter(cciInfoAdapter);

        mLvBaoPan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initShow(4, position);
                mRefreshLayout.autoRefresh();
                popupWindow.dismiss();
            }
        });

        llt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        if (Build.VERSION.SDK_INT < 24) {
            //7.0以下，弹起位置必须是view的左下角（0,view.getHeight()代表左下角为原点（0,0）的偏移量）
            popupWindow.showAsDropDown(view);
        } else {
            //7.0以上，用view下方剩余的高度从底部弹出
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int h = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            //设置高度
            popupWindow.setHeight(h);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @TargetApi(23)
    private void getPersimmions() {
        // Asks only for the camera permission that is missing; with request code 127 the grant
        // callback goes to the scanner branch of onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            // 相机权限
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            } else {
                Intent intent = new Intent(this, SaoActivity.class);
                startActivityForResult(intent, 3001);
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1278 comes from the storage check of the update flow. Every other code,
        // including the camera's 127, is handled as the scanner request.
        if (requestCode == 1278) {
            // A single denied permission stops the flow and offers the app settings page, without
            // retrying the request.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showLog2();
                    return;
                }
            }
            updateApk();
        } else {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showLog();
                    return;
                }
            }
            Intent intent = new Intent(this, SaoActivity.class);
            startActivityForResult(intent, 3001);
        }
    }

    @TargetApi(23)
    private void showLog() {
        // Shows a yes/no dialog; yes opens this app's details page in system settings so that the
        // permission can be granted by hand.
        String des = CsUtil.getString(R.string.authorization);
        showYesNo(des, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * 签到
     */
    private void signin() {
        // Sends the sign-in request with an empty form, then reloads the profile whether the
        // request succeeded or failed, so the sign-in button and score reflect the server state.
        showLoading();
        Map<String, String> map = new LinkedHashMap<>();
        OkUtil.postAsyn("http://www.shop-host.example/api/user/scan", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                L.e(e.getMessage());
                closeDialog();
                CsUtil.e(e.getMessage());
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                initMyInfo();
            }

            @Override
            public void onResponse(String response) {
                L.e(response);
                closeDialog();
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                initMyInfo();
            }
        });

    }

    /**
     * 登出
     */
    private void logout() {
        // Clears the in-memory KeyBean.lo flag, the stored login flag and the stored password,
        // token and user id, then goes back to tab 1, because tab 4 needs a login.
        KeyBean.lo = false;
        SharedpUtil.putBoolean(KeyBean.ls, false);
        SharedpUtil.putString(KeyBean.password, "");
        SharedpUtil.putString(KeyBean.token, "");
        SharedpUtil.putString(KeyBean.id, "");
        current = 1;
        showView();
    }

    /**
     * Starts a single high-accuracy fix that includes the address; if GPS is off, the first call
     * of this activity instance also offers the location settings screen.
     */
    private void initLocation() {

        LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (isFirst && !locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isFirst = false;
            String gpsInfo = "未打开GPS，无法定位";
            showTextCenter(gpsInfo, "打开", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen is started for a result so that the user comes back
                    // here, and the next onResume starts a new fix.
                    startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                }
            });
        }
        //配置信息
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(new MyLocationListenner());

        AMapLocationClientOption option = new AMapLocationClientOption();

        //获取地址
        option.setNeedAddress(true);
        //可选，设置模拟位置：支持模拟位置
        option.setMockEnable(true);
        //可选，设置定位间隔
        option.setInterval(0);
        //只定位一次
        option.setOnceLocation(true);

        option.setLocationCacheEnable(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();

    }

    /**
     * Handles each location result by storing the city, code and coordinates, adopting the city
     * unless the user picked another one, and reloading every list that depends on location.
     */
    public class MyLocationListenner implements AMapLocationListener {


        @Override
        public void onLocationChanged(AMapLocation location) {
            // An error code of 0 marks a successful fix; failed or null results change nothing, so
            // the lists keep their earlier data.
            if (location != null && location.getErrorCode() == 0) {
                final double lat = location.getLatitude();
                final double lng = location.getLongitude();
                String addr = location.getAddress();
                location.getCountry();
                location.getProvince();
                final String city = location.getCity();
                final String cityCode = location.getAdCode();
                final String district = location.getDistrict();
                String street = location.getStreet();

                String aoiName = location.getAoiName();
                String description = location.getDescription();
                String poiName = location.getPoiName();
                CsUtil.e("定位getAddress:" + addr
                        + " getStreet:" + street
                        + " getAoiName" + aoiName
                        + " getDescription" + description
                        + " getPoiName" + poiName);


                // Shows the POI name as the nearby title only until the user has picked an
                // address.
                if (TextUtils.isEmpty(nearbyTitle)) {
                    nearby_title.setText(poiName);  //我的位置
                }
                SharedpUtil.putString(KeyBean.locationCity, city);
                SharedpUtil.putString(KeyBean.locationCityCode, cityCode);

                // Coordinate strings longer than 14 characters lose their last 6; for example
                // "30.123456789012345" (18 characters) becomes "30.123456789".
                if (("" + lat).length() > 14) {
                    SharedpUtil.putString(KeyBean.locationLat, ("" + lat).substring(0, ("" + lat).length() - 6));
                } else {
                    SharedpUtil.putString(KeyBean.locationLat, "" + lat);
                }
                if (("" + lng).length() > 14) {
                    SharedpUtil.putString(KeyBean.locationLng, ("" + lng).substring(0, ("" + lng).length() - 6));
                } else {
                    SharedpUtil.putString(KeyBean.locationLng, "" + lng);
                }
                // Reads the values back, so the log shows what later requests will send.
                String lat1 = SharedpUtil.getString(KeyBean.locationLat, "1");
                String lng1 = SharedpUtil.getString(KeyBean.locationLng, "1");
                CsUtil.e("定位lat1:" + lat1 + " lng1:" + lng1);

                // The results go to views and start network calls, so the rest runs on the UI
                // thread.
                CsUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isNew) {
                            cityNew = city;
                            cityCodeNew = cityCode;
                            mArea = district;
                            if (!TextUtils.isEmpty(cityNew)) {
                                main_location.setText(cityNew);
                                // currentNum keeps later fixes from replacing the city that
                                // CityNewActivity may have put into main_location_01.
                                if (currentNum == 0) {
                                    currentNum++;
                                    main_location_01.setText(cityNew);
                                }
                            }
                            LatLonPoint point = new LatLonPoint(lat, lng);
                            getQu(cityCodeNew);
                        }
                        // Every list that depends on location restarts at page 1 after each fix,
                        // whether or not a city was adopted.
                        initBanner();
                        mainPage = 1;
                        initMainList();
                        initTopList();
                        nearbyPage = 1;
                        initNearBy();
                        mIndex = 1;
                        initMkList(mIndex);
                    }
                });
            }
        }
    }

    /**
     * 获取美显信息
     */
    private void initMkList(final int index) {

        // Until a fix or city choice has set cityNew, the feed request is skipped and any running
        // refresh animation is stopped.
        if (cityNew == null) {
            RefreshUtils.dissMissRefresh(mRefreshLayout);
            return;
        }

        final String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        final String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        String userId = SharedpUtil.getString(KeyBean.id, "");

        Map<String, String> map = new HashMap<>();
        // Only filters that differ from -1 are sent; with every filter left at its default the
        // form holds just page, lat, lng, city, any hidden shop ids and user_id.
        map.put("page", index + "");
        if (TextUtils.isEmpty(lat_change)) {
            map.put("lat", lat);
        } else {
            map.put("lat", lat_change);
            L.e("坐标=====lat==" + lat_change);
        }
        if (TextUtils.isEmpty(lon_change)) {
            map.put("lng", lng);
        } else {
            map.put("lng", lon_change);
            L.e("坐标=====lng==" + lon_change);
        }

        if (!class_id.equals("-1")) {  //检索的条件id
            map.put("class_id", class_id);
        }
        if (!click_num.equals("-1")) {  //检索的条件  -  点击量
            map.put("click_num", click_num);
        }
        if (juliPosition != -1) {  //检索的条件  -  距离
            map.put("distance", "2");
        }
        if (!xiaofei_id.equals("-1")) {  //检索的条件  -  消费
            map.put("avg", xiaofei_id);
        }

        // A city picked in CityNewActivity overrides the located city.
        if (!TextUtils.isEmpty(change_city)) {
            map.put("city", change_city);
        } else {
            map.put("city", cityNew);
        }

        // Each hidden shop id becomes its own indexed field, so two hidden shops are sent as
        // shop_ids[0] and shop_ids[1].
        for (int i = 0; i < mShopIdList.size(); i++) {
            map.put("shop_ids[" + i + "]", mShopIdList.get(i));
        }
        map.put("user_id", userId);

        OkUtil.postAsyn("https://www.shop-host.example/api/beautmanage/beautlist", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                // A failed later page rolls mIndex back so that the next load-more asks for the
                // same page again; page 1 is never rolled back.
                if (index > 1) {
                    mIndex--;
                }
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        MKQListData data = JsonUtil.parseJsonToBean(response, MKQListData.class);
                        if (data != null && data.data != null) {
                            // Page 1 replaces the whole list, while an empty later page marks the
                            // end so load-more stops.
                            if (index == 1) {
                                mBean.clear();
                            } else {
                                if (data.data.size() < 1) {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }

                            // With a radius chosen, rows are kept only when their distance is
                            // below distance_num * 1000; a 3 km choice keeps rows whose distance
                            // is under 3000.
                            if (distance_num > 0) {  //设置距离筛选  distance_num
                                for (int i = 0; i < data.data.size(); i++) {
                                    LngLat start = new LngLat();
                                    LngLat end = new LngLat();

                                    end.setLongitude(Double.valueOf(data.data.get(i).lng));
                                    end.setLatitude(Double.valueOf(data.data.get(i).lat));

                                    if (TextUtils.isEmpty(lat_change)) {
                                        start.setLongitude(Double.valueOf(lng));
                                        start.setLatitude(Double.valueOf(lat));
                                    } else {
                                        start.setLongitude(Double.valueOf(lon_change));
                                        start.setLatitude(Double.valueOf(lat_change));
                                    }

                                    if (Double.parseDouble(data.data.get(i).distance) < (distance_num * 1000)) {
                                        mBean.add(data.data.get(i));
                                    }
                                }
                            } else {
                                mBean.addAll(data.data);
                            }

                            // The empty view follows the size of the whole list, so a later page
                            // that adds nothing leaves earlier rows showing.
                            if (mBean.size() > 0) {
                                mTvEmpty.setVisibility(View.GONE);
                            } else {
                                mTvEmpty.setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                        // A non-success code also rolls a later page back, like a network error.
                        if (index > 1) {
                            mIndex--;
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * 初始化图片轮播信息
     */
    private void initBanner() {
        // Loads the banner slides and the theme, new and activity images for the stored located
        // position.
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        OkUtil.postAsyn("https://www.shop-host.example/api/index/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                CsUtil.e(request.toString());
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("轮播图" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        BannerData data = JsonUtil.parseJsonToBean(response, BannerData.class);
                        if (data != null && data.data != null) {
                            BannerData.BannerD bannerD = data.data;
                            // The slide lists are cleared only when new slides arrive, so a
                            // response without slides leaves the earlier ones in place.
                            if (bannerD.slide != null && bannerD.slide.size() > 0) {
                                banners.clear();
                                bannerData.clear();
                                bannerData.addAll(bannerD.slide);
                                for (int i = 0; i < bannerD.slide.size(); i++) {
                                    banners.add(HttpUrl.photo(bannerD.slide.get(i).image));
                                }
                            }
                            // Each image slot is reloaded only when its part of the options is
                            // present; missing parts keep their current images and stored URLs.
                            if (bannerD.options != null) {
                                BannerData.BannerOther other = bannerD.options;
                                if (other.item != null) {
                                    themeImage1 = HttpUrl.photo(other.item.img1);
                                    themeImage2 = HttpUrl.photo(other.item.img2);
                                    RequestOptions options1 = new RequestOptions().error(R.mipmap.tu_1);
                                    RequestOptions options2 = new RequestOptions().error(R.mipmap.tu_2);
                                    Glide.with(MainActivity.this).load(HttpUrl.photo(other.item.img1)).apply(options1).into(main_theme1);
                                    Glide.with(MainActivity.this).load(HttpUrl.photo(other.item.img2)).apply(options2).into(main_theme2);
                                }
                                if (other.newPic != null) {
                                    newImage1 = HttpUrl.photo(other.newPic.img1);
                                    newImage2 = HttpUrl.photo(other.newPic.img2);
                                    RequestOptions options3 = new RequestOptions().error(R.mipmap.tu_3);
                                    RequestOptions options4 = new RequestOptions().error(R.mipmap.tu_4);
                                    Glide.with(MainActivity.this).load(HttpUrl.photo(other.newPic.img1)).apply(options3).into(main_new1);
                                    Glide.with(MainActivity.this).load(HttpUrl.photo(other.newPic.img2)).apply(options4).into(main_new2);
                                }
                                if (!TextUtils.isEmpty(other.activity)) {
                                    RequestOptions options4 = new RequestOptions().error(R.color.main_hint2);
                                    Glide.with(MainActivity.this).load(HttpUrl.photo(other.activity)).apply(options4).into(main_important);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error. Colour placeholders are used only while no slide
                // has been loaded into bannerData.
                if (bannerData.size() > 0) {
                    main_banner.setImagesUrl(banners);
                } else {
                    ArrayList<Integer> banners = new ArrayList<>();
                    banners.add(R.color.main_white);
                    banners.add(R.color.main_grad);
                    banners.add(R.color.main_white);
                    main_banner.setImages(banners);
                }
            }
        });
    }

    /**
     * Fetches the profile, caches its fields in shared preferences and fills the personal-center
     * views; code -1 logs the user out locally.
     */
    private void initMyInfo() {
        Map<String, String> map = new HashMap<>();
        OkUtil.postAsyn("http://www.shop-host.example/api/user/info", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");

                    if (json.optInt("code") == 1) {
                        LoginData data = JsonUtil.parseJsonToBean(response, LoginData.class);
                        if (data != null && data.data != null) {
                            LoginData.LoginBean bean = data.data;
                            SharedpUtil.putString(KeyBean.mobile, bean.mobile);
                            SharedpUtil.putString(KeyBean.avatar, bean.avatar);
                            SharedpUtil.putString(KeyBean.nickname, bean.nickname);
                            SharedpUtil.putString(KeyBean.score, bean.score);
                            SharedpUtil.putString(KeyBean.red_balance, bean.red_extractable);
                            SharedpUtil.putString(KeyBean.reward, bean.reward_extractable);
                            SharedpUtil.putString(KeyBean.spokesman, bean.spokesman);
                            SharedpUtil.putString(KeyBean.invitation, bean.invitation);
                            SharedpUtil.putString(KeyBean.reward_qrcode, bean.reward_qrcode);

                            GlUtils.loadAvatarGlide(HttpUrl.photo(bean.avatar), R.mipmap.defult_icon, me_headpic);

                            me_realname.setText(bean.nickname);
                            me_red.setText(bean.red_balance);
                            me_yong.setText(bean.reward);
                            me_socre.setText(bean.score);


                            // Shows the sign-in entry when is_scan is "0"; this method never hides
                            // it again.
                            if ("0".equals(bean.is_scan)) {
                                me_signin.setVisibility(View.VISIBLE);
                            }

                            if ("0".equals(bean.spokesman)) {
                                me_type.setText("成为代言人");
                            } else {
                                me_type.setText("代言人");
                            }

                            // is_new_score_red "0" shows how many more points are needed, "1"
                            // shows the claim label, and any other value hides both.
                            if ("0".equals(bean.is_new_score_red)) {
                                me_socreneed.setVisibility(View.VISIBLE);
                                me_socreget.setVisibility(View.INVISIBLE);
                                me_socreneed.setText(CsUtil.getString(R.string.me_short) + bean.score_need);
                            } else if ("1".equals(bean.is_new_score_red)) {
                                me_socreneed.setVisibility(View.INVISIBLE);
                                me_socreget.setVisibility(View.VISIBLE);
                            } else {
                                me_socreneed.setVisibility(View.INVISIBLE);
                                me_socreget.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else if (json.optInt("code") == -1) {
                        logout();
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refills the shared category lists; the home grid is redrawn after every response, even on
     * failure, so it always matches types.
     */
    private void initType() {
        Map<String, String> map = new HashMap<>();
        OkUtil.postAsyn("http://www.shop-host.example/api/public/classes", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        TypeData data = JsonUtil.parseJsonToBean(response, TypeData.class);
                        if (data != null && data.data != null) {
                            // Clears and refills in place because both grid adapters read the same
                            // static list object.
                            types.clear();
                            types.addAll(data.data);
                            // Rebuilds the feed filter with its all-categories entry first,
                            // followed by the fetched categories in server order.
                            mTypesList.clear();
                            initTypeList();
                            mTypesList.addAll(types);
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
                }
                if (mgAdatper != null) {
                    mgAdatper.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the combined length reported by the internal and external cache directories, or 0KB
     * when either directory is unavailable.
     */
    private void initCache() {
        if (getCacheDir() == null || getExternalCacheDir() == null) {
            me_clear.setText("0KB");
            return;
        }
        long longsize = getCacheDir().length() + getExternalCacheDir().length();
        String size = FileUtils.formetFileSize(longsize);
        me_clear.setText(size);
    }

    /**
     * Empties both cache directories and shows 0KB only when the remaining length is below 10 KB
     * (10240 bytes); otherwise the label keeps its old text.
     */
    private void clearCache() {
        if (getCacheDir() == null || getExternalCacheDir() == null) {
            return;
        }
        showLoading();
        deleteData(getCacheDir());
        deleteData(getExternalCacheDir());
        long longsize = getCacheDir().length() + getExternalCacheDir().length();
        if (longsize < 1024 * 10) {
            me_clear.setText("0KB");
        }
        closeDialog();
        ToastUtil.showToastN("已清理到最低");
    }

    /**
     * Removes the direct entries of the directory with one delete call each, without going down
     * into subdirectories.
     */
    private void deleteData(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;

        for (File file : dir.listFiles()) {
            file.delete();
        }
    }

    /**
     * Loads the districts of a city code into qus; a failed request still leaves the all-districts
     * label, so the sort popup always has one entry.
     */
    private void getQu(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        OkUtil.postAsyn("http://www.shop-host.example/api/public/district", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                qus.clear();
                qus.add("全部");
            }

            @Override
            public void onResponse(String response) {
                qus.clear();
                qus.add("全部");
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        JSONArray data = json.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json1 = data.getJSONObject(i);
                            String region = json1.optString("name");
                            if (!TextUtils.isEmpty(region)) {
                                // Duplicate and empty names are skipped, so each district appears
                                // once, in server order.
                                if (!qus.contains(region)) {
                                    qus.add(region);
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests one page of the home shop list for the current city, district and sort order at the
     * stored located position.
     */
    private void initMainList() {
        if (cityNew == null) {
            RefreshUtils.dissMissRefresh(mRefreshLayout);
            return;
        }
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("city", cityNew);
        // The district is read from the label, which both the sort popup and the city choice keep
        // up to date.
        quNew = main_address.getText().toString();
        if (!TextUtils.isEmpty(quNew) && !"全部".equals(quNew)) {
            map.put("area", quNew);
        }
        if (isScore) {
            map.put("score", "1");
        } else {
            map.put("amount", "1");
        }
        map.put("page", mainPage + "");
        OkUtil.postAsyn("https://www.shop-host.example/api/shop/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request clears page 1 and turns off load-more, so the user must pull to
                // refresh before paging again.
                if (mainPage == 1) {
                    shopList.clear();
                }
                adapter.notifyDataSetChanged();
                main_smart.setEnableLoadmore(false);
                if (main_smart.isRefreshing()) {
                    main_smart.finishRefresh();
                }
                if (main_smart.isLoading()) {
                    main_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                // Page 1 clears the list even when the response then fails to parse, which leaves
                // the list empty.
                if (mainPage == 1) {
                    shopList.clear();
                }
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        ShopData data = JsonUtil.parseJsonToBean(response, ShopData.class);
                        if (data != null && data.data != null) {
                            //集合长度为0就关闭上拉加载
                            if (data.data.size() == 0) {
                                main_smart.setEnableLoadmore(false);
                            } else {
                                main_smart.setEnableLoadmore(true);
                            }
                            if (data.data != null) {
                                shopList.addAll(data.data);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                        if (mainPage > 1) {
                            mainPage--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The refresh or load animation is stopped in every branch, including after a
                // parse error.
                if (main_smart.isRefreshing()) {
                    main_smart.finishRefresh();
                }
                if (main_smart.isLoading()) {
                    main_smart.finishLoadmore();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills the three top image slots from the first page of goods; entries after the third are
     * ignored, and slots without an entry keep their current image.
     */
    private void initTopList() {
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("lat", lat);
        map.put("lng", lng);
        OkUtil.postAsyn("https://www.shop-host.example/api/shop/goods", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);

                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        FoodData data = JsonUtil.parseJsonToBean(response, FoodData.class);
                        if (data != null && data.data != null) {
                            for (int i = 0; i < data.data.size(); i++) {
                                FoodBean bean = data.data.get(i);
                                if (i == 0) {
                                    GlUtils.loadAvatarGlide(HttpUrl.photo(bean.img), R.color.main_hint2, main_top1);
                                } else if (i == 1) {
                                    GlUtils.loadAvatarGlide(HttpUrl.photo(bean.img), R.color.main_hint2, main_top2);
                                } else if (i == 2) {
                                    GlUtils.loadAvatarGlide(HttpUrl.photo(bean.img), R.color.main_hint2, main_top3);
                                }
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
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });

    }

    /**
     * 附近列表
     */
    private void initNearBy() {

        // Uses the picked address when there is one, falling back to the stored location for any
        // coordinate it lacks; otherwise it takes the stored location on every call, so a new fix
        // moves the list.
        if (isChooseNearBy) {
            //设置选择地址之后的查询
            if (TextUtils.isEmpty(nearbyLat) || TextUtils.isEmpty(nearbyLng)) {
                nearbyLat = SharedpUtil.getString(KeyBean.locationLat, "1");
                nearbyLng = SharedpUtil.getString(KeyBean.locationLng, "1");
            }

        } else {
            String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
            String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
            nearbyLat = lat;
            nearbyLng = lng;
        }
        // The city is set only once, the first time it is empty, and then kept; a picked address
        // replaces it through onActivityResult.
        if (TextUtils.isEmpty(nearbyCity)) {
            nearbyCity = SharedpUtil.getString(KeyBean.locationCity, "定位");
        }

        Map<String, String> map = new HashMap<>();
        map.put("lat", nearbyLat);
        map.put("lng", nearbyLng);
        map.put("city", nearbyCity);
        // The nearby request always sends distance=1, and adds the category only when one other
        // than all is selected.
        map.put("distance", "1");
        if (mTypeNeBy != 0) {
            map.put("class_id", mTypeNeBy + "");
        }
        map.put("page", nearbyPage + "");
        OkUtil.postAsyn("https://www.shop-host.example/api/shop/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure page 1 is cleared and load-more is turned off, the same as in the
                // home list.
                if (nearbyPage == 1) {
                    nearbyList.clear();
                }
                adapterNy.notifyDataSetChanged();
                nearby_smart.setEnableLoadmore(false);
                if (nearby_smart.isRefreshing()) {
                    nearby_smart.finishRefresh();
                }
                if (nearby_smart.isLoading()) {
                    nearby_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                if (nearbyPage == 1) {
                    nearbyList.clear();
                }
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        ShopData data = JsonUtil.parseJsonToBean(response, ShopData.class);
                        if (data != null && data.data != null) {
                            //集合长度为0就关闭上拉加载
                            if (data.data.size() == 0) {
                                nearby_smart.setEnableLoadmore(false);
                            } else {
                                nearby_smart.setEnableLoadmore(true);
                            }
                            if (data != null && data.data != null) {
                                nearbyList.addAll(data.data);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                        // A rejected later page is rolled back so the next load-more asks for it
                        // again.
                        if (nearbyPage > 1) {
                            nearbyPage--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (nearby_smart.isRefreshing()) {
                    nearby_smart.finishRefresh();
                }
                if (nearby_smart.isLoading()) {
                    nearby_smart.finishLoadmore();

                }
                adapterNy.notifyDataSetChanged();
            }
        });
    }

    /**
     * Category grid of the home panel: one cell per entry in types, each with an image sized from
     * wwhh and padding.
     */
    public class MainGridAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return types.size();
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
            // A new cell is inflated on every call and convertView is not reused.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_grid, parent, false);
            ImageView gi = (ImageView) inflate.findViewById(R.id.main_gi);
            TextView gt = (TextView) inflate.findViewById(R.id.main_gt);
            // Each image is wwhh + 1 - padding wide and wwhh - padding tall; with wwhh 195 and
            // padding 20 that gives 176 by 175 px.
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(wwhh + 1 - padding, wwhh - padding);
            gi.setLayoutParams(rl);
            TypeData.TypeBean typeBean = types.get(position);
            GlUtils.loadAvatarGlide(HttpUrl.photo(typeBean.img), R.drawable.default_image, gi);
            gt.setText(typeBean.name);
            return inflate;
        }
    }

    /**
     * Category grid of the nearby panel: an all-categories cell first, then one cell per entry in
     * types, with the cell that matches mTypeNeBy highlighted.
     */
    public class NearbyGridAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            // One more cell than categories, for the all-categories cell at position 0.
            return types.size() + 1;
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
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_grid, parent, false);
            TextView gt = (TextView) inflate.findViewById(R.id.nearby_text);
            if (position == 0) {
                gt.setText("全部");
            } else {
                TypeData.TypeBean typeBean = types.get(position - 1);
                gt.setText(typeBean.name);
            }
            if (position == 0) {
                // The all-categories cell is highlighted when mTypeNeBy is 0; the other cells are
                // highlighted when their category id parsed as an integer equals mTypeNeBy.
                if (mTypeNeBy == position) {
                    gt.setSelected(true);
                    gt.setTextColor(CsUtil.getColor(R.color.main_logout));
                } else {
                    gt.setSelected(false);
                    gt.setTextColor(CsUtil.getColor(R.color.main_black));
                }
            } else {
                if (mTypeNeBy == Integer.valueOf(types.get(position - 1).id)) {
                    gt.setSelected(true);
                    gt.setTextColor(CsUtil.getColor(R.color.main_logout));
                } else {
                    gt.setSelected(false);
                    gt.setTextColor(CsUtil.getColor(R.color.main_black));
                }
            }

            return inflate;
        }
    }

    /**
     * Row holder with two layouts: view type 0 binds only the image, and any other type binds the
     * theme row fields.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        LinearLayout ll;
        ImageView image;
        ImageView recycler_image;
        TextView name;
        TextView des;
        TextView type;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            if (viewType == 0) {
                recycler_image = (ImageView) convertView.findViewById(R.id.recycler_image);
            } else {
                itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
                ll = (LinearLayout) convertView.findViewById(R.id.theme_ll);
                image = (ImageView) convertView.findViewById(R.id.theme_image);
                name = (TextView) convertView.findViewById(R.id.theme_name);
                des = (TextView) convertView.findViewById(R.id.theme_des);
                type = (TextView) convertView.findViewById(R.id.theme_type);
            }
        }
    }

    /**
     * Back consumes the key event. When KeyBean.lo is true, back calls logout; otherwise the first
     * press shows a toast and a second press within 1000 ms finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isWaste = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isWaste = true;
            if (KeyBean.lo) {
                logout();
            } else {
                // Shifts the previous press into times[0] and records this one in times[1];
                // presses at 5000 and 5600 ms finish, while presses at 5000 and 6200 ms only show
                // the toast again.
                System.arraycopy(times, 1, times, 0, 1);
                times[1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() > times[0] + 1000) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.pressAgain));
                } else {
                    finish();
                }
            }
        }
        return isWaste;
    }

    /**
     * 美显  留言
     *
     * @param content
     */
    private void beautComment(ListBean listBean, String content) {
        // Posts a comment on a feed item with the stored user id; on success the feed reloads from
        // page 1 so the new comment shows.
        showLoading();
        String userId = SharedpUtil.getString(KeyBean.id, "");
        Map<String, String> map = new HashMap<>();
        map.put("beaut_id", listBean.id + "");
        map.put("shop_id", listBean.shop_id + "");
        map.put("user_id", userId);
        map.put("content", content);
        OkUtil.postAsyn("http://www.shop-host.example/api/beautmanage/beautcomment", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                closeDialog();
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Any message from the server is shown whether or not the comment was
                    // accepted.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        mIndex = 1;
                        mRefreshLayout.autoRefresh();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * 美显收藏
     */
    private void beautCollect(final int position) {
        // Collects the item when is_collect is 0 and cancels the collection otherwise; on success
        // the flag is flipped locally and the row redrawn, without refetching the feed.
        showLoading();
        String userId = SharedpUtil.getString(KeyBean.id, "");
        Map<String, String> map = new HashMap<>();
        map.put("id", mBean.get(position).id + "");
        map.put("user_id", userId + "");
        String url;
        if (mBean.get(position).is_collect == 0) {  //如果没有收藏则是收藏，或者是取消收藏
            url = "http://www.shop-host.example/api/beautmanage/do_collect";
        } else {
            url = "http://www.shop-host.example/api/beautmanage/do_collect_cancel";
        }

        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                L.e(response);
                closeDialog();
                RefreshUtils.dissMissRefresh(mRefreshLayout);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        if (mBean.get(position).is_collect == 0) {
                            mBean.get(position).is_collect = 1;
                        } else {
                            mBean.get(position).is_collect = 0;
                        }


                        mAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Adapter and backing list of the feed; mBean is changed in place by initMkList and
     * beautCollect and read by the item click handlers.
     */
    private MainMkqAdapter mAdapter;
    private List<ListBean> mBean;

    /**
     * 展示红包
     */
    private void showYj() {
        // Logged-in users get a red-packet check. A packet with money above zero is shown once:
        // its id is saved under KeyBean.money_id before the dialog opens, so the same id never
        // opens it again.
        boolean isLogin = SharedpUtil.getBoolean(KeyBean.ls, false);
        if (isLogin) {
            String userId = SharedpUtil.getString(KeyBean.id, "");
            Map<String, String> map = new HashMap<>();
            map.put("user_id", userId + "");
            OkUtil.postAsyn("http://www.shop-host.example/api/beautmanage/redenvelopes", map, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    closeDialog();
                }

                @Override
                public void onResponse(String response) {
                    CsUtil.e(response);
                    L.e(response);
                    closeDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        String msg = json.optString("msg");
                        if (json.optInt("code") == 1) {
                            JSONObject data = json.getJSONObject("data");
                            String id = data.getString("id");
                            double money = data.getDouble("money");
                            if (money > 0) {
                                String money_id = SharedpUtil.getString(KeyBean.money_id, "-1");
                                if (!money_id.equals(id)) {
                                    SharedpUtil.putString(KeyBean.money_id, id);
                                    showDialog(money);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }
                }
            });
        }
    }

    /**
     * Shows the packet amount in a dialog that cannot be cancelled; tapping the packet opens the
     * detail list in MingXiActivity with type 1.
     */
    private void showDialog(double money) {
        final AlertDialog mDialog = new AlertDialog.Builder(this, R.style.dialogstyle).create();
        mDialog.setCancelable(false);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_money);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout mRltClose = (RelativeLayout) window.findViewById(R.id.rlt_close);
        LinearLayout mLltHongbao = (LinearLayout) window.findViewById(R.id.llt_hongbao);
        TextView mTvMoney = (TextView) window.findViewById(R.id.tv_money);
        mTvMoney.setText(""+money);
        mRltClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mLltHongbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                startActivity(new Intent(MainActivity.this, MingXiActivity.class).putExtra("type", 1));
            }
        });
    }

    /**
     * 更新
     */
    private void updateApp() {
        // Fetches the server's version name and download address. From API 23 on, storage
        // permission is checked before comparing versions; older releases compare at once.
        OkUtil.postAsyn("https://www.shop-host.example/api/public/getversion?", new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                L.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        apk_static_address = data.getString("apk_static_address");
                        site_apk_version = data.getString("site_apk_version");

                        if (Build.VERSION.SDK_INT >= 23) {
                            getPersimmions2();
                        } else {
                            updateApk();
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * 检查更新
     */
    private void updateApk() {
        // Marked as shown before comparing, so onResume does not check again whether or not an
        // update is offered.
        isShowUpdate = true;
        // The dialog appears only when the server version compares greater than the installed
        // version name; yes starts the download from apk_static_address.
        if (VersionUtil.compareVersion(site_apk_version, VersionUtil.getAppVersionName(getApplicationContext())) > 0) {
            final AlertDialog mDialog = new AlertDialog.Builder(this, R.style.dialogstyle).create();
            mDialog.show();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            Window window = mDialog.getWindow();
            window.setContentView(R.layout.dialog_update);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView update_des = (TextView) window.findViewById(R.id.update_des);
            TextView update_yes = (TextView) window.findViewById(R.id.update_yes);
            TextView update_no = (TextView) window.findViewById(R.id.update_no);
            update_des.setText("发现新版本，是否更新?");

            update_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    UpdateUtil.upLoadNoHasLength(MainActivity.this, apk_static_address);
                }
            });
            update_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    @TargetApi(23)
    private void getPersimmions2() {
        // Asks only for the storage permissions that are missing, under request code 1278; when
        // both are granted it goes straight to the version comparison.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            // 读写权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // 写入权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }


            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1278);
            } else {
                updateApk();
            }
        }
    }

    @TargetApi(23)
    private void showLog2() {
        // Shown when storage permission is denied during the update flow: yes opens the app
        // settings page, and no finishes this activity.
        View update = View.inflate(CSApplication.getContext(), R.layout.dialog_update, null);

        TextView update_des = (TextView) update.findViewById(R.id.update_des);
        TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
        TextView update_no = (TextView) update.findViewById(R.id.update_no);
        update_des.setText(CsUtil.getString(R.string.authorization));
        update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
        update_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                finish();
            }
        });
        PopupUtil.showViewEvery(update, main_statuTop, Gravity.CENTER, false);
    }

    /**
     * 确定要删除同店个人列表么
     */
    private void isDelete(final int shop_id) {

        // Confirms hiding a shop's items. On yes the shop id is added to mShopIdList and the feed
        // refreshes, so this and every later request leave that shop out.
        final AlertDialog mDialog = new AlertDialog.Builder(this, R.style.dialogstyle).create();
        mDialog.show();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_update);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView update_des = (TextView) window.findViewById(R.id.update_des);
        TextView update_yes = (TextView) window.findViewById(R.id.update_yes);
        TextView update_no = (TextView) window.findViewById(R.id.update_no);
        update_des.setText("您确定要消除同店内容吗?");

        update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShopIdList.add(shop_id + "");
                mDialog.dismiss();
                mRefreshLayout.autoRefresh();
            }
        });
        update_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * Tab titles and fragments of the pager, kept in the same order: index 0 is the user tab and
     * index 1 the shop tab.
     */
    private List<String> mTitleList;
    private List<Fragment> mFragments;

    /**
     * Builds titles and fragments first, then the indicator and the adapter, because both read
     * these two lists.
     */
    private void initOrder() {
        mTitleList = new ArrayList<>();
        mFragments = new ArrayList<>();
        initTitle();
        initMagicIndicator();
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragments, mTitleList);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    @ViewInject(R.id.magic_indicator)
    MagicIndicator mMagicIndicator;

    @ViewInject(R.id.viewPager)
    ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * The two lists must grow together, because the adapter pairs titles and fragments by index.
     */
    private void initTitle() {
        mTitleList.add("用户");
        mTitleList.add("商家");
        mFragments.add(MainUserFragment.newInstance());
        mFragments.add(MainShopFragment.newInstance());
    }

    /**
     * Builds a tab strip that spreads the titles across the width, colours the selected one and
     * moves the pager when a title is tapped; bind keeps the strip and the pager in step while
     * swiping.
     */
    private void initMagicIndicator() {
        mMagicIndicator.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleList == null ? 0 : mTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTitleList.get(index));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.main_youhui2));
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
                linePagerIndicator.setColors(getResources().getColor(R.color.main_youhui2));
                linePagerIndicator.setLineHeight(2);
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

    }

    /**
     * Collects the ranking-reward entries newer than the last shown time and pages forward until
     * older ones appear or a page has 9 rows or fewer; a dialog then lists what was found.
     */
    private void getYongJinData() {
        // Counts the rows of the current page only, titles included, and decides below whether the
        // next page is needed.
        mAddNumber = 0;
        String url = "http://www.shop-host.example/api/user/reward_history";
        Map<String, String> map = new HashMap<>();
        map.put("page", mPage + "");
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {

                // Only the first page clears the list, so entries collected from later pages add
                // to those of page 1.
                if (mPage == 1) {
                    yongJinList.clear();
                }
                CsUtil.e(response);


                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        MingXiData data = JsonUtil.parseJsonToBean(response, MingXiData.class);
                        if (data != null && data.data != null) {
                            if (data.data != null) {
                                Set<Map.Entry<String, ArrayList<MingXiBean>>> set = data.data.entrySet();
                                Iterator it = set.iterator();
                                Boolean isSuccess = false;

                                while (it.hasNext()) {
                                    Map.Entry<String, ArrayList<MingXiBean>> entry = (Map.Entry<String, ArrayList<MingXiBean>>) it.next();
                                    String key = entry.getKey();

                                    // Each map key becomes a title row, which is added before that
                                    // group's first matching entry; groups without matching
                                    // entries add no title.
                                    MingXiBean titleBean = new MingXiBean();
                                    titleBean.title = key;
                                    titleBean.isTitle = true;
                                    //统计本页返回的条数（含标题）
                                    mAddNumber++;

                                    ArrayList<MingXiBean> list = entry.getValue();

                                    //初始化次数
                                    int number = 0;
                                    for (int i = 0; i < list.size(); i++) {
                                        mAddNumber++;

                                        MingXiBean bean = list.get(i);
                                        bean.isTitle = false;


                                        // Only entries with this exact title are collected, and
                                        // only while nothing older has been met. With no stored
                                        // time every such entry counts; otherwise its create_time
                                        // must be later than YongJinTime.
                                        if (bean.title.equals("榜单奖励")) {

                                            //只收集上次展示时间之后的榜单奖励
                                            if ((!isSuccess && TextUtils.isEmpty(YongJinTime)) || (!isSuccess && TimeUtils.getTimeStamp(YongJinTime, "yyyy-MM-dd HH:mm:ss") < TimeUtils.getTimeStamp(bean.create_time, "yyyy-MM-dd HH:mm:ss"))) {
                                                number++;

                                                if (number == 1) {
                                                    yongJinList.add(titleBean);
                                                }

                                                yongJinList.add(bean);

                                            } else {
                                                // The first older or equal entry sets isSuccess, and
                                                // no entry after it is collected, in this group or
                                                // in later groups.
                                                isSuccess = true;
                                            }
                                        }
                                    }
                                }

                                // A page with more than 9 rows and no older entry may have more
                                // new entries after it, so the next page is requested. For
                                // example, a page of 3 titles and 8 entries gives 11 rows.
                                if (mAddNumber > 9 && !isSuccess) {
                                    mPage++;
                                    getYongJinData();
                                } else {

                                    // The first non-title row holds the newest collected time; it
                                    // is saved as the new threshold, so the next history check
                                    // shows only entries after it.
                                    if (yongJinList.size() > 0) {
                                        for (int i = 0; i < yongJinList.size(); i++) {
                                            if (!yongJinList.get(i).isTitle) {
                                                SharedpUtil.putString(KeyBean.yongjin_time, yongJinList.get(i).create_time);
                                                YongJinTime = SharedpUtil.getString(KeyBean.yongjin_time, "");
                                                showDialog();
                                                break;
                                            }
                                        }
                                    }

                                }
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
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

            }
        });
    }

    /**
     * Shows the collected commission rows in a dialog that cannot be cancelled; a row tap opens
     * the detail list in MingXiActivity with type 1, and the close icon just dismisses.
     */
    private void showDialog() {
        final AlertDialog mDialog = new AlertDialog.Builder(MainActivity.this, R.style.dialogstyle).create();
        mDialog.show();

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();

        window.setContentView(R.layout.dialog_yongjin);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ListView mListView = (ListView) window.findViewById(R.id.listView);
        ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mDialog.dismiss();
                startActivity(new Intent(MainActivity.this, MingXiActivity.class).putExtra("type", 1));
            }
        });
        YongJinBDAdapter hongBaoAdapter = new YongJinBDAdapter(MainActivity.this, yongJinList, R.layout.item_yongjin_list_new);
        mListView.setAdapter(hongBaoAdapter);
        // Must come after setAdapter, because the height is measured from the adapter's first row.
        setListViewHeight(mListView);
    }

    /**
     * Caps the list at five rows of visible height; with 7 rows of 120 px each the list gets 5 *
     * 120 = 600 px and scrolls for the rest.
     */
    private void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            // 固定列表高度，最多显示5项
            View listItem = listAdapter.getView(0, null, listView);
            // Measures the first row with unspecified size to get the height of a single row; the
            // caller provides at least one row.
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();
            int adapterCount = listAdapter.getCount();

            ViewGroup.LayoutParams layoutParams = null;
            if (adapterCount <= 5) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (adapterCount > 5) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeight * 5);
            }
            listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Page of the commission history; onResume resets it to 1, and getYongJinData raises it while
     * it walks forward.
     */
    int mPage = 1;
    private Boolean isShow = false;
    /**
     * Title and entry rows collected across pages for the commission dialog.
     */
    ArrayList<MingXiBean> yongJinList = new ArrayList<>();

    /**
     * Creation time of the newest commission entry already shown, read when the activity is
     * constructed and updated after each dialog; an empty value makes every ranking-reward entry
     * count as new.
     */
    String YongJinTime = SharedpUtil.getString(KeyBean.yongjin_time, "");

    /**
     * Row count of the page being read, titles included, compared with 9 to decide whether to
     * request the next page.
     */
    int mAddNumber = 0;

}
