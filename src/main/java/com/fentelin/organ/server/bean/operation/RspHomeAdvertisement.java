/*
 * Home ad reply holding only a LinkedList of HomeAdvertisement, with no count.
 */
package com.fentelin.organ.server.bean.operation;

import java.util.LinkedList;

public class RspHomeAdvertisement {
    public LinkedList<HomeAdvertisement> list;
}
