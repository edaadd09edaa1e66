/*
 * Callback interface that receives a single item index.
 */
package com.valbenia.bbqlink.base.base.widget.wheelview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
