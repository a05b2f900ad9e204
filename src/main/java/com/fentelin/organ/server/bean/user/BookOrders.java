/*
 * Book order record that Android can pass between components as a Parcelable. Every field is a
 * String, including price, page_count and the timestamps, so any numeric parsing is left to
 * callers. writeToParcel flattens the fields in a fixed sequence, and the protected Parcel
 * constructor reads them back in exactly that sequence. CREATOR ties the two together when the
 * platform rebuilds an instance. The public no-argument constructor plus setters is the other way
 * to fill an instance.
 */
package com.fentelin.organ.server.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

public class BookOrders implements Parcelable {

    private String id;
    private String orderid;
    private String price;
    private String circle_id;
    private String circle_name;
    private String package_label;
    private String package_name;
    private String page_count;
    private String book_status;
    private String extend;
    private String ordertime;
    private String dotime;
    private String res;
    private String wl_code;
    private String wl_sn;

    /**
     * wl_code and wl_sn have getters but no setters here, so within this class only the Parcel
     * constructor assigns them.
     */
    public String getWl_code() {
        return wl_code;
    }

    public String getWl_sn() {
        return wl_sn;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDotime() {
        return dotime;
    }

    public void setDotime(String dotime) {
        this.dotime = dotime;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(String circle_id) {
        this.circle_id = circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public String getPackage_label() {
        return package_label;
    }

    public void setPackage_label(String package_label) {
        this.package_label = package_label;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPage_count() {
        return page_count;
    }

    public void setPage_count(String page_count) {
        this.page_count = page_count;
    }

    public String getBook_status() {
        return book_status;
    }

    public void setBook_status(String book_status) {
        this.book_status = book_status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, orderid, ordertime, price, dotime, …) differs from the field
        // declaration order, and the Parcel constructor must read in this same order. If price and
        // ordertime were swapped on only one side, each would arrive in the other's field.
        dest.writeString(this.id);
        dest.writeString(this.orderid);
        dest.writeString(this.ordertime);
        dest.writeString(this.price);
        dest.writeString(this.dotime);
        dest.writeString(this.res);
        dest.writeString(this.extend);
        dest.writeString(this.circle_id);
        dest.writeString(this.circle_name);
        dest.writeString(this.package_label);
        dest.writeString(this.package_name);
        dest.writeString(this.page_count);
        dest.writeString(this.book_status);
        dest.writeString(this.wl_code);
        dest.writeString(this.wl_sn);
    }

    /**
     * Creates an empty order with all fields null, to be filled through the setters.
     */
    public BookOrders() {
    }

    /**
     * Reads the fifteen strings in the same sequence writeToParcel wrote them, because a Parcel is
     * read positionally with no field names.
     */
    protected BookOrders(Parcel in) {
        this.id = in.readString();
        this.orderid = in.readString();
        this.ordertime = in.readString();
        this.price = in.readString();
        this.dotime = in.readString();
        this.res = in.readString();
        this.extend = in.readString();
        this.circle_id = in.readString();
        this.circle_name = in.readString();
        this.package_label = in.readString();
        this.package_name = in.readString();
        this.page_count = in.readString();
        this.book_status = in.readString();
        this.wl_code = in.readString();
        this.wl_sn = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to unmarshal the type. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates a typed array of nulls.
     */
    public static final Parcelable.Creator<BookOrders> CREATOR =
            new Parcelable.Creator<BookOrders>() {
                @Override
                public BookOrders createFromParcel(Parcel source) {
                    return new BookOrders(source);
                }

                @Override
                public BookOrders[] newArray(int size) {
                    return new BookOrders[size];
                }
            };
}
