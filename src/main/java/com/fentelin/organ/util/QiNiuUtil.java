/*
 * Appends an image-processing query asking for an auto-oriented thumbnail of a given size; for
 * example, "a.jpg" with 200 and 100 gives "a.jpg?imageMogr2/auto-orient/thumbnail/200x100".
 */
package com.fentelin.organ.util;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentelin.base.util.AppLogger;

public class QiNiuUtil {

	public static String getThumbailUrl(String url, int width, int height) {

		StringBuilder thumbnailUrl = new StringBuilder(url);
		thumbnailUrl.append("?");
		thumbnailUrl.append("imageMogr2");
		thumbnailUrl.append("/auto-orient");
		thumbnailUrl.append("/thumbnail");
		thumbnailUrl.append("/");
		thumbnailUrl.append(width);
		thumbnailUrl.append("x");
		thumbnailUrl.append(height);

		AppLogger.d("thumbaiUrl==>" + thumbnailUrl.toString());

		return thumbnailUrl.toString();
	}

	/**
	 * The size comes from the view's layout params, so a MATCH_PARENT or WRAP_CONTENT size is
	 * passed on as its negative constant.
	 */
	public static String getThumbailUrl(String url, ImageView iv) {
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		return getThumbailUrl(url, layoutParams.width, layoutParams.height);
	}
}
