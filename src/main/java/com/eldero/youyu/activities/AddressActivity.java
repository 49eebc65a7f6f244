/*
 * Lets the user pick a location on a map, either by panning it or by keyword search, and returns
 * the choice to the caller. Each finished camera move starts an asynchronous reverse geocode, and
 * its callback fills the search box and the city and district fields. Typing starts an
 * asynchronous POI search, and its results fill the shared startbeans list that AddressAdapter
 * shows in an overlay. The isInput and isChange flags do two jobs: they stop text set by code from
 * starting a new search, and they stop a list pick from being overwritten by the reverse geocode
 * its own camera move causes. submit returns lat, lng, city, district and the typed text through
 * setResult and then finishes.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.eldero.cs.other.RippleView;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class AddressActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.address_text)
	TextView address_text;
	@ViewInject(R.id.address_map)
	MapView address_map;
	@ViewInject(R.id.address_search)
	EditText address_search;
	@ViewInject(R.id.address_list)
	ListView address_list;
	@ViewInject(R.id.address_ll)
	LinearLayout address_ll;
	@ViewInject(R.id.address_des)
	EditText address_des;
	@ViewInject(R.id.address_submit)
	RippleView address_submit;
	private AMap map;
	/**
	 * This is set when GPS was found to be off, so the next onResume runs initLocation again and
	 * re-checks the provider.
	 */
	private boolean isLocation = false;
	/**
	 * When false, the next afterTextChanged only resets it to true instead of searching, so it is
	 * cleared before every setText done by code.
	 */
	private boolean isInput = true;
	/**
	 * These are coordinates stored as decimal strings, taken from the last camera target or from
	 * the picked POI; submit needs both.
	 */
	private String lat, lng;
	private String city, cityCode, adName,adCode;
	MarkerOptions crMarker, tmMarker;
	/**
	 * This is false right after a list pick, so the reverse geocode started by that pick's camera
	 * move keeps the picked title in the search box. It returns to true only when that callback
	 * finds an address string.
	 */
	private boolean isChange = true;
	/**
	 * Holds the POI results behind AddressAdapter, replaced as a whole by each onPoiSearched.
	 */
	private ArrayList<PoiItem> startbeans = new ArrayList<PoiItem>();
	private AddressAdapter adapter = new AddressAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		// Seeds the city that limits keyword searches before any reverse geocode has run; it is
		// empty when no city was cached.
		city = SharedpUtil.getString(KeyBean.locationCity, "");
		// The MapView must receive onCreate before initView asks it for its map; the lifecycle
		// overrides below forward the rest of the calls the same way.
		address_map.onCreate(savedInstanceState);
		initView();
		initLocation();
	}

	private void initView() {
		titlebar_text.setText("选取位置");
		titlebar_left.setOnClickListener(this);
		address_ll.setOnClickListener(this);
		address_submit.setOnClickListener(this);
		if (map == null) {
			map = address_map.getMap();
			map.getUiSettings().setRotateGesturesEnabled(false);
			// zoomBy is relative, so this zooms in six levels from the map's starting zoom.
			map.moveCamera(CameraUpdateFactory.zoomBy(6));
			setUpMap();
		}
		map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				CsUtil.e("地图移动");
				lat = cameraPosition.target.latitude + "";
				lng = cameraPosition.target.longitude + "";
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude
						, cameraPosition.target.longitude), 50, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
				GeocodeSearch geocoderSearch = new GeocodeSearch(AddressActivity.this);
				geocoderSearch.setOnGeocodeSearchListener(AddressActivity.this);
				geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
			}
		});
		address_search.addTextChangedListener(new MyListener());
		address_list.setAdapter(adapter);
		// Returning false lets the touch still reach the overlay's click handler; the listener
		// only hides the keyboard first.
		address_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
				return false;
			}
		});
		// Returning false keeps row clicks working while the keyboard is hidden on any touch of
		// the list.
		address_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
				return false;
			}
		});
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		CsUtil.e("逆地理编码回调");
		// Only result code 1000 with a non-null formatted address is used; any other result leaves
		// every field as it was.
		if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			RegeocodeAddress address = result.getRegeocodeAddress();
			String businessArea = address.getBusinessAreas() != null && address.getBusinessAreas().size() > 0
					? address.getBusinessAreas().get(0).getName() : "";
			CsUtil.e("getTownship:" + address.getTownship() + " Building:" + address.getBuilding()
					+ " Adcode:" + address.getAdCode() + " City:" + address.getCity() + " District:" + address.getDistrict()
					+ " getFormatAddress:" + address.getFormatAddress() + " BusinessAreas:" + businessArea
					+" Neighborhood:"+address.getNeighborhood()+" Province:"+address.getProvince()+" Township:"+address.getTownship());
			String add = "";
			if(address != null && address.getPois() != null && address.getPois().size() > 0 && address.getPois().get(0) != null){
				PoiItem pi = address.getPois().get(0);
				add = pi.getTitle();
			}
			if (TextUtils.isEmpty(add)){
				add = result.getRegeocodeAddress().getFormatAddress();
			}
			if (!TextUtils.isEmpty(add)) {
				// After a list pick only the flag is reset here, so the picked title stays, though
				// the region fields below are still overwritten from this geocode.
				if (!isChange) {
					isChange = true;
				} else {
					// Clearing isInput makes the watcher skip the POI search that the setText
					// below would otherwise start.
					isInput = false;
					address_text.setText(add);
					address_search.setText(add);
					address_search.setSelection(add.length());
				}
				city = address.getCity();
				cityCode = address.getCityCode();
				adName = address.getDistrict();
				adCode = address.getAdCode();
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		CsUtil.e("地理编码查询回调"+rCode);
	}

	private void setUpMap() {
		map.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		map.setMyLocationStyle(myLocationStyle);
		map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		// The list is cleared before the code is checked, so a failed search empties it while
		// address_ll keeps its current visibility.
		startbeans.clear();
		if (rCode == 1000) {
			ArrayList<PoiItem> pois = poiResult.getPois();
			if (pois != null && pois.size() > 0) {
				startbeans.addAll(pois);
			}
			// The overlay is shown on success even when zero POIs came back.
			address_ll.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		address_map.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		address_map.onResume();
		// The flag is cleared before the check, so if GPS is still off initLocation sets it again
		// and shows the warning once more.
		if (isLocation) {
			isLocation = false;
			initLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		address_map.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		address_map.onSaveInstanceState(outState);
	}

	/**
	 * Only the GPS provider is checked. crMarker is built from the cached location: with nothing
	 * cached both strings default to "1", giving LatLng(1.0, 1.0). The marker is drawn only later,
	 * by showTouMing.
	 */
	private void initLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// The isLocation check keeps the toast from repeating until onResume has cleared the flag.
		if (!gps && !isLocation) {
			isLocation = true;
			ToastUtil.showToastN("未打开GPS,可能导致定位失败或定位不准");
		}
		String locationLat = SharedpUtil.getString(KeyBean.locationLat, "1");
		String locationLng = SharedpUtil.getString(KeyBean.locationLng, "1");
		BitmapDescriptor currentBitmap = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
		LatLng current = new LatLng(Double.parseDouble(locationLat), Double.parseDouble(locationLng));
		crMarker = new MarkerOptions().position(current).icon(currentBitmap);
	}

	private void showTouMing() {
		// Clearing the map removes every marker, so both markers are added again below; crMarker
		// was built by initLocation during onCreate.
		map.clear();
		// Falls back to the cached location while neither a camera move nor a pick has set lat and
		// lng.
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
			lat = SharedpUtil.getString(KeyBean.locationLat, "1");
			lng = SharedpUtil.getString(KeyBean.locationLng, "1");
		}
		LatLng center = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		// This camera move fires onCameraChangeFinish, which sets lat and lng again and starts a
		// reverse geocode handled under the isChange rule.
		map.moveCamera(CameraUpdateFactory.newLatLng(center));
		BitmapDescriptor toumingBitmap = BitmapDescriptorFactory.fromResource(R.drawable.touming);
		tmMarker = new MarkerOptions().position(center).icon(toumingBitmap);
		map.addMarker(crMarker);
		map.addMarker(tmMarker);
	}

	private void submit() {
		String address = address_search.getText().toString();
		// The checks run in order: empty text first, then any missing coordinate or region field.
		// Those fields stay empty until a reverse geocode or a list pick fills them.
		if (TextUtils.isEmpty(address)) {
			ToastUtil.showToastN("请输入地址");
		} else if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng) || TextUtils.isEmpty(city) || TextUtils.isEmpty(cityCode)
				|| TextUtils.isEmpty(adName)|| TextUtils.isEmpty(adCode)) {
			ToastUtil.showToastN("请选择一个地址");
		} else {
			String addressDes = address_des.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("city", city);
			intent.putExtra("cityCode", cityCode);
			intent.putExtra("adName", adName);
			intent.putExtra("adCode", adCode);
			intent.putExtra("address", address);
			intent.putExtra("addressDes", addressDes);
			// Callers must look for result code 1236 to read the extras; leaving through the title
			// bar sets no result here.
			setResult(1236, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
			case R.id.titlebar_left:
				finish();
				break;
			case R.id.address_submit:
				submit();
				break;
			// Tapping the overlay background hides the result list.
			case R.id.address_ll:
				address_ll.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Rows read startbeans directly, and getItem and getItemId return placeholders, so the pick
	 * handling is attached to each row in getView rather than through the ListView.
	 */
	public class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return startbeans.size();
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
			// A new row is inflated on every call, and convertView is not reused.
			View view = View.inflate(AddressActivity.this, R.layout.item_address_textview, null);
			view.setPadding(20, 0, 0, 0);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			TextView add = (TextView) view.findViewById(R.id.address_add);
			final PoiItem bean = startbeans.get(position);
			name.setText(bean.getTitle());
			// Missing parts are prepended to the snippet. With snippet "5 Main Rd", district "D"
			// and city "C", the district step gives "D5 Main Rd" and the city step gives "CD5 Main
			// Rd". String.contains is true for an empty name, so empty parts are never prepended.
			String address = bean.getSnippet();
			if (!address.contains(bean.getAdName())) {
				address = bean.getAdName() + address;
			}
			if (!address.contains(bean.getCityName())) {
				address = bean.getCityName() + address;
			}
			add.setText(address);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
					address_ll.setVisibility(View.GONE);
					lat = bean.getLatLonPoint().getLatitude() + "";
					lng = bean.getLatLonPoint().getLongitude() + "";
					CsUtil.e("点击了lat:" + lat + " lng:" + lng);
					// Clearing isInput skips the search that the setText below triggers. Clearing
					// isChange keeps the title safe from the reverse geocode that showTouMing's
					// camera move will start.
					isInput = false;
					isChange = false;
					address_search.setText(bean.getTitle());
					address_search.setSelection(bean.getTitle().length());
					city = bean.getCityName();
					cityCode = bean.getCityCode();
					adName = bean.getAdName();
					adCode = bean.getAdCode();
					showTouMing();
				}
			});
			return view;
		}
	}

	public class MyListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each false value is consumed by exactly one text change, so each setText done by
			// code skips one search.
			if (!isInput) {
				isInput = true;
			} else {
				// Text that is only whitespace hides the list instead of searching, but a
				// non-blank query is sent untrimmed.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					// The empty type string searches all categories within the current city,
					// asking for the first page of up to 20 results, which arrive in
					// onPoiSearched.
					PoiSearch.Query query = new PoiSearch.Query(s.toString(), "", city);
					query.setPageSize(20);
					query.setPageNum(0);
					PoiSearch poiSearch = new PoiSearch(AddressActivity.this, query);
					poiSearch.setOnPoiSearchListener(AddressActivity.this);
					poiSearch.searchPOIAsyn();
				} else {
					address_ll.setVisibility(View.GONE);
				}
			}
		}
	}
}
