/*
 * Lets the user choose a location to send back to the caller: it shows the city passed in, starts
 * an AMap location request and shows the resolved address, and runs a keyword POI search inside
 * the selected city as the user types. Results land in startbeans, which the inner adapter
 * renders; tapping the current address or a result row sets result code 10001 with lat_change,
 * lon_change, lon_province and lon_cityNew strings and finishes. Tapping the city label opens
 * CityActivity for a result, and a 1235 reply replaces cityNew and clears the list. The listener
 * writes the fix into fields that the click handler later reads.
 */
package com.eldero.youyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.eldero.youyu.R;
import com.eldero.youyu.activities.CityActivity;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 更换城市
 */

public class CityNewActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PoiSearch.OnPoiSearchListener {

    private TextView tv_default_address, tv_reload_address, tv_current, tv_nearby;
    public AMapLocationClient mLocationClient = null;//定位发起端
    public AMapLocationClientOption mLocationOption = null;//定位参数
    private EditText et_input_address;
    private ImageView iv_input_delete, iv_reload;
    private TextView tv_reload_location;
    private LinearLayout ll_reload_location;
    private ListView recycleView;
    /**
     * Written only by the reverse-geocode callback and read back by geocodeToAddress, so it holds
     * the address of an earlier lookup, or null before the first one completes.
     */
    private String formatAddress;
    /**
     * This screen's own fix; mCurrentCity stays null until it has one.
     */
    private double latitude;
    private double longitude;
    /**
     * City used to limit the POI search and returned with a picked POI; set from the launching
     * intent and replaced by a city picked in CityActivity.
     */
    private String cityNew ;
    private String cityCodeNew ;
    private String mCurrentCity;
    private static String newText;
    private String mCurrentCityCode;
    /**
     * Despite its name, the listener stores the fix's district here, and it is returned under
     * lon_province.
     */
    private String mCurrentProvince;
    /**
     * POI results backing the adapter; replaced as a whole on each non-empty successful search and
     * cleared when the city changes.
     */
    private ArrayList<PoiItem> startbeans = new ArrayList<>();
    private ProgressBar progressBar;
    private AddressAdapter adapter = new AddressAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_new;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        // These are the same extra keys this screen passes on to CityActivity; each is null when
        // the caller did not supply it.
        cityNew  = getIntent().getStringExtra("curSelCity");
        cityCodeNew  = getIntent().getStringExtra("curSelCityCode");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: startLocate uses iv_reload, progressBar and mLocationClient, so the
        // widgets and the client must exist first.
        initWidget();
        initLocationParam();
        startLocate();
    }

    /**
     * The spinner replaces the reload icon until the listener gets a fix with error code 0; on any
     * failure both stay as set here.
     */
    private void startLocate() {
        mLocationClient.startLocation();//开启定位
        iv_reload.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void initWidget() {
        tv_default_address = (TextView) findViewById(R.id.tv_default_address);
        et_input_address = (EditText) findViewById(R.id.et_input_address);
        iv_input_delete = (ImageView) findViewById(R.id.iv_input_delete);
        tv_reload_address = (TextView) findViewById(R.id.tv_reload_address);
        tv_reload_location = (TextView) findViewById(R.id.tv_reload_location);
        recycleView = (ListView) findViewById(R.id.recyclerView_location);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_nearby = (TextView) findViewById(R.id.tv_nearby);
        ll_reload_location = (LinearLayout) findViewById(R.id.ll_reload_location);
        iv_reload = (ImageView) findViewById(R.id.iv_reload);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_reload_location.setOnClickListener(this);
        et_input_address.addTextChangedListener(this);
        iv_input_delete.setOnClickListener(this);
        tv_default_address.setOnClickListener(this);
        tv_reload_address.setOnClickListener(this);
        recycleView.setAdapter(adapter);

        // Without a passed-in city the label shows a failure text, and typing only shows a toast
        // because initNearByParam needs cityNew.
        if(cityNew!=null){
            tv_default_address.setText(cityNew);
        }else {
            tv_default_address.setText("定位失败");
        }
    }

    /**
     * 初始化定位启动
     */
    private void initLocationParam() {
        mLocationClient =new AMapLocationClient(this);// 创建Client发起端
        mLocationOption = getDefaultOption();
        mLocationClient.setLocationOption(mLocationOption);//设置参数
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //重置参数
        mLocationOption = new AMapLocationClientOption();
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption =new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        // setLocationProtocol is a static call, so it sets the protocol on the option class as a
        // whole rather than on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置定位协议为HTTP
        mOption.setLocationCacheEnable(true);//设置使用缓存定位
        mOption.setWifiScan(true); //设置开启wifi扫描
        return mOption;
    }


    //根据经纬度  获取具体地址
    /**
     * 逆地理编码获取地址,结果异步写入formatAddress,返回的是当前已有的值
     */
    private String geocodeToAddress(LatLonPoint sharePoint) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Only code 1000 with a non-null result updates formatAddress; any other outcome
                // leaves the earlier value in place.
                if (rCode == 1000) {
                    if (regeocodeResult != null) {
                        RegeocodeAddress regeocodeAddress = regeocodeResult
                                .getRegeocodeAddress();
                        formatAddress = regeocodeAddress.getFormatAddress();

                    }
                }
            }
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        RegeocodeQuery query = new RegeocodeQuery(sharePoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        return formatAddress;
    }
    private AMapLocationListener  mLocationListener = new AMapLocationListener() {
        // Receives geocodeToAddress's return value, which is formatAddress as it stood before the
        // new request was sent.
        public String address;
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    iv_reload.setVisibility(View.VISIBLE);
                    iv_reload.setImageResource(R.mipmap.layer_4);
                    //可在其中解析amapLocation获取相应内容。
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    String province = aMapLocation.getProvince();
                    mCurrentCity = aMapLocation.getCity();
                    mCurrentCityCode = aMapLocation.getCityCode();
                    mCurrentProvince = aMapLocation.getDistrict();
                    String street = aMapLocation.getStreet();//街道
                    String streetNum = aMapLocation.getStreetNum();//门牌号
                    String aoiName = aMapLocation.getAoiName();
                    //逆地理编码重新解析地址
                    LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                    // On the first fix formatAddress is still null, so address is null and the
                    // label comes from the fix's own fields or shows the failure text.
                    address = geocodeToAddress(latLonPoint );
                    progressBar.setVisibility(View.GONE);
                    // Three-way choice: the geocoded address if there is one, else the parts
                    // joined as province + district + street + number + AOI name when all five are
                    // non-null, else a failure message.
                    if (address!=null && province!=null) {
                        tv_reload_address.setText(address);
                    }else if (province!=null&&mCurrentProvince!=null&&street!=null&&streetNum!=null&&aoiName!=null){
                        tv_reload_address.setText(province+mCurrentProvince+
                                street+ streetNum +aoiName);
                    }else {
                        tv_reload_address.setText("定位失败,请检查手机设置");
                    }
                } else {
                    // In this branch and the null branch the progress bar stays visible and the
                    // reload icon stays hidden.
                    tv_reload_address.setText("定位失败,请检查手机设置");
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }else {
                tv_reload_address.setText("定位失败,请检查手机设置");
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // While text is present the current-location section is hidden and the clear icon shown;
        // the else branch reverses this.
        tv_current.setVisibility(View.GONE);
        ll_reload_location.setVisibility(View.GONE);
        tv_nearby.setVisibility(View.GONE);
        iv_input_delete.setVisibility(View.VISIBLE);
         newText = editable.toString().trim();
        // Spaces alone give a length above zero, so they still start a search, with an empty
        // trimmed keyword.
        if(editable!=null && editable.length()>0){
            //加载自己的附近
            initNearByParam(editable.toString().trim());

        }else {
            tv_current.setVisibility(View.VISIBLE);
            ll_reload_location.setVisibility(View.VISIBLE);
            tv_nearby.setVisibility(View.VISIBLE);
            iv_input_delete.setVisibility(View.GONE);
        }
    }
    /**
     * 根据输入内容检索附近位置
     */

    private void initNearByParam(String s) {
//已有城市时,才搜索
            if(cityNew!=null){
                // Keyword s, an empty type, limited to cityNew; page size 20 and page number 0 ask
                // for the first page only.
                PoiSearch.Query  query = new PoiSearch.Query(s, "", cityNew);
                query.setPageSize(20);
                query.setPageNum(0);
                // Stored coordinates are strings; when missing the default "1" gives the point
                // (1.0, 1.0), and a non-numeric value makes parseDouble throw
                // NumberFormatException.
                String lat = SharedpUtil.getString(KeyBean.locationLat, "1");
                String lng = SharedpUtil.getString(KeyBean.locationLng, "1");
                query.setLocation(new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng)));
                PoiSearch poiSearch = new PoiSearch(CityNewActivity.this, query);
                poiSearch.setOnPoiSearchListener(this);
                // Results arrive later in onPoiSearched on this activity.
                poiSearch.searchPOIAsyn();
            }else {
                ToastUtil.showToastN("定位失败，无法获取附近位置");
            }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_delete:
                // Clearing the text runs afterTextChanged with empty input, which restores the
                // current-location section.
                et_input_address.setText("");
                break;
            case R.id.tv_default_address:
                Intent intent = new Intent(CityNewActivity.this, CityActivity.class);
                intent.putExtra("curSelCity",cityNew);
                intent.putExtra("curSelCityCode",cityCodeNew);
                // onActivityResult checks only the result code 1235, not this request code.
                startActivityForResult(intent, 1234);
                break;
            case R.id.tv_reload_address:
                // Without a fix of this screen there is no current location to return.
                if (mCurrentCity == null) {
                    break;
                }
                //返回当前定位
                setResult(10001,new Intent().putExtra("lat_change",""+latitude)
                        .putExtra("lon_change",""+longitude).putExtra("lon_province",""+mCurrentProvince).putExtra("lon_cityNew",""+mCurrentCity));
                finish();

                break;
            case R.id.tv_reload_location:
                //重新定位
                startLocate();
                break;
        }
    }

    /**
     * Uses the same result code and extra keys as the current-location path, but sends the POI's
     * area name as the district and the selected city, not the POI's city.
     */
    private void postAddress(PoiItem poiItem) {
        setResult(10001,new Intent().putExtra("lat_change",""+poiItem.getLatLonPoint().getLatitude())
                .putExtra("lon_change",""+poiItem.getLatLonPoint().getLongitude()).putExtra("lon_province",""+poiItem.getAdName()).putExtra("lon_cityNew",""+cityNew));
          finish();
    }
    /**
     * getItem and getItemId return constants; rows read startbeans by position directly.
     */
    public class AddressAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return startbeans.size();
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
            // A new row is inflated on every call; the recycled view passed in is not reused.
            view = View.inflate(CityNewActivity.this, R.layout.item_address_textview, null);
            view.setPadding(20,0,0,0);
            TextView address_name = (TextView) view.findViewById(R.id.address_name);
            TextView address_add = (TextView) view.findViewById(R.id.address_add);
            final PoiItem bean = startbeans.get(i);
            address_name.setText(bean.getTitle());

            // Area and city names are prefixed only when the snippet lacks them: snippet "Main Rd
            // 5", area "District A", city "City B" gives "City BDistrict AMain Rd 5".
            String address = bean.getSnippet();
            if (!address.contains(bean.getAdName())) {
                address = bean.getAdName() + address;
            }
            if (!address.contains(bean.getCityName())) {
                address = bean.getCityName() + address;
            }
            address_add.setText(address);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postAddress(bean );
                }
            });
          return  view;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client created in initLocationParam.
        mLocationClient.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1235) {
            // The input text is not searched again, so the list stays empty until the user edits
            // the text.
            cityNew  = data.getStringExtra("city");
            cityCodeNew  = data.getStringExtra("cityCode");
            tv_default_address.setText(cityNew);
            L.e("执行===============================================");
            startbeans.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A failed or empty search leaves the previous results shown.
        if (rCode == 1000 && poiResult != null && poiResult.getPois().size() > 0) {
            ArrayList<PoiItem> pois = poiResult.getPois();
            startbeans.clear();
            startbeans.addAll(pois);
            adapter.notifyDataSetChanged();
        } else {
            Log.i("附件=====", "搜索附近失败");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
    @Override
    public int[] hideSoftByEditViewIds() {
        return new int[]{R.id.et_input_address};
    }

    @Override
    public View[] filterViewByIds() {
        return new View[]{et_input_address};
    }
}
