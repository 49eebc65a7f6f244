package com.eldero.youyu.views.gl;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * A round picture (avatars, shop logos): the image is clipped to the circle inside the view.
 */
public class GlImageView extends ImageView {
	public GlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				int size = Math.min(view.getWidth(), view.getHeight());
				outline.setOval((view.getWidth() - size) / 2, (view.getHeight() - size) / 2, (view.getWidth() + size) / 2, (view.getHeight() + size) / 2);
			}
		});
		setClipToOutline(true);
	}
}
