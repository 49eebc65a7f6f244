package com.amap.api.col.gesture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;

/**
 * Stand-in for the AMap SDK's touch handler of the map view (j; j$13 and j$14 are its deferred
 * steps). A drag moves the camera and, once the finger lifts, j$13 ends the camera change. A tap
 * posts j$14, which looks for a place under the finger: a clickable marker there goes to the map's
 * marker listener as message 20; anything else is a plain click on the view.
 */
public class j {
	/** The listener of taps on the map's places (its markers). */
	AMap.OnMarkerClickListener B;
	final Handler i = new Handler(Looper.getMainLooper(), this::handle);
	private final MapView view;
	private final AMap map;
	private float lastX, lastY;
	private boolean dragging;

	public j(MapView view, AMap map) {
		this.view = view;
		this.map = map;
	}

	public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
		B = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - lastX, dy = event.getY() - lastY;
				if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
					break;
				}
				dragging = true;
				map.scrollBy(dx, dy);
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				i.post(dragging ? new j$13(this) : new j$14(this, MotionEvent.obtain(event)));
				break;
			default:
				break;
		}
		return true;
	}

	/** The end of a drag. */
	static void access$10600(j owner) {
		owner.map.finishCameraChange();
	}

	/** The topmost clickable marker whose icon (or a finger's width around it) holds the point. */
	static Poi access$8100(j owner, int x, int y) {
		float reach = 24 * owner.view.getResources().getDisplayMetrics().density;
		java.util.List<Marker> markers = owner.map.getMapScreenMarkers();
		for (int k = markers.size() - 1; k >= 0; k--) {
			Marker marker = markers.get(k);
			float[] p = owner.view.toScreen(marker.getPosition());
			if (marker.isClickable() && Math.hypot(p[0] - x, p[1] - y) <= reach) {
				return new Poi(marker.getId(), marker.getPosition());
			}
		}
		return null;
	}

	/** A tap on no place. */
	static void access$8300(j owner, MotionEvent event) {
		owner.view.performClick();
	}

	private boolean handle(Message message) {
		if (message.what == 20 && B != null) {
			String id = ((Poi) message.obj).getPoiId();
			for (Marker marker : map.getMapScreenMarkers()) {
				if (marker.getId().equals(id)) {
					B.onMarkerClick(marker);
				}
			}
		}
		return true;
	}
}
