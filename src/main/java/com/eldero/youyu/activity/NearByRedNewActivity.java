/*
 * Shows a map centred on the device's position and marks nearby shops that offer red packets;
 * tapping a shop's marker opens that shop's detail screen. onCreate sets up the map and registers
 * the activity as the map's own location source, so enabling my-location makes the map call
 * activate, which starts locating. Only the first fix is used: it centres the camera, stores the
 * point in mCurLatLonPoint, drops a centre marker and fetches nearby shops. getData posts that
 * point and, on success, rebuilds mBean with one marker per shop, which onMarkerClick later
 * matches back by coordinates. The refresh button repeats the query after clearing the map, and
 * the map view's lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.eldero.youyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.eldero.youyu.R;
import com.eldero.youyu.base.BaseMapActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.MapLoactionBean;
import com.eldero.youyu.beans.RedData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.LocationUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近红包
 */
public class NearByRedNewActivity extends BaseMapActivity implements LocationSource, AMap.OnMarkerClickListener {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.mapView)
    MapView mMapView;
    @BindView(R.id.rlt_base)
    RelativeLayout mRltBase;
    /**
     * Only the first location fix acts. Once this flag turns false, later fixes from the locator
     * are ignored.
     */
    private boolean isFirstLocation = true;
    private AMap aMap;
    private LocationUtil locationUtil;
    private String mCurrentCityName = "";
    /**
     * Point of the first fix. It stays null until then, and getData returns early while it is
     * null.
     */
    private MapLoactionBean mCurLatLonPoint;
    /**
     * Shops from the latest response, kept so a tapped marker can be matched back to its shop by
     * latitude and longitude.
     */
    private ArrayList<RedData.RedBean> mBean = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nearby_red_new;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        mIvRight.setImageResource(R.mipmap.shuaxin);
        mTvTitle.setText("附近红包");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // This looks up the same view id that ButterKnife bound. The map view must get onCreate
        // before init() asks it for the map.
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        if (aMap == null) {
            aMap = mMapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setLogoBottomMargin(-50);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setZoomPosition(1);
        }
        setMapView();
    }

    private void setMapView() {
        // locationUtil must exist before the location source is set and my-location is enabled,
        // because enabling it makes the map call activate, which uses locationUtil.
        setLocationCallBack();
        aMap.setLocationSource(this);// 设置定位监听
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.setMyLocationEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.moveCamera(CameraUpdateFactory.changeTilt(30));
        aMap.setOnMarkerClickListener(this);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Transparent fill and stroke are meant to hide the accuracy circle around the location
        // dot.
        myLocationStyle.radiusFillColor(android.R.color.transparent);
        myLocationStyle.strokeColor(android.R.color.transparent);
        aMap.setMyLocationStyle(myLocationStyle);

    }

    /**
     * 地图定位结果回调
     */
    private void setLocationCallBack() {
        locationUtil = new LocationUtil();
        locationUtil.setLocationCallBack(new LocationUtil.ILocationCallBack() {
            @Override
            public void callBack(String city, String address, double lat, double lgt, AMapLocation aMapLocation) {
                if (isFirstLocation) {
                    isFirstLocation = false;
                    mCurrentCityName = city;
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lgt)));
                    mCurLatLonPoint = new MapLoactionBean(address, lat, lgt);
                    L.e("经度==" + lat);
                    L.e("纬度==" + lgt);
                    if (mListener != null) {
                        mListener.onLocationChanged(aMapLocation); // 显示系统小蓝点(正常情况使用)
                    }
                    // This draws the centre marker that onMarkerClick recognises by
                    // mCurLatLonPoint and skips.
                    locationUtil.addMarkerInScreenCenter(aMap, lat, lgt);
                    // Mode 1 draws onto the map without clearing it first; only mode 2 clears it.
                    getData(1);
                }
            }
        });
    }

    private LocationSource.OnLocationChangedListener mListener = null;
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The map calls this once my-location is enabled. The listener is kept so the first fix
        // can be handed to it.
        mListener = onLocationChangedListener;
        locationUtil.startLocate(getApplicationContext());
    }

    @Override
    public void deactivate() {
        // Once deactivated, no listener remains to receive the blue-dot update, and locating stops.
        mListener = null;
        // Both this and onDestroy call stopLocate, so locating ends on whichever comes first.
        locationUtil.stopLocate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Locating that has not answered yet ends with the screen.
        locationUtil.stopLocate();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        String shop_id = "";
        String shop_name = "";
        // Scans every shop and keeps the last one whose stored coordinates exactly equal the
        // marker's. With no match, the id and name stay empty strings.
        for (int i = 0; i < mBean.size(); i++) {
            if (marker.getPosition().latitude == mBean.get(i).lat && marker.getPosition().longitude == mBean.get(i).lng) {
                shop_id = mBean.get(i).shop_id;
                shop_name = mBean.get(i).shop_name;
            }
        }
        L.e("次数============================");
        // The centre marker sits at mCurLatLonPoint, so a tap on it opens nothing; any other
        // marker opens the shop detail.
        if (marker.getPosition().latitude != mCurLatLonPoint.getLat() || marker.getPosition().longitude != mCurLatLonPoint.getLng()) {
            Intent intent = new Intent(mContext, ShoppDetailActivity.class)
                    .putExtra("id", shop_id + "")
                    .putExtra("title", shop_name + "")
                    .putExtra("zhe", "")
                    .putExtra("from", "1")
                    .putExtra("city", "");
            startActivity(intent);
        }
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }
    /**
     * number picks the mode: 2 clears the map before redrawing, and any other value draws over
     * what is already there. The request posts the first-fix coordinates with a distance of 3000,
     * type 1 and the stored token.
     */
    private void getData(final int number) {
        // 尚未定位成功时没有坐标可查
        if (mCurLatLonPoint == null) {
            return;
        }
        showLoading();
        String token = SharedpUtil.getString(KeyBean.token, "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("lat", mCurLatLonPoint.getLat() + "");
        map.put("lng", mCurLatLonPoint.getLng() + "");
        map.put("distance", "3000");
        map.put("type", "1");
        map.put("token", token);
        OkUtil.postAsyn("https://www.api.example/api/shop/red", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure only closes the loading dialog. The markers and mBean stay as
                // they were.
                closeDialog();
            }
            @Override
            public void onResponse(String response) {
                closeDialog();
                // mBean is emptied before parsing, then refilled with one shop per marker drawn
                // below.
                mBean.clear();
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        RedData redData = JsonUtil.parseJsonToBean(response, RedData.class);
                        if (redData != null && redData.data != null) {
                            if (number == 2) {
                                // Clearing removes every marker, which is why the centre marker is
                                // drawn again just below.
                                AMap aMap = mMapView.getMap();
                                aMap.clear();
                            }
                            if (mCurLatLonPoint != null) {
                                locationUtil.addMarkerInScreenCenter(aMap, mCurLatLonPoint.getLat(), mCurLatLonPoint.getLng());
                            }
                            for (int i = 0; i < redData.data.size(); i++) {
                                RedData.RedBean bean = redData.data.get(i);
                                mBean.add(bean);
                                // Each shop gets its own marker at its coordinates, in the same
                                // order as it is added to mBean.
                                locationUtil.getMarkerOption2(aMap, bean.lat, bean.lng);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged. No toast appears, and the map keeps
                    // what it showed.
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick({R.id.iv_right, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The refresh icon runs the query in mode 2, so the old markers are wiped first.
            case R.id.iv_right:
                getData(2);
                break;
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
