package com.eldero.youyu.views.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Zooming for a PhotoView: fits the picture in the view, scales it between 1x and 3x by pinch or
 * double tap (about the fingers), moves it by drag while it is larger than the view, and reports a
 * tap on the picture with its place as fractions (0..1) of the picture's width and height.
 * While zoomed it keeps the drags from a parent such as a ViewPager.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final PhotoView view;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix draw = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private OnPhotoTapListener photoTapListener;

    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the picture, as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    public PhotoViewAttacher(PhotoView photoView) {
        view = photoView;
        view.setOnTouchListener(this);
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = displayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(view, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1.01f) {
                    zoom.reset();
                } else {
                    zoom.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        scaler = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** The zoom on top of the fitted picture: 1 when it fits the view. */
    public float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (view.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // A zoomed picture takes the drags itself; at fit size a pager may page on.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        scaler.onTouchEvent(event);
        if (!scaler.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /** Fits the picture in the view afresh, centred, and drops the zoom. */
    void update() {
        Drawable drawable = view.getDrawable();
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        base.reset();
        zoom.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private RectF displayRect() {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        draw.mapRect(rect);
        return rect;
    }

    /** Draws with the zoom, kept from leaving a gap at an edge while the picture fills the view. */
    private void apply() {
        draw.set(base);
        draw.postConcat(zoom);
        RectF rect = displayRect();
        if (rect != null) {
            float dx = edge(rect.left, rect.right, view.getWidth());
            float dy = edge(rect.top, rect.bottom, view.getHeight());
            zoom.postTranslate(dx, dy);
            draw.postTranslate(dx, dy);
        }
        view.applyMatrix(draw);
    }

    private static float edge(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
