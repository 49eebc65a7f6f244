/*
 * Shows one shop on an AMap MapView, using lat, lng, name, distance and address from the launching
 * intent, by centring the camera on that point and adding a marker there, with the user's location
 * dot enabled. The activity forwards its lifecycle calls to the MapView, and showTouMing runs
 * again on every resume, clearing and redrawing the marker. The go button starts navigation to the
 * shop through AMapUtils when the package checked by isAvilible is installed; otherwise it opens a
 * web navigation URL with an ACTION_VIEW intent.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.NaviPara;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ShopMapActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;//顶部状态栏
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.shopm_map)
    MapView shopm_map;
    @ViewInject(R.id.shopm_name)
    TextView shopm_name;
    @ViewInject(R.id.shopm_distance)
    TextView shopm_distance;
    @ViewInject(R.id.shopm_address)
    TextView shopm_address;
    @ViewInject(R.id.shopm_go)
    TextView shopm_go;

    /**
     * map is fetched once in initView, and setUpMap and showTouMing both use it, so initView must
     * run before them.
     */
    private AMap map;// 高德地图
    /**
     * When either lat or lng is empty, showTouMing overwrites both with the stored location values
     * (default "1"), and go then uses those same values.
     */
    private String lat;
    private String lng;
    private String name;
    private String distance;
    private String address;

    /**
     * Holds the options of the most recently added marker and is rebuilt on each showTouMing call.
     */
    MarkerOptions tmMarker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopmap);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        // The MapView gets its own onCreate with the saved state before initView asks it for the
        // map.
        shopm_map.onCreate(savedInstanceState);
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        name = getIntent().getStringExtra("name");
        distance = getIntent().getStringExtra("distance");
        address = getIntent().getStringExtra("address");
        initView();
        // onResume also calls showTouMing, so on first launch it runs twice; map.clear() at its
        // start keeps this from leaving two markers.
        showTouMing();
    }

    private void initView() {
        titlebar_text.setText("商家地图");
        titlebar_left.setOnClickListener(this);
        shopm_go.setOnClickListener(this);
        if (map == null) {
            map = shopm_map.getMap();
            map.getUiSettings().setRotateGesturesEnabled(false);// 禁止手势旋转
            // zoomBy changes the zoom by 8 levels relative to the current level rather than
            // setting an absolute level.
            map.moveCamera(CameraUpdateFactory.zoomBy(8));
            setUpMap();
        }
        shopm_name.setText(name);
        // distance is parsed and formatted only when it has text; otherwise the view keeps its
        // layout text.
        if(!TextUtils.isEmpty(distance))
            shopm_distance.setText(FileUtils.formetDistance(Double.parseDouble(distance), 1));
        shopm_address.setText(address);
    }

    /**
     * 设置gps点
     */
    private void setUpMap() {
        // Setting alpha 0 for the stroke and fill colours and a stroke width of 0 hides the
        // accuracy circle, so only the gps_point icon is drawn.
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.gps_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(0);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 将自定义的 myLocationStyle 对象添加到地图上
        map.setMyLocationStyle(myLocationStyle);
        map.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle override forwards to the MapView so the map can pause, resume, save and
        // release its resources along with the activity.
        shopm_map.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shopm_map.onResume();
        showTouMing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shopm_map.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shopm_map.onSaveInstanceState(outState);
    }

    /** 在中心点设置透明点 */
    private void showTouMing() {
        // clear removes every overlay, including the marker from an earlier call, before a new one
        // is added.
        map.clear();
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            lat = SharedpUtil.getString(KeyBean.locationLat, "1");
            lng = SharedpUtil.getString(KeyBean.locationLng, "1");
        }
        // Latitude comes first: lat "31.2" and lng "121.5" give LatLng(31.2, 121.5), and the
        // camera moves there without changing the zoom.
        LatLng center = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        map.moveCamera(CameraUpdateFactory.newLatLng(center));
        BitmapDescriptor toumingBitmap = BitmapDescriptorFactory.fromResource(R.drawable.touming);
        tmMarker = new MarkerOptions().position(center).icon(toumingBitmap);
        map.addMarker(tmMarker);
    }

    private void go() {
        try {
            // Navigation goes through AMapUtils only when the package name passed to isAvilible is
            // found among the installed packages.
            if(isAvilible(this,"com.autonavi.minimap")){
                NaviPara naviPara = new NaviPara();
                naviPara.setTargetPoint(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                naviPara.setNaviStyle(3);
                AMapUtils.openAMapNavi(naviPara, this);
            }else{
                // The web route takes the stored device location as the start and the shop's lat
                // and lng as the destination, both inserted into the URL as raw strings.
                String locationLat = SharedpUtil.getString(KeyBean.locationLat, "1");
                String locationLng = SharedpUtil.getString(KeyBean.locationLng, "1");
                String url = "http://uri.amap.com/navigation?from="+locationLat+","+locationLng+",我的位置&to= "+lat+","+lng+",目的地&mode=walk&policy=1&src=mypage&coordinate=gaode&callnative=0";
                ToastUtil.showToastN("未安装高德地图");
                Intent intent =  new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
            }
        } catch (AMapException e) {
           // An AMapException thrown by openAMapNavi is shown to the user as a toast with its
           // error message.
           ToastUtil.showToastN(e.getErrorMessage());
        }
    }

    /**
     * Collects the name of every installed package from getInstalledPackages(0) and checks whether
     * packageName is among them; a null package list gives false.
     */
    public boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从packageInfos中将包名字逐一取出，压入packageNames中
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the title bar's window token before the click is
        // dispatched.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
                case R.id.shopm_go:
                    go();
                    break;
            default:
                break;
        }
    }
}
