/*
 * Gives the text a picker row shows for a data object.
 */
package com.valbenia.bbqlink.base.base.widget.wheelview.interfaces;

public interface IPickerViewData {

    /**
     * @Description 显示的文本
     */
    String getPickerViewText();

}
