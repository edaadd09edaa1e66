/*
 * Backs a wheel with a list of strings. The count, the item lookup and a value's position all come
 * straight from the list, so indexOf gives -1 for a missing value.
 */
package com.valbenia.bbqlink.base.base.widget.wheelview.adapter;

import java.util.List;

/**
 * A wheel over a list of strings, e.g. the zero-padded hours "00".."23".
 */
public class MyWheelAdapter implements WheelAdapter<String> {

    /**
     * The list is kept, not copied.
     */
    private List<String> items;

    public MyWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(String o) {
        return items.indexOf(o);
    }
}
