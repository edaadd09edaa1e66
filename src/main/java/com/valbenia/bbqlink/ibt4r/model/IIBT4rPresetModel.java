/*
 * Contract for writing one probe's minimum and maximum target temperature in a unit.
 */
package com.valbenia.bbqlink.ibt4r.model;

public interface IIBT4rPresetModel {


    void setBleTargetTemp(int num, String unit, int minTemp, int maxTemp);
}
