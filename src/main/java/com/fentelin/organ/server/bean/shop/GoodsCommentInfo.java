/*
 * Plain holder for one goods review. Unlike most shop classes, it is not Serializable.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 商品的一条评价
 */
public class GoodsCommentInfo {
    public String username;
    public int comment_rank;
    public String content;
    public String goods_attr;
    // 评价时间（秒）
    public long add_time;
}
