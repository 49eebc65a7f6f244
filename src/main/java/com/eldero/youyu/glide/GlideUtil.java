package com.eldero.youyu.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.eldero.youyu.R;

/**
 * Loads pictures by URL through Glide, with the app's placeholder while loading and on failure.
 */
public class GlideUtil {
	private static final GlideUtil instance = new GlideUtil();

	public static GlideUtil getInstance() {
		return instance;
	}

	private static RequestOptions placeholder() {
		return new RequestOptions().placeholder(R.mipmap.defult_icon).error(R.mipmap.defult_icon);
	}

	public void displayImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).apply(placeholder().centerCrop()).into(imageView);
	}

	public void loadCircleImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).apply(placeholder().circleCrop()).into(imageView);
	}

	/** With original set the picture keeps its full size (for zooming), else it fits the view. */
	public void loadImage(Context context, ImageView imageView, String url, boolean original) {
		RequestOptions options = placeholder();
		Glide.with(context).load(url).apply(original ? options.override(Target.SIZE_ORIGINAL) : options.fitCenter()).into(imageView);
	}
}
