/*
 * Holds the list behind a BaseAdapter and follows every change to it with notifyDataSetChanged, so
 * subclasses only build rows. The caller's list is kept, not copied, by both the constructor and
 * setDatas, so outside edits show up after the next notify.
 */
package com.fentelin.organ.widget.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只写 getView。
 */
public abstract class LSGBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas;

    public LSGBaseAdapter(Context context, List<T> datas) {
        this.context = context;
        // A null list becomes an empty ArrayList, so getCount returns 0 instead of failing; a list
        // passed in has to support add and remove if the mutators are used.
        this.datas = datas != null ? datas : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift when rows are inserted or removed and do not
        // identify items.
        return position;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void add(T item) {
        datas.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            datas.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void add(int position, T item) {
        datas.add(position, item);
        notifyDataSetChanged();
    }

    public T remove(int position) {
        // A bad position throws IndexOutOfBoundsException before any notify.
        T item = datas.remove(position);
        notifyDataSetChanged();
        return item;
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }
}
