package com.valbenia.bbqlink.iht2pb.model;

import android.content.Context;
import android.database.Cursor;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.bgbt1x.database.DbHelper;
import com.tuya.smart.android.common.utils.SafeHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * History screen model. Reads one day of stored readings per probe from the databases that
 * Iht2pbModel.bleSaveTemp1Data/bleSaveTemp2Data write; the temperature and target frames that
 * arrive while the screen is open are parsed into the shared Iht2pbBean as Iht2pbModel does.
 */
public class Iht2pbHistoryModel extends Iht2pbModel {

    public Iht2pbHistoryModel(Context context, SafeHandler handler) {
        super(context, handler);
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
}
