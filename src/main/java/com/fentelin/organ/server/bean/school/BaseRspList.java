/*
 * Generic list reply. Each subclass fixes T and inherits count and list.
 */
package com.fentelin.organ.server.bean.school;

import java.util.List;

/**
 * 列表应答
 */
public class BaseRspList<T> {
    public int count;
    public List<T> list;

    public List<T> getList() {
        return list;
    }
}
