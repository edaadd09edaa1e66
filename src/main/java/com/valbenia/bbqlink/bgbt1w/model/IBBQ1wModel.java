/*
 * Contract for decoding one probe's hex BLE payload.
 */
package com.valbenia.bbqlink.bgbt1w.model;

public interface IBBQ1wModel {

    /**
     * 解析蓝牙数据
     */
    void parseBleData(String mac, String data);
}
