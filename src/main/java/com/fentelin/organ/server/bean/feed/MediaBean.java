package com.fentelin.organ.server.bean.feed;

import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.util.QiNiuUtil;

/**
 * 话题的一张图片或一段视频。url 是七牛的 key（或完整地址）；还没上传的只有 localPath。
 */
public class MediaBean {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public String url;
    // 0 图片，1 视频
    public int itype;
    public int width;
    public int height;
    public String localPath;

    public static String genQNFullUrl(String key) {
        return AccountManager.getQnDns() + key;
    }

    /**
     * True only when there is no uploaded url but a local path exists; an uploaded item that still
     * has a localPath counts as remote.
     */
    public boolean isLocal() {
        return isEmpty(url) && !isEmpty(localPath);
    }

    public String genUrl() {
        if (isLocal()) {
            return localPath.startsWith("file://") ? localPath : "file://" + localPath;
        }
        if (isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return url;
        }
        return genQNFullUrl(url);
    }

    /**
     * 七牛缩略图地址；本地文件和视频给原地址。
     */
    public String genUrl(int width, int height) {
        // Non-positive sizes fall back to the full address; for example, genUrl(0, 200) returns
        // genUrl().
        if (isLocal() || itype == TYPE_VIDEO || width <= 0 || height <= 0) {
            return genUrl();
        }
        return QiNiuUtil.getThumbailUrl(genUrl(), width, height);
    }

    public String getVideoUrl() {
        return genUrl();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
