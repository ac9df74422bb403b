/*
 * Stand-in for TagAdapter (com.zhy.view.flowlayout), which no registry serves. A small replacement
 * written for this project from its caller (adapter/NormAdapter): it holds the tag values and makes
 * one view per value for a TagFlowLayout.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** The view for one tag; the layout puts it inside a checkable holder. */
    public abstract View getView(FlowLayout parent, int position, T t);
}
