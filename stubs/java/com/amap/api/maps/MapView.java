package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * Stand-in for AMap's MapView. The real one draws its map with a native renderer; this one is a
 * plain view that draws the markers and the location dot around the camera's centre (a flat
 * projection, 256 pixels for the world at zoom 0), hands its touches to the gesture handler and
 * keeps the camera over a restart of the activity.
 */
public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(232, 236, 226));
		setClickable(true);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray("amap_camera");
		if (camera != null) {
			map.changeCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2], (float) camera[3]));
		}
	}

	/** Nothing renders, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing renders, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		map.setMyLocationEnabled(false);
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition c = map.getCameraPosition();
		outState.putDoubleArray("amap_camera", new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt});
	}

	double pixelsPerDegree() {
		return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
	}

	/** The point on the view where a place stands. */
	public float[] toScreen(LatLng place) {
		LatLng centre = map.getCameraPosition().target;
		double scale = pixelsPerDegree();
		return new float[]{(float) (getWidth() / 2.0 + (place.longitude - centre.longitude) * scale),
				(float) (getHeight() / 2.0 - (place.latitude - centre.latitude) * scale)};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.gestures.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Location my = map.getMyLocation();
		if (my != null) {
			MyLocationStyle style = map.getMyLocationStyle();
			float[] p = toScreen(new LatLng(my.getLatitude(), my.getLongitude()));
			float radius = (float) (my.getAccuracy() / 111320.0 * pixelsPerDegree());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(style.getRadiusFillColor());
			canvas.drawCircle(p[0], p[1], radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(style.getStrokeWidth());
			paint.setColor(style.getStrokeColor());
			canvas.drawCircle(p[0], p[1], radius, paint);
			draw(canvas, style.getMyLocationIcon(), p, Color.rgb(3, 145, 255));
		}
		for (Marker marker : map.getMapScreenMarkers()) {
			draw(canvas, marker.getIcon(), toScreen(marker.getPosition()), Color.rgb(230, 60, 50));
		}
	}

	/** An icon centred on the point, or a dot of the given colour where there is none. */
	private void draw(Canvas canvas, BitmapDescriptor icon, float[] p, int color) {
		Drawable drawable = icon == null ? null : getContext().getResources().getDrawable(icon.getResId(), null);
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			int w = drawable.getIntrinsicWidth() / 2, h = drawable.getIntrinsicHeight() / 2;
			drawable.setBounds((int) p[0] - w, (int) p[1] - h, (int) p[0] + w, (int) p[1] + h);
			drawable.draw(canvas);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawCircle(p[0], p[1], 8 * getResources().getDisplayMetrics().density, paint);
		}
	}
}
