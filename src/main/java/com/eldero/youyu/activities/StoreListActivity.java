/*
 * Shop picker: lists shops near a location, filtered by name and paged, and returns the shop the
 * user marks. Each resume starts a one-shot AMap location fix. The listener saves the city, city
 * code and coordinates to SharedpUtil, then calls initNearBy. initNearBy posts lat, lng, page and
 * name and fills mShopBeans, clearing it for page 1 and appending otherwise. Typing in the search
 * box, pull-to-refresh and load-more reset or advance mIndex and go through getData, which locates
 * again as long as nearbyCity is empty. Tapping a row marks its shop, and the title bar's confirm
 * item hands the marked shop back through setResult.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.eldero.youyu.R;
import com.eldero.youyu.adapters.StoreListAdapter;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.beans.ShopData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.RefreshUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadmoreListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_leftt)
    TextView titlebar_leftt;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.et_seache)
    EditText et_seache;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.listView)
    ListView listView;

    /**
     * True until the GPS-off prompt has been shown, so this instance shows it at most once.
     */
    private boolean isFirst = true;
    /**
     * The GPS-off prompt of this location attempt is up; a failed fix leaves it open.
     */
    private boolean isTip = false;
    /**
     * A new client is built on every initLocation call; onDestroy stops and destroys only the one
     * held here last.
     */
    private AMapLocationClient mLocationClient;
    private String cityNew = "";
    private String cityCodeNew;
    private boolean isNew = false;
    /**
     * Page number sent to the server, starting at 1. Resume, refresh and each search change reset
     * it to 1; load-more increments it.
     */
    private int mIndex = 1;
    private StoreListAdapter mAdapter;
    private List<ShopBean> mShopBeans;
    /**
     * Coordinates and city for the nearby query, kept as strings. They are set from a 1236 result,
     * and initNearBy fills them from SharedpUtil when they are empty.
     */
    private String nearbyLat;
    private String nearbyLng;
    private String nearbyCity;
    private String nearbyTitle;
    /**
     * Current search text, trimmed; it is sent on every query, even when empty.
     */
    private String name = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);

        initView();
    }


    private void initView() {
        titlebar_text.setText("店铺列表");
        titlebar_rightt.setText("确定");
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);

        et_seache.addTextChangedListener(mTextWatcher);

        mShopBeans = new ArrayList<>();
        // The adapter is built over mShopBeans, and the list is only changed in place with clear
        // and addAll, never reassigned.
        mAdapter = new StoreListAdapter(this, mShopBeans, R.layout.item_store_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change of the text starts a new request from page 1, so typing a word sends
            // one request per keystroke.
            name = s.toString().trim();
            mIndex = 1;
            getData();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including from the GPS settings page, starts locating again
        // from page 1.
        mIndex = 1;
        initLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.titlebar_left:
                this.finish();
                break;
            case R.id.titlebar_right:
                ShopBean bean = null;
                // Scans the whole list and keeps the last marked shop, so if several are marked,
                // the one furthest down the list wins.
                for (int i = 0; i < mShopBeans.size(); i++) {
                    if (mShopBeans.get(i).getBoolean()) {
                        bean = mShopBeans.get(i);
                    }
                }
                if (bean == null) {
                    ToastUtil.showToastN("请选择店铺~~");
                    return;
                }

                Intent it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result_data", bean);
                it.putExtra("bunder_data", bundle);
                // The shop sits in a Bundle under "result_data", nested under "bunder_data", so the
                // caller must unwrap both keys.
                setResult(RESULT_OK, it);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocationClient stays null until initLocation first runs from onResume.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mIndex = 1;
        getData();
        // A pull down re-enables load-more, which a short page may have switched off through
        // finishLoadMoreWithNoMoreData.
        refreshLayout.setEnableLoadmore(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // mIndex is advanced before the request; the response handler reads it to choose between
        // replacing and appending.
        mIndex++;
        getData();
    }

    private void getData() {
        // While nearbyCity is empty, a request locates again instead of querying, and a successful
        // fix then queries through the listener. initNearBy itself fills nearbyCity, so later
        // calls go straight to the query.
        if (TextUtils.isEmpty(nearbyCity)) {
            initLocation();
        } else {
            initNearBy();
        }
    }

    /**
     * 附近
     */
    private void initNearBy() {
        // Missing coordinates fall back to the last saved fix, or "1" when none was saved. Both
        // strings are replaced together when either is empty.
        if (TextUtils.isEmpty(nearbyLat) || TextUtils.isEmpty(nearbyLng)) {
            nearbyLat = SharedpUtil.getString(KeyBean.locationLat, "1");
            nearbyLng = SharedpUtil.getString(KeyBean.locationLng, "1");
        }
        if (TextUtils.isEmpty(nearbyCity)) {
            nearbyCity = SharedpUtil.getString(KeyBean.locationCity, "定位");
        }
        Map<String, String> params = new HashMap<>();
        params.put("lat", nearbyLat);
        params.put("lng", nearbyLng);
        params.put("distance", "1");
        params.put("page", mIndex + "");
        params.put("name", name + "");
        OkUtil.postAsyn("http://www.shop.example/api/shop/index", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                RefreshUtils.dissMissRefresh(refreshLayout);
                closeDialog();
            }

            @Override
            public void onResponse(String json) {
                try {
                    RefreshUtils.dissMissRefresh(refreshLayout);
                    closeDialog();
                    Log.e("返回的信息==", json);
                    L.e("信息==" + json);
                    JSONObject jsonO = new JSONObject(json);
                    String msg = jsonO.optString("msg");
                    if (jsonO.optInt("code") == 1) {
                        ShopData data = JsonUtil.parseJsonToBean(json, ShopData.class);
                        // Page 1 replaces the list. A later page that comes back empty marks the
                        // end for load-more, and its empty data is still appended.
                        if (mIndex == 1) {
                            mShopBeans.clear();
                        } else {
                            if (data.data.size() < 1) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        mShopBeans.addAll(data.data);
                        RefreshUtils.dissMissRefresh(refreshLayout);
                        mAdapter.notifyDataSetChanged();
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
     * 初始化定位
     */
    private void initLocation() {
        // The loading dialog is closed in the initNearBy callbacks after a successful fix, and
        // by the location callback after a failed one.
        showLoading();
        isTip = false;

        // The GPS check runs only on the first attempt; later attempts locate without prompting,
        // even if GPS is still off.
        LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (isFirst && !locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isFirst = false;
            isTip = true;
            // The prompt's button closes the dialog and opens the system location settings. Coming
            // back from there runs onResume, which locates again.
            showTextCenter("未打开GPS，无法定位", "打开", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
        }
        // The options below ask for a single fix with address data, in high-accuracy mode,
        // allowing cached and mock locations.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(new MyLocationListenner());
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setNeedAddress(true);
        //允许模拟定位
        option.setMockEnable(true);
        //设置定位间隔
        option.setInterval(0);
        //设置为单次定位
        option.setOnceLocation(true);
        //使用缓存定位
        option.setLocationCacheEnable(true);
        //设置高精度定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(option);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes mShopBeans directly, which holds because the ListView has no header
        // views. The mark is set on the shared list and shown by notifyDataSetChanged.
        mAdapter.initAdapter(mShopBeans);
        Log.e("数据=", mShopBeans.toString());
        mShopBeans.get(position).setBoolean(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by result code, not request code. 1235 carries a city name and city
        // code. 1236 carries coordinates, a city and a title, and triggers a query at once. Any
        // other result, including the return from GPS settings, is ignored here.
        if (resultCode == 1235) {
            cityNew = data.getStringExtra("city");
            cityCodeNew = data.getStringExtra("cityCode");
        } else if (resultCode == 1236) {
            nearbyLat = data.getStringExtra("lat");
            nearbyLng = data.getStringExtra("lng");
            nearbyCity = data.getStringExtra("city");
            nearbyTitle = data.getStringExtra("title");
            initNearBy();
        }

    }
    /**
     * 获取到定位
     */
    public class MyLocationListenner implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A failed fix closes the loading dialog (the GPS-off prompt stays); no list request
            // follows it (a pull down locates again).
            if (amapLocation != null) {
                // Error code 0 is the success case; the fix is saved before the list query is
                // posted.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    double locationLat = amapLocation.getLatitude();
                    double locationLng = amapLocation.getLongitude();
                    String address = amapLocation.getAddress();
                    String country = amapLocation.getCountry();
                    String province = amapLocation.getProvince();
                    String city = amapLocation.getCity();
                    String adCode = amapLocation.getAdCode();
                    String district = amapLocation.getDistrict();
                    String street = amapLocation.getStreet();
                    String getAoiName = amapLocation.getAoiName();
                    String description = amapLocation.getDescription();
                    String getPoiName = amapLocation.getPoiName();
                    CsUtil.e("定位getAddress:" + address + " getStreet:" + street + " getAoiName" + getAoiName + " getDescription" + description + " getPoiName" + getPoiName);
                    //保存当前城市
                    SharedpUtil.putString(KeyBean.locationCity, city);
                    SharedpUtil.putString(KeyBean.locationCityCode, adCode);
                    // A string form longer than 14 characters loses its last 6. For example,
                    // "39.90923456789012" (17 characters) is stored as "39.90923456" (11
                    // characters), while 14 characters or fewer are stored unchanged.
                    if ((locationLat + "").length() > 14) {//过长时截掉末尾6位
                        SharedpUtil.putString(KeyBean.locationLat, (locationLat + "").substring(0, (locationLat + "").length() - 6));
                    } else {
                        SharedpUtil.putString(KeyBean.locationLat, locationLat + "");
                    }
                    if ((locationLng + "").length() > 14) {//过长时截掉末尾6位
                        SharedpUtil.putString(KeyBean.locationLng, (locationLng + "").substring(0, (locationLng + "").length() - 6));
                    } else {
                        SharedpUtil.putString(KeyBean.locationLng, locationLng + "");
                    }
                    // These read-backs only feed the log line that follows.
                    String lat1 = SharedpUtil.getString(KeyBean.locationLat, "1");
                    String lng1 = SharedpUtil.getString(KeyBean.locationLng, "1");
                    CsUtil.e("定位lat1:" + lat1 + " lng1:" + lng1);
                    // initNearBy updates views and the adapter, so it is posted to the UI thread.
                    CsUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            initNearBy();
                        }
                    });
                } else {
                    CsUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isTip) {
                                closeDialog();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int[] hideSoftByEditViewIds() {
        // Names the search box, by id here and by view below, for the two BaseActivity hooks this
        // class overrides.
        int[] ids = {R.id.et_seache};
        return ids;
    }

    @Override
    public View[] filterViewByIds() {
        View[] views = {et_seache};
        return views;
    }

}
