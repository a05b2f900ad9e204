/*
 * Holds an app-wide in-memory list of home advertisements behind a lazily created singleton; the
 * getter hands out the one list itself, so every caller reads and changes the same contents.
 */
package com.fentelin.organ.util;

import com.fentelin.organ.server.bean.operation.HomeAdvertisement;

import java.util.LinkedList;

/**
 * 内存里的数据缓存
 */
public class CacheManager {
    private static CacheManager instance;
    private final LinkedList<HomeAdvertisement> homeAdvertisement = new LinkedList<HomeAdvertisement>();

    /**
     * Synchronized so concurrent first calls still create one instance; the list itself has no
     * locking.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public LinkedList<HomeAdvertisement> getHomeAdvertisement() {
        return homeAdvertisement;
    }
}
