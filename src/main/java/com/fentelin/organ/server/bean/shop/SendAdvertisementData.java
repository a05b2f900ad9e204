/*
 * Holds the ad slot number. The empty constructor leaves it at 0 for later assignment.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：某个广告位的广告
 */
public class SendAdvertisementData {
    public int advPosition;

    public SendAdvertisementData() {
    }

    public SendAdvertisementData(int advPosition) {
        this.advPosition = advPosition;
    }
}
