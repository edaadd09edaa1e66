/*
 * Supplies a wheel's items: their count, the item at an index, and an item's index.
 */
package com.valbenia.bbqlink.base.base.widget.wheelview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();//获取数据表示的个数

    T getItem(int index);

    int indexOf(T o);
}
