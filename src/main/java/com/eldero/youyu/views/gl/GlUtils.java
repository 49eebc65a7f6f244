package com.eldero.youyu.views.gl;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a picture (a URL or a resource id) into an image view through Glide, with the given
 * placeholder while it loads and when it fails.
 */
public class GlUtils {
	public static void loadAvatarGlide(Object source, int placeholder, ImageView imageView) {
		Glide.with(imageView.getContext()).load(source)
				.apply(new RequestOptions().placeholder(placeholder).error(placeholder))
				.into(imageView);
	}
}
