/*
 * Shows a map centred on the device location with red-packet shop markers loaded from the server,
 * and opens a shop's detail screen when one of those markers is tapped. initData posts the stored
 * location to the red-packet endpoint and fills reds and mRedBeanList in step. The location client
 * keeps delivering fixes that are saved to shared preferences and drawn through updateMarker.
 * updateMarker clears the map and redraws the current-position marker plus one marker per entry in
 * reds whenever the drawn position changes. isMove and fixCount, shared by the camera listener and
 * the location listener, decide whether a new fix may recenter the camera after the map has moved.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.eldero.youyu.R;
import com.eldero.youyu.activity.ShoppDetailActivity;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.RedData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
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
 * 附近红包
 */
public class NearbyRedActivity extends BaseActivity implements View.OnClickListener {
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

    @ViewInject(R.id.nearby_map)
    MapView nearby_map;

    // 设置当前位置
    MarkerOptions crMarker;
    private BitmapDescriptor currentBitmap;
    private BitmapDescriptor redBitmap;
    private AMap map;
    private AMapLocationClient mLocationClient;
    /**
     * Position last drawn by updateMarker; both start at 0, which onResponse reads as nothing
     * drawn yet.
     */
    private double lat, lng;
    private boolean isLocation = false;
    private boolean isMove = false; //地图是否移动
    /**
     * Fixes counted since the last finished camera move; with max it delays recentering after a
     * move.
     */
    private int fixCount = 0;
    private int max = 2;
    /**
     * Parallel lists: once a response is parsed, entry i of reds is the position of entry i of
     * mRedBeanList.
     */
    private ArrayList<LatLng> reds = new ArrayList<>();
    private ArrayList<RedData.RedBean> mRedBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearbyred);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        // MapView needs its lifecycle forwarded; this call and the onPause, onResume, onDestroy
        // and onSaveInstanceState overrides below pass each callback on.
        nearby_map.onCreate(savedInstanceState);
        // initView assigns map and seeds reds before the request and the location client start,
        // since both of their callbacks can reach updateMarker.
        initView();
        initData();
        initLocation();
    }

    private void initView() {
        titlebar_text.setText("附近红包");
        titlebar_righti.setBackgroundResource(R.mipmap.shuaxin);
        titlebar_righti.setVisibility(View.VISIBLE);

        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);

        // map is obtained once, and setUpMap configures its location layer at that point.
        if (map == null) {
            map = nearby_map.getMap();
            map.getUiSettings().setRotateGesturesEnabled(false);//旋转
            // zoomBy(6) zooms in six levels relative to the map's starting zoom.
            map.moveCamera(CameraUpdateFactory.zoomBy(6));//放大
            setUpMap();
        }

        // 移动后
        map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // fixCount only counts up to max (2), so it never equals 3 here. Every finished camera
                // change, including one triggered by moveCamera, therefore marks the map as moved
                // and restarts the count.
                if (fixCount != 3) isMove = true;
                fixCount = 0;
                // Any camera stop, including a user pan, redraws with the camera centre as the
                // drawn position, while crMarker stays at the last fix.
                updateMarker(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        });
        // 点击店铺
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Index i in reds corresponds to index i in mRedBeanList; the stored-location seed
                // has no bean and opens nothing. Matching uses exact double equality, so each red
                // point at the same spot starts its own detail screen.
                for (int i = 0; i < reds.size() && i < mRedBeanList.size(); i++) {
                    if (marker.getPosition().latitude == (reds.get(i).latitude)
                            && marker.getPosition().longitude == (reds.get(i).longitude)) {
                        startActivity(new Intent(NearbyRedActivity.this, ShoppDetailActivity.class)
                                .putExtra("id", "" + mRedBeanList.get(i).shop_id)
                                .putExtra("title", "" + mRedBeanList.get(i).shop_name)
                                .putExtra("zhe", "")
                                .putExtra("from", "1")
                                .putExtra("city", ""));
                    }
                }
                // Returning true marks every marker click as handled, red packet or current
                // position alike.
                return true;
            }
        });

        currentBitmap = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);//当前位置
        redBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.hongbao);//红包
        String locationLat =SharedpUtil.getString(KeyBean.locationLat, "1");
        String locationLng = SharedpUtil.getString(KeyBean.locationLng, "1");
        // The stored location is drawn as a red marker until the first response clears reds.
        reds.add(new LatLng(Double.parseDouble(locationLat), Double.parseDouble(locationLng)));
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        map.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point));
        // Alpha 0 on border and fill with width 0 hides the accuracy circle, leaving only the
        // gps_point icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        map.setMyLocationStyle(myLocationStyle);
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE/* 定位一次，且将视角移动到地图中心点 */);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nearby_map.onPause();
        // Location stops here and restarts in onResume, so no fixes arrive while the screen is
        // hidden.
        if (mLocationClient != null) mLocationClient.stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nearby_map.onResume();
        if (isLocation) {
            isLocation = false;
            initLocation();
        }
        if (mLocationClient != null) mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nearby_map.onDestroy();
        if (mLocationClient != null) mLocationClient.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        nearby_map.onSaveInstanceState(outState);
    }

    /**
     * 数据
     */
    private void initData() {
        // The request uses the stored location, not the live fix, so before any fix it sends
        // "1","1".
        String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
        String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        // Only page 1 is requested, with distance "3000" and type "1" fixed; the refresh button
        // resends it with whatever location is stored by then.
        map.put("distance", "3000");
        map.put("type", "1");
        map.put("page", "1");//页码
        OkUtil.postAsyn("https://shop.example/api/shop/red", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request removes every point, the seed included, but keeps mRedBeanList
                // and does not redraw.
                reds.clear();
            }

            @Override
            public void onResponse(String response) {
                // Both lists are emptied first, so a response replaces rather than appends; if the
                // JSON cannot be parsed they stay empty.
                reds.clear();
                mRedBeanList.clear();
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Any code other than 1 shows msg as a toast when it is non-empty and leaves
                    // both lists empty.
                    if (json.optInt("code") == 1) {
                        RedData data = JsonUtil.parseJsonToBean(response, RedData.class);
                        if (data != null && data.data != null) {
                            for (int i = 0; i < data.data.size(); i++) {
                                RedData.RedBean redBean = data.data.get(i);
                                // Bean and LatLng are added in the same step, keeping index i
                                // aligned for the marker click handler.
                                mRedBeanList.add(redBean);
                                reds.add(new LatLng(redBean.lat, redBean.lng));
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Redraws the new red points at the position drawn last, if one was drawn.
                double drawnLat = NearbyRedActivity.this.lat, drawnLng = NearbyRedActivity.this.lng;
                // Both are 0 only before the first draw; then the redraw is skipped and the next
                // fix draws the points.
                if (drawnLat != 0 || drawnLng != 0) {
                    // NaN never equals any double, so updateMarker's change test passes even
                    // though the same coordinates are passed back in.
                    NearbyRedActivity.this.lat = Double.NaN;
                    updateMarker(drawnLat, drawnLng);
                }
            }
        });

    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // 声明mLocationOption对象
        AMapLocationClientOption mLocationOption = null;
        // 初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(new MyLocationListenner());
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(true);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(3000);
        //是否开启缓存
        mLocationOption.setLocationCacheEnable(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    // 设置当前位置
    private void updateMarker(double newlat, double newlng) {
        // Exact comparison: a repeated fix or camera target at the drawn point leaves the map
        // untouched.
        if (lat != newlat || lng != newlng) {
            lat = newlat;
            lng = newlng;
            //更新Marker时要先清除地图上绘制的marker，否则上次绘制的依然存在。
            CsUtil.e("fixCount:" + fixCount + " isMove:" + isMove);
            map.clear();
            // 设置当前位置
            map.addMarker(crMarker);
            // The camera follows only while the map is not marked as moved; moveCamera then ends
            // in onCameraChangeFinish, which sets isMove and resets fixCount.
            if (!isMove) {
                //地图加载后移动到此经纬度
                LatLng latlng = new LatLng(lat, lng);
                map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
            }

            //设置红包点
            for (int i = 0; i < reds.size(); i++) {
                // Every entry of reds gets a clickable red marker; before the first response that
                // is only the stored-location seed.
                LatLng rl = new LatLng(reds.get(i).latitude, reds.get(i).longitude);
                MarkerOptions tmMarker = new MarkerOptions().position(rl).icon(redBitmap);
                map.addMarker(tmMarker).setClickable(true);
            }


        }
    }

    @Override
    public void onClick(View v) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // The refresh icon reloads the points by calling initData again.
                initData();
                break;
        }
    }

    /**
     * 实现定位回调
     */
    public class MyLocationListenner implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null fix or one with a non-zero error code is ignored: nothing is saved and the
            // map is left alone.
            if (location != null && location.getErrorCode() == 0) {
                // These are the keys initData and NearbyAddActivity.search read back; coordinates
                // are stored as strings built by concatenation.
                SharedpUtil.putString(KeyBean.locationCityCode, location.getAdCode());
                SharedpUtil.putString(KeyBean.locationCity, location.getCity());
                SharedpUtil.putString(KeyBean.locationLat, location.getLatitude() + "");
                SharedpUtil.putString(KeyBean.locationLng, location.getLongitude() + "");

                LatLng currentLL = new LatLng(location.getLatitude(), location.getLongitude());
                // crMarker is replaced on every good fix, even while isMove holds back the redraw,
                // so the next updateMarker shows the latest position.
                crMarker = new MarkerOptions().position(currentLL).icon(currentBitmap);
                //设置了一个marker后需要刷新一次地图，否则设置的marker不一定立刻会更新在地图上
                if (isMove) {
                    // While the map counts as moved, fixes are counted. The third one after a move
                    // (fixCount 0→1, 1→2, then equal to max) clears isMove, so the next fix can
                    // recenter the map.
                    if (fixCount == max) {
                        // With the 3000 ms interval set in initLocation, this is roughly nine
                        // seconds of fixes after a move before one may recenter again.
                        isMove = false;
                    } else
                        fixCount++;
                } else {
                    // updateMarker changes the map, so it is posted through CsUtil.runOnUIThread
                    // rather than called directly.
                    CsUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            updateMarker(location.getLatitude(), location.getLongitude());
                        }
                    });
                }

            }
        }
    }
}
