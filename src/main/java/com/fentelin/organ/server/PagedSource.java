/*
 * Contract for paged loading: loadPage reports a page through a callback, and getData returns the
 * current data.
 */
package com.fentelin.organ.server;

import com.fentelin.base.server.ResponseCallback;

/**
 * 分页数据源
 *
 */
public interface PagedSource<T> {
    void loadPage(int pageIndex, int pageSize, ResponseCallback<T> cb);

    /**
     * 获取当前数据
     */
    T getData();
}
