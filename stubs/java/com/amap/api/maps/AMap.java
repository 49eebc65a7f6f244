package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.col.gesture.j;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's AMap, the map behind a MapView: the camera, the markers, the location dot
 * and the listeners. Every camera change ends with onCameraChangeFinish on the main thread, as
 * the real map's does. The location dot takes its positions from the app's LocationSource, or
 * else from a location client of its own.
 */
public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	/** Locate once and move the camera to the position. */
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	final j gestures;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private int nextMarker;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0);
	private OnCameraChangeListener cameraListener;
	private LocationSource locationSource;
	private AMapLocationClient ownLocation;
	private boolean myLocationEnabled;
	private boolean located;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private MyLocationStyle myLocationStyle = new MyLocationStyle();
	private Location myLocation;

	AMap(MapView view) {
		this.view = view;
		this.gestures = new j(view, this);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		changeCamera(update.change.apply(camera));
		main.post(this::finishCameraChange);
	}

	/** A drag of the map by the given pixels: the camera follows, and the change goes on until the finger lifts. */
	public void scrollBy(float dx, float dy) {
		double scale = view.pixelsPerDegree();
		changeCamera(new CameraPosition(new LatLng(camera.target.latitude + dy / scale,
				camera.target.longitude - dx / scale), camera.zoom, camera.tilt));
	}

	public void finishCameraChange() {
		if (cameraListener != null) {
			cameraListener.onCameraChangeFinish(camera);
		}
	}

	void changeCamera(CameraPosition position) {
		camera = position;
		view.invalidate();
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		gestures.setOnMarkerClickListener(listener);
	}

	/** Null options add no marker, as the SDK's map does. */
	public Marker addMarker(MarkerOptions options) {
		if (options == null) {
			return null;
		}
		Marker marker = new Marker("Marker" + (++nextMarker), options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<>(markers);
	}

	/** Removes every marker; the location dot stays. */
	public void clear() {
		markers.clear();
		view.invalidate();
	}

	/** This plain map draws one kind of map only. */
	public void setMapType(int type) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		this.myLocationStyle = style;
		view.invalidate();
	}

	public MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	public void setMyLocationType(int type) {
		this.myLocationType = type;
	}

	public void setLocationSource(LocationSource source) {
		this.locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (enabled && locationSource != null) {
			locationSource.activate(this::showMyLocation);
		} else if (enabled) {
			ownLocation = new AMapLocationClient(view.getContext());
			ownLocation.setLocationOption(new AMapLocationClientOption().setNeedAddress(false));
			ownLocation.setLocationListener(this::showMyLocation);
			ownLocation.startLocation();
		} else {
			if (locationSource != null) {
				locationSource.deactivate();
			}
			if (ownLocation != null) {
				ownLocation.onDestroy();
				ownLocation = null;
			}
			myLocation = null;
			view.invalidate();
		}
	}

	public Location getMyLocation() {
		return myLocation;
	}

	private void showMyLocation(Location location) {
		if (!myLocationEnabled || location == null
				|| (location instanceof AMapLocation && ((AMapLocation) location).getErrorCode() != 0)) {
			return;
		}
		myLocation = location;
		view.invalidate();
		if (myLocationType == LOCATION_TYPE_LOCATE && !located) {
			located = true;
			moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		}
	}
}
