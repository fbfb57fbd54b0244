/*
 * Backs a BaseAdapter with a list the caller owns and leaves getView to subclasses, which get an
 * inflater built from the given context.
 */
package com.priberen.xintoumama.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected List<T> lists;
    protected Context context;
    protected LayoutInflater inflater;
    // 当前绑定的数据
    protected T model;

    public MyBaseAdapter(List<T> lists, Context context) {
        this.lists = lists;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public T getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids move when items are inserted or removed.
        return position;
    }
}
