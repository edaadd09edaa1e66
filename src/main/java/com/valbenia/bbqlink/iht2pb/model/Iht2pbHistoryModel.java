package com.valbenia.bbqlink.iht2pb.model;

import android.content.Context;
import android.database.Cursor;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.bgbt1x.database.DbHelper;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * History screen model. Reads one day of stored readings per probe from the databases that
 * Iht2pbModel.bleSaveTemp1Data/bleSaveTemp2Data write, and parses the temperature and target frames
 * that arrive while the screen is open into the shared Iht2pbBean.
 */
public class Iht2pbHistoryModel extends BaseModel {

    public Iht2pbHistoryModel(Context context, SafeHandler handler) {
        super(context, handler);
    }

    @Override
    public void onDestroy() {
        // Each read closes its own helper, so nothing stays open.
    }

    /**
     * One list per probe bean, in the order of probeBeans. The database is "Iht2pb_" + address +
     * "_" + probe number and the table "Iht2pb" + the day as yyyyMMdd, as Iht2pbModel writes them.
     * Probe 1 is never saved, so its list stays empty. Each row becomes a HistoryBean with the
     * time as epoch ms and the value in tenths of a degree F.
     */
    public ArrayList<ArrayList<HistoryBean>> bleGetHistoryData(List<Iht2pbProbeBean> probeBeans, Date day) {
        ArrayList<ArrayList<HistoryBean>> historyBeanList = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        String table = "Iht2pb" + formatter.format(day);
        for (int i = 0; i < probeBeans.size(); i++) {
            ArrayList<HistoryBean> historyList = new ArrayList<>();
            DbHelper dbHelper = new DbHelper(mContext, "Iht2pb_" + Iht2pbBean.getDeviceBean().getAddress() + "_" + probeBeans.get(i).getProbeNum(), null, 1);
            dbHelper.inItDb(table);
            Cursor cursor = dbHelper.query(table);
            while (cursor.moveToNext()) {
                HistoryBean bean = new HistoryBean();
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));
                bean.setDateline(StringUtils.dateToStamp(time));
                bean.setDpValue(Integer.valueOf(temp));
                historyList.add(bean);
            }
            cursor.close();
            dbHelper.close();
            historyBeanList.add(historyList);
        }
        return historyBeanList;
    }

    /**
     * Current temperature of probe 0. Only the frame of the current unit is kept: "03" in
     * Fahrenheit, "02" in Celsius. Hex chars 4-8 are stored as text.
     */
    public void bleParseProbeTemp(String msg) {
        String data = msg.substring(4, 8);
        if (Iht2pbBean.getDeviceBean().isUnitF()) {
            if (msg.substring(0, 2).equals("03")) {
                Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setCurrentTemp(data);
            }
        } else {
            if (msg.substring(0, 2).equals("02")) {
                Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setCurrentTemp(data);
            }
        }
    }

    /**
     * The same unit filter for probe 1: "05" in Fahrenheit, "04" in Celsius.
     */
    public void bleParseP1Temp(String msg) {
        String data = msg.substring(4, 8);
        if (Iht2pbBean.getDeviceBean().isUnitF()) {
            if (msg.substring(0, 2).equals("05")) {
                Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setCurrentTemp(data);
            }
        } else {
            if (msg.substring(0, 2).equals("04")) {
                Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setCurrentTemp(data);
            }
        }
    }

    /**
     * The same unit filter for probe 2: "07" in Fahrenheit, "06" in Celsius.
     */
    public void bleParseP2Temp(String msg) {
        String data = msg.substring(4, 8);
        if (Iht2pbBean.getDeviceBean().isUnitF()) {
            if (msg.substring(0, 2).equals("07")) {
                Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setCurrentTemp(data);
            }
        } else {
            if (msg.substring(0, 2).equals("06")) {
                Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setCurrentTemp(data);
            }
        }
    }

    /**
     * Target of probe 0: chars 4-8 high, 8-12 low ("ffff" = no low limit), kept as raw hex.
     */
    public void bleParseProbeTargetTemp(String value) {
        Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setHighTemp(value.substring(4, 8));
        Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setLowTemp(value.substring(8, 12));
    }

    /**
     * Same layout as the probe target, for probe entry 1.
     */
    public void bleParseExp1TargetTemp(String value) {
        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setHighTemp(value.substring(4, 8));
        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setLowTemp(value.substring(8, 12));
    }

    /**
     * Same layout as the probe target, for probe entry 2.
     */
    public void bleParseExp2TargetTemp(String value) {
        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setHighTemp(value.substring(4, 8));
        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setLowTemp(value.substring(8, 12));
    }
}
