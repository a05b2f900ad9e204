/*
 * Carries a share-count report; the two-argument constructor leaves platform at 0, which is none
 * of the three listed destinations.
 */
package com.fentelin.organ.server.bean.discovery;

/**
 * 请求：分享计数。sharetype 是分享的内容类型（网页给出，话题为 0），shareid 是它的 id（话题的 tid）。
 */
public class ShareParam {
    public int sharetype;
    public long shareid;
    // 分享到哪里：1 微信好友，2 微信朋友圈，3 QQ
    public int platform;

    public ShareParam() {
    }

    public ShareParam(int sharetype, long shareid) {
        this.sharetype = sharetype;
        this.shareid = shareid;
    }
}
