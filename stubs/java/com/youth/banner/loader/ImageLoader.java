package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the Banner library's (1.x) image loader: the app shows each banner image in the
 * view it is given.
 */
public abstract class ImageLoader {

	public ImageView createImageView(Context context) {
		return new ImageView(context);
	}

	public abstract void displayImage(Context context, Object path, ImageView imageView);
}
