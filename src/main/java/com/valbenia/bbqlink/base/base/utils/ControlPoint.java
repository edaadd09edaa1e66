/*
 * Turns an ordered list of chart points into cubic Bezier controls, one ControlPoint per data
 * point, with an incoming control before the point and an outgoing control after it. Each control
 * sits a quarter of the x-gap toward the neighbouring point, along a tangent whose slope is the
 * average of the two adjoining segment slopes, or flat when either side rises by less than 1. The
 * first and last points get flat controls, with the missing side collapsed onto the point itself.
 */
package com.valbenia.bbqlink.base.base.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ControlPoint {
    private PointF conPoint1;
    private PointF conPoint2;
    private PointF dataPoint;

    /**
     * The fraction of the x-gap between neighbours that each control is moved along x.
     */
    private static final double SMOOTHNESS = 0.25;

    public ControlPoint(PointF conPoint1, PointF conPoint2, PointF dataPoint) {
        this.conPoint1 = conPoint1;
        this.conPoint2 = conPoint2;
        this.dataPoint = dataPoint;
    }

    public PointF getConPoint1() {
        return conPoint1;
    }

    public void setConPoint1(PointF conPoint1) {
        this.conPoint1 = conPoint1;
    }

    public PointF getConPoint2() {
        return conPoint2;
    }

    public void setConPoint2(PointF conPoint2) {
        this.conPoint2 = conPoint2;
    }

    public PointF getDataPoint() {
        return dataPoint;
    }

    public void setDataPoint(PointF dataPoint) {
        this.dataPoint = dataPoint;
    }

    /**
     * @param dataPoints dataPoinst
     * @return controlPoint list
     */
    public static List<ControlPoint> getControlPointList(List<PointF> dataPoints) {
        // An empty input yields an empty list, since the loop never runs.
        List<ControlPoint> controlPointList = new ArrayList<ControlPoint>();
        double diffX, diffY, diffXY;
        float slope, shiftX;
        float conX1, conX2;
        PointF pt1;
        PointF pt2;
        PointF pt3;
        for (int i = 0; i < dataPoints.size(); i++) {
            if (i == 0) {
                pt1 = new PointF(dataPoints.get(i).x, dataPoints.get(i).y);
                pt2 = new PointF(dataPoints.get(i).x, dataPoints.get(i).y);
                if (dataPoints.size() > 1) {
                    diffX = dataPoints.get(i + 1).x - dataPoints.get(i).x;
                    diffY = dataPoints.get(i + 1).y - dataPoints.get(i).y;
                    diffXY = Math.atan2(diffY, diffX);
                    // Dividing by cos and then multiplying by cos again cancels out, leaving 0.25
                    // times the x-gap. For points at x=0 and x=4, shiftX is 1.
                    shiftX = Float.valueOf((((dataPoints.get(i + 1).x - dataPoints.get(i).x) / Math.cos(diffXY)) * SMOOTHNESS * Math.cos(diffXY)) + "");
                    pt3 = new PointF(dataPoints.get(i).x + shiftX, dataPoints.get(i).y);
                } else {
                    // With a single point there is no neighbour, so the outgoing control falls
                    // back to the origin.
                    pt3 = new PointF(0, 0);
                }
            } else if ((i == dataPoints.size() - 1)) {
                pt2 = new PointF(dataPoints.get(i).x, dataPoints.get(i).y);
                diffY = dataPoints.get(i).y - dataPoints.get(i - 1).y;
                diffX = dataPoints.get(i).x - dataPoints.get(i - 1).x;
                diffXY = Math.atan2(diffY, diffX);
                shiftX = Float.valueOf((((dataPoints.get(i).x - dataPoints.get(i - 1).x) / Math.cos(diffXY)) * SMOOTHNESS * Math.cos(diffXY)) + "");  //算出x轴第一个点要移动的偏移量
                pt1 = new PointF(dataPoints.get(i).x - shiftX, dataPoints.get(i).y);
                pt3 = new PointF(dataPoints.get(i).x, dataPoints.get(i).y);

            } else {
                slope = (dataPoints.get(i).y - dataPoints.get(i - 1).y) / (dataPoints.get(i).x - dataPoints.get(i - 1).x);
                slope += (dataPoints.get(i + 1).y - dataPoints.get(i).y) / (dataPoints.get(i + 1).x - dataPoints.get(i).x);
                // For (0,0),(4,4),(8,12) at the middle point the side slopes are 1 and 2, giving
                // 1.5.
                slope /= 2;

                //任一侧斜率小于1时,控制点取水平
                if((dataPoints.get(i).y - dataPoints.get(i - 1).y) / (dataPoints.get(i).x - dataPoints.get(i - 1).x) < 1
                        || (dataPoints.get(i + 1).y - dataPoints.get(i).y) / (dataPoints.get(i + 1).x - dataPoints.get(i).x) < 1){
                    // With side slopes 0.5 and 2, this check drops the slope to 0, so both
                    // controls share the point's y.
                    slope = 0;
                }

                diffX = dataPoints.get(i).x - dataPoints.get(i - 1).x;
                diffY = dataPoints.get(i).y - dataPoints.get(i - 1).y;
                diffXY = Math.atan2(diffY, diffX);
                shiftX = Float.valueOf((((dataPoints.get(i).x - dataPoints.get(i - 1).x) / Math.cos(diffXY)) * SMOOTHNESS * Math.cos(diffXY)) + "");
                conX1 = dataPoints.get(i).x - shiftX;
                // Continuing the 1.5 example: conX1 = 4 - 1 = 3 and y = 4 - 1*1.5 = 2.5, giving
                // (3, 2.5).
                pt1 = new PointF(conX1, dataPoints.get(i).y - ((dataPoints.get(i).x - conX1) * slope));
                diffXY = Math.atan2(dataPoints.get(i + 1).y - dataPoints.get(i).y, dataPoints.get(i + 1).x - dataPoints.get(i).x);
                shiftX = Float.valueOf((((dataPoints.get(i + 1).x - dataPoints.get(i).x) / Math.cos(diffXY)) * SMOOTHNESS * Math.cos(diffXY)) + "");
                conX2 = dataPoints.get(i).x + shiftX;
                pt2 = new PointF(dataPoints.get(i).x, dataPoints.get(i).y);
                // Continuing the example: conX2 = 5 and y = 4 + 1.5 = 5.5, giving (5, 5.5).
                pt3 = new PointF(conX2, dataPoints.get(i).y + ((conX2 - dataPoints.get(i).x) * slope));
            }
            // The argument order maps pt1 to conPoint1 (before the point), pt3 to conPoint2 (after
            // it) and pt2 to dataPoint.
            ControlPoint controlPoint = new ControlPoint(pt1, pt3, pt2);
            controlPointList.add(controlPoint);
        }
        return controlPointList;
    }


}
