/*
 * Plain data holder for one shop order and the goods it contains, read only through getters since
 * no field is ever assigned in this class. Every value, including amounts and counts, is kept as a
 * String, so callers parse numbers themselves and must handle null or non-numeric text. Both
 * classes implement Serializable, so a whole order with its goods list can go through Java
 * serialization together.
 */
package com.fentelin.organ.server.bean.user;

import java.io.Serializable;
import java.util.List;

/**
 * 商城订单
 */
public class MyOrders implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable after fields are added or removed;
     * changing it makes older serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields have no setters; anything not filled from outside stays null.
     */
    private String order_id;
    private String order_sn;
    private String order_zhuangtai;
    /**
     * Amount kept as text, so formatting and rounding are left to whoever displays or parses it.
     */
    private String total_fee;
    private String num;
    private String wl_code;
    private String wl_sn;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_zhuangtai() {
        return order_zhuangtai;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getNum() {
        return num;
    }

    public String getWl_code() {
        return wl_code;
    }

    public String getWl_sn() {
        return wl_sn;
    }

    /**
     * May be null when no goods were filled in, so callers must check it before iterating.
     */
    private List<GoodslistBean> goodslist;

    public List<GoodslistBean> getGoodslist() {
        return goodslist;
    }

    /**
     * 订单里的一件商品
     */
    public static class GoodslistBean implements Serializable {
        /**
         * Needed because the outer order serializes its goodslist; a non-serializable element
         * would make serializing the order fail.
         */
        private static final long serialVersionUID = 1L;

        private String goods_id;
        private String name;
        private String goods_attr;
        /**
         * Prices here are also plain text, like the order total.
         */
        private String goods_price;
        private String market_price;
        private String goods_img;
        private String goods_thumb;
        private String goods_number;
        private String pj;

        public String getGoods_id() {
            return goods_id;
        }

        public String getName() {
            return name;
        }

        public String getGoods_attr() {
            return goods_attr;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getGoods_img() {
            return goods_img;
        }

        public String getGoods_thumb() {
            return goods_thumb;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public String getPj() {
            return pj;
        }
    }
}
