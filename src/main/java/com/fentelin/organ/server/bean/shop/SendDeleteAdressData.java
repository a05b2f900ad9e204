/*
 * Holds the id of the address to delete. The empty constructor leaves it at 0.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：删除收货地址
 */
public class SendDeleteAdressData {
    public int address_id;

    public SendDeleteAdressData() {
    }

    public SendDeleteAdressData(int address_id) {
        this.address_id = address_id;
    }
}
