package com.fentelin.organ.util;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentelin.base.util.AppLogger;

public class QiNiuUtil {

	/**
	 * Always appends "?". For example, "a.jpg", 200, 100 gives
	 * "a.jpg?imageMogr2/auto-orient/thumbnail/200x100".
	 */
	public static String getThumbailUrl(String url, int width, int height) {

		StringBuilder mp4Url = new StringBuilder(url);
		mp4Url.append("?");
		mp4Url.append("imageMogr2");
		mp4Url.append("/auto-orient");
		mp4Url.append("/thumbnail");
		mp4Url.append("/");
		mp4Url.append(width);
		mp4Url.append("x");
		mp4Url.append(height);

		AppLogger.d("thumbaiUrl==>" + mp4Url.toString());

		return mp4Url.toString();
	}

	/**
	 * MATCH_PARENT or WRAP_CONTENT arrive as -1 or -2 and are appended unchanged.
	 */
	public static String getThumbailUrl(String url, ImageView iv) {
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		return getThumbailUrl(url, layoutParams.width, layoutParams.height);
	}
}
