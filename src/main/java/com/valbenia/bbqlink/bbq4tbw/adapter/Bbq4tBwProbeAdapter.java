/*
 * Adapts a list of probe beans into RecyclerView rows, either as compact grid cells or as full
 * list rows, depending on a flag set through switchStyle. Each list bind reads the probe's saved
 * presets and alarm-clock state from SharedPreferences under keys built from the device address
 * plus probe number, then fills in temperatures, food, doneness, mode layouts and the countdown
 * bar. Countdowns run in CountDownTimer objects kept in countDownTimers at index probe number
 * minus one, and a bind cancels and replaces the timer in that slot. User actions go out through
 * ProbeCallback, and the colour popup passes the tapped probe number to its click handler through
 * the shared number field.
 */
package com.valbenia.bbqlink.bbq4tbw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.bbq4tbw.widget.ColorPopWindow;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Raw temperatures are taken as tenths of a degree Fahrenheit; they are divided by ten for display
 * and converted when the device unit is Celsius.
 */
public class Bbq4tBwProbeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ProbeBean> list;
    private int[] images;
    private LayoutInflater inflater;
    private static final int TYPE_LIST = 1;
    private static final int TYPE_GRID = 2;
    /**
     * Chooses the view type for every row; true gives grid cells and false gives list rows.
     */
    private boolean isTable = false;
    /**
     * Overwritten with the device bean's address on every list bind, so the constructor value is
     * only used until the first list row is drawn.
     */
    private String address;
    /**
     * Holds one timer slot per probe, indexed by probe number minus one; a null slot means no
     * countdown is running for that probe.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();
    private ProbeCallback callback;
    /**
     * The popup shown most recently, kept so itemsOnClick can dismiss it.
     */
    private ColorPopWindow popWindow;
    /**
     * The probe number of the last row whose number badge was tapped; itemsOnClick reads it to
     * know which probe gets the new colour.
     */
    private int number;

    public Bbq4tBwProbeAdapter(Context context, List<ProbeBean> list, String address, ProbeCallback callback) {
        this.context = context;
        this.list = list;
        this.address = address;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        // Twelve food icons: preset icon ids 0 to 10 index these directly, and index 11 is used
        // for any custom food whose icon id is above 10.
        images = new int[]{R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig, R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey, R.mipmap.icon_bbq_fish,
                R.mipmap.icon_bbq_hamburger, R.mipmap.icon_bbq_fume, R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom};
        // Creates one empty timer slot per item, so a slot exists for every probe number from 1 to
        // the list size.
        for (int i = 0; i < list.size(); i++) {
            countDownTimers.add(null);
        }
    }

    /**
     * Row actions raised by the adapter: open presets, open the alarm clock, open the trend chart,
     * raise a finished-countdown alarm, and store a picked colour index from 1 to 8 for a probe.
     */
    public interface ProbeCallback {
        void preset(ProbeBean bean);

        void alarmClock(int number, String address);

        void trendChart(int number);

        void showAlarm(int number, String name, String color);

        void setColor(int order, int color);
    }

    /**
     * Only stores the flag; the new view type is used the next time rows are created or rebound,
     * since nothing here notifies the RecyclerView.
     */
    public void switchStyle(boolean isTable) {
        this.isTable = isTable;
    }

    @Override
    public int getItemViewType(int position) {
        if (isTable) {
            return TYPE_GRID;
        } else {
            return TYPE_LIST;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The grid layout is used only for TYPE_GRID; any other view type gets a list row.
        if (viewType == TYPE_GRID) {
            holder = new BBQGridViewHolder(inflater.inflate(R.layout.item_bbq_grid, parent, false));
        } else {
            holder = new BBQListViewHolder(inflater.inflate(R.layout.item_bbq_list, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The English locale keeps the decimal separator a dot, which the list branch relies on
        // when it splits the text on "."; the pattern always writes one decimal digit, and FLOOR
        // truncates, so 85.07 shows as "85.0".
        final DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        decimalFormat.applyPattern("#0.0");
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        if (viewHolder instanceof BBQGridViewHolder) {
            ProbeBean gridBean = list.get(position);
            int num;
            // A non-zero colour index from 1 to 8 picks colors[index - 1]; zero falls back to the
            // probe's own number, so probe 2 with no picked colour uses colors[1].
            if (gridBean.getColorIndex() != 0){
                num = gridBean.getColorIndex() - 1;
            } else {
                num = gridBean.getProbeNum() -1;
            }
            final String color = StringUtils.toHexColor(context.getResources().getColor(BBQ4tBwDataUtils.colors[num]));
            BBQGridViewHolder holder = (BBQGridViewHolder) viewHolder;
            holder.numberText.setText(String.valueOf(gridBean.getProbeNum()));
            holder.numberText.setTextColor(Color.parseColor(color));
            if ("\u2109".equals(Bbq4tBwBean.getDeviceBean().getUnit())) {
                // Fahrenheit is shown straight from tenths without the formatter, so 1853 shows as
                // 185.3; Celsius converts first, so 1853 becomes (185.3 - 32) / 1.8 = 85.16,
                // floored to "85.1".
                holder.tempText.setText(String.valueOf(gridBean.getCurrentTemp() / 10.0));
            } else if ("\u2103".equals(Bbq4tBwBean.getDeviceBean().getUnit())) {
                String strTemp = decimalFormat.format((gridBean.getCurrentTemp() / 10.0 - 32) / 1.8);
                holder.tempText.setText(strTemp);
            }
            // When both the Wi-Fi and BLE links report a fault, dashes replace whatever
            // temperature was set above.
            if (gridBean.isWifiFault() && gridBean.isBleFault()) {
                holder.tempText.setText("---");
            }
            if (Bbq4tBwBean.getDeviceBean().getUnit() != null) {
                holder.tempUnitText.setText(Bbq4tBwBean.getDeviceBean().getUnit());
            }
        } else if (viewHolder instanceof BBQListViewHolder) {
            // Only the last row shows the bottom layout; every other row hides it, so a recycled
            // holder does not keep it.
            if (position == list.size() - 1) {
                ((BBQListViewHolder) viewHolder).bottomLayout.setVisibility(View.VISIBLE);
            } else {
                ((BBQListViewHolder) viewHolder).bottomLayout.setVisibility(View.GONE);
            }
            final ProbeBean bean = list.get(position);
            // Presets are stored per device address plus probe number. defaultJson is used when
            // nothing has been saved. The address is the device's current one, which a Wi-Fi setup
            // learns from the cloud after the list is built.
            address = Bbq4tBwBean.getDeviceBean().getAddress();
            String json = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(address + bean.getProbeNum(), BBQ4tBwDataUtils.defaultJson);
            List<PresetBean> presetBeans = new Gson().fromJson(json, new TypeToken<List<PresetBean>>() {
            }.getType());
            // The stored value is the time the probe's countdown ends; when none is stored it
            // defaults to now, which makes the countdown zero or less.
            final long timeMillis = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong(address + bean.getProbeNum() + "clock_time", System.currentTimeMillis());
            // The full length of the countdown, used as the base for the progress bar; when it is
            // zero the bar is measured against the time left at bind instead.
            final long intervalTime = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong(address + bean.getProbeNum() + "clock_interval_time", System.currentTimeMillis());
            // Text passed to showAlarm when the countdown ends; it is null when nothing is saved.
            final String clockContent = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(address + bean.getProbeNum() + "clock_content", null);
            String clockTime = "";
            // Converts the remaining milliseconds to hh:mm:ss; for example 3,725,000 ms is 3,725
            // s, giving 01:02:05, and any non-positive value shows 00:00:00.
            long countdown = timeMillis - System.currentTimeMillis();
            if (countdown > 0) {
                long seconds = (int) (countdown / 1000);
                int hour = (int) (seconds / 3600);
                int minute = (int) (seconds / 60 % 60);
                int second = (int) (seconds % 60);
                clockTime = StringUtils.intToLen(hour, 2) + ":" + StringUtils.intToLen(minute, 2) + ":" + StringUtils.intToLen(second, 2);
            } else {
                clockTime = "00:00:00";
            }
            // The static bar and clock text are drawn here only when no timer is running in this
            // probe's slot, because a running timer redraws them every tick.
            if (countDownTimers.size() >= bean.getProbeNum()) {
                if (countDownTimers.get(bean.getProbeNum() - 1) == null) {
                    RelativeLayout.LayoutParams layoutParams;
                    if (clockTime.equals("00:00:00") || intervalTime == 0) {
                        layoutParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                    } else {
                        // The bar shrinks from 90 dp in proportion to the time used, with long
                        // division: a 600,000 ms interval with 150,000 ms left gives 90 × 450,000
                        // / 600,000 = 67, so the bar is 90 dp minus 67 dp of pixels.
                        layoutParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (intervalTime - countdown) / intervalTime), dpToPx(7));
                    }
                    layoutParams.leftMargin = dpToPx(3);
                    layoutParams.rightMargin = dpToPx(3);
                    layoutParams.topMargin = dpToPx(3);
                    layoutParams.bottomMargin = dpToPx(3);
                    ((BBQListViewHolder) viewHolder).clockWhite.setLayoutParams(layoutParams);
                    ((BBQListViewHolder) viewHolder).clockText.setText(clockTime);
                }
            }

            int num;
            if (bean.getColorIndex() != 0){
                num = bean.getColorIndex() - 1;
            } else {
                num = bean.getProbeNum() -1;
            }
            final String color = StringUtils.toHexColor(context.getResources().getColor(BBQ4tBwDataUtils.colors[num]));
            BBQListViewHolder holder = (BBQListViewHolder) viewHolder;
            holder.numberText.setText(String.valueOf(bean.getProbeNum()));
            holder.numberText.setTextColor(Color.parseColor(color));
            holder.numberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int[] a = new int[2];  //存储着某个view绘制所在的位置
                    ((BBQListViewHolder) viewHolder).numberText.getLocationOnScreen(a);
                    // The popup opens with this row's current colour, and its item clicks go to
                    // the shared itemsOnClick handler.
                    popWindow = new ColorPopWindow(context, color, itemsOnClick);
                    popWindow.setBackgroundDrawable(new BitmapDrawable());
                    // Rows whose top is within 300 dp of the top of the screen get the popup at
                    // the badge's own position; lower rows get it 150 dp higher, and the flag
                    // passed to setBackgroud records which of the two placements was used.
                    if (a[1] < (dpToPx(150) * 2)) {
                        popWindow.showAtLocation(((BBQListViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, a[0], a[1]);
                        popWindow.setBackgroud(true);
                    } else {
                        popWindow.showAtLocation(((BBQListViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, a[0], a[1] - dpToPx(150));
                        popWindow.setBackgroud(false);
                    }
                    // Recorded after the popup is shown and read later by itemsOnClick; a tap on
                    // another row replaces it.
                    number = bean.getProbeNum();
                }
            });

            if ("\u2109".equals(Bbq4tBwBean.getDeviceBean().getUnit())) {
                // The formatted value is split into whole and decimal parts for two text views;
                // 1853 gives "185" and ".3".
                String[] temp = decimalFormat.format(bean.getCurrentTemp() / 10.0).split("\\.");
                holder.tempText.setText(temp[0]);
                holder.decimalText.setText("." + temp[1]);
                // High and low limits are rounded half up by adding 0.5 before the int cast, so a
                // stored 2004 shows as 200 and 2005 as 201.
                int high = (int) ((bean.getHighTemp() / 10.0) + 0.5);
                holder.highText.setText("" + high);
                int low = (int) ((bean.getLowTemp() / 10.0) + 0.5);
                holder.lowText.setText("" + low);
            } else if ("\u2103".equals(Bbq4tBwBean.getDeviceBean().getUnit())) {
                String[] temp = decimalFormat.format(((bean.getCurrentTemp() / 10.0) - 32) / 1.8).split("\\.");
                holder.tempText.setText(temp[0]);
                holder.decimalText.setText("." + temp[1]);
                int high = (int) ((((bean.getHighTemp() / 10.0) - 32) / 1.8) + 0.5);
                holder.highText.setText("" + high);
                int low = (int) ((((bean.getLowTemp() / 10.0) - 32) / 1.8) + 0.5);
                holder.lowText.setText("" + low);
            }
            if (Bbq4tBwBean.getDeviceBean().getUnit() != null) {
                holder.tempUnitText.setText(Bbq4tBwBean.getDeviceBean().getUnit());
                holder.highUnitText.setText(Bbq4tBwBean.getDeviceBean().getUnit());
                holder.lowUnitText.setText(Bbq4tBwBean.getDeviceBean().getUnit());
            }
            // The checked preset writes its icon index and name back onto the probe bean, so other
            // code holding this bean sees the preset that is shown.
            for (int i = 0; i < presetBeans.size(); i++) {
                if (presetBeans.get(i).isFoodCheck()) {
                    bean.setIconIndex(presetBeans.get(i).getIconId());
                    bean.setName(presetBeans.get(i).getFoodName());
                    // Icon ids above 10 mark a custom food: its own name and the generic custom
                    // icon at index 11 are used, while ids 0 to 10 use the built-in names and
                    // icons.
                    if (presetBeans.get(i).getIconId() > 10) {
                        holder.nameText.setText(presetBeans.get(i).getFoodName());
                        holder.iconImage.setImageResource(images[11]);
                    } else {
                        holder.nameText.setText(BBQ4tBwDataUtils.names[bean.getIconIndex()]);
                        holder.iconImage.setImageResource(images[presetBeans.get(i).getIconId()]);
                    }
                    for (int j = 0; j < presetBeans.get(i).getDegreeBeans().size(); j++) {
                        if (presetBeans.get(i).getDegreeBeans().get(j).isDegreeCheck()) {
                            // A preset with only one doneness level always shows the last entry of
                            // the degrees table; otherwise the checked position is stored on the
                            // bean and capped at the last table entry.
                            if (presetBeans.get(i).getDegreeBeans().size() == 1) {
                                holder.titleText.setText(BBQ4tBwDataUtils.degrees[(BBQ4tBwDataUtils.degrees.length - 1)]);
                            } else {
                                bean.setDegreeIndex(j);
                                if (bean.getDegreeIndex() > (BBQ4tBwDataUtils.degrees.length - 1)) {
                                    holder.titleText.setText(BBQ4tBwDataUtils.degrees[(BBQ4tBwDataUtils.degrees.length - 1)]);
                                } else {
                                    holder.titleText.setText(BBQ4tBwDataUtils.degrees[bean.getDegreeIndex()]);
                                }
                            }
                        }
                    }
                }
            }
            // Mode "00" shows the no-settings side and overrides any preset name and icon, "10"
            // shows the limits without a low value, and "11" shows both high and low. Any other
            // mode string leaves these layouts as they were.
            if ("00".equals(bean.getMode())) {
                holder.norightLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.GONE);
                holder.nameText.setText(context.getString(R.string.device_bbq_no_settings));
                holder.iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                holder.titleText.setText(context.getString(R.string.device_bbq_no_preset));
            } else if ("10".equals(bean.getMode())) {
                holder.norightLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.noLowLayout.setVisibility(View.VISIBLE);
                holder.lowLayout.setVisibility(View.GONE);
            } else if ("11".equals(bean.getMode())) {
                holder.norightLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.noLowLayout.setVisibility(View.GONE);
                holder.lowLayout.setVisibility(View.VISIBLE);
            }
            holder.chartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.trendChart(bean.getProbeNum());
                }
            });
            holder.clockImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is read from the device bean when the tap happens, not when the
                    // row was bound.
                    callback.alarmClock(bean.getProbeNum(), Bbq4tBwBean.getDeviceBean().getAddress());
                }
            });
            holder.tempImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.preset(bean);
                }
            });
            // A row counts as connected when BLE is up with no BLE fault on this probe, or when
            // Wi-Fi status is 1 with no Wi-Fi fault; either link alone is enough.
            if (((Bbq4tBwBean.getDeviceBean().getBleStatus() != 0) && (!bean.isBleFault())) || ((Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) && (!bean.isWifiFault()))) {
                // A connected probe with no settings keeps the no-settings name and icon, but in
                // the muted text colour.
                if (!"00".equals(bean.getMode())) {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
                } else {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                    holder.nameText.setText(context.getString(R.string.device_bbq_no_settings));
                    holder.iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                }
                holder.titleText.setVisibility(View.VISIBLE);
                holder.numberText.setBackgroundResource(R.drawable.bg_bbq_number);
                holder.noProbeImage.setVisibility(View.GONE);
                holder.tempLayout.setVisibility(View.VISIBLE);
                holder.noProbeLayout.setVisibility(View.GONE);
                holder.clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
                holder.clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
                holder.clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
                holder.chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart);
                holder.clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock);
                holder.tempImage.setImageResource(R.mipmap.icon_bbq_temperature);
                holder.chartImage.setEnabled(true);
                holder.clockImage.setEnabled(true);
                holder.tempImage.setEnabled(true);
                holder.numberText.setEnabled(true);
                // A fresh timer is started from the countdown computed in this bind, and any timer
                // already in the slot is cancelled first, so rebinding a row restarts its
                // countdown instead of running two of them.
                if (countdown > 0 && countDownTimers.size() >= bean.getProbeNum()) {
                    if (countDownTimers.get(bean.getProbeNum() - 1) != null) {
                        countDownTimers.get(bean.getProbeNum() - 1).cancel();
                    }
                    countDownTimers.set(bean.getProbeNum() - 1, new CountDownTimer(countdown, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The holder may by now show another probe, so ticks only draw when
                            // the badge still shows this probe number and the probe, looked up
                            // again by number, is still connected on BLE or Wi-Fi.
                            if (String.valueOf(bean.getProbeNum()).equals(((BBQListViewHolder) viewHolder).numberText.getText().toString())
                                    && (((Bbq4tBwBean.getDeviceBean().getBleStatus() != 0) && (!BBQ4tBwHelper.getNumProbeBean(bean.getProbeNum()).isBleFault())) || ((Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) && (!BBQ4tBwHelper.getNumProbeBean(bean.getProbeNum()).isWifiFault())))) {
                                long seconds = (int) (millisUntilFinished / 1000);
                                int hour = (int) (seconds / 3600);
                                int minute = (int) (seconds / 60 % 60);
                                int second = (int) (seconds % 60);
                                ((BBQListViewHolder) viewHolder).clockText.setText(StringUtils.intToLen(hour, 2) + ":" + StringUtils.intToLen(minute, 2) + ":" + StringUtils.intToLen(second, 2));
                                RelativeLayout.LayoutParams layoutParams;
                                // With no stored interval the bar is measured against the
                                // countdown this timer started with; for example, 30 s into a 120
                                // s countdown leaves 90 × 30,000 / 120,000 = 22 dp subtracted from
                                // 90.
                                if (intervalTime == 0) {
                                    layoutParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (countdown - millisUntilFinished) / countdown), dpToPx(7));
                                } else {
                                    layoutParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (intervalTime - millisUntilFinished) / intervalTime), dpToPx(7));
                                }
                                layoutParams.leftMargin = dpToPx(3);
                                layoutParams.rightMargin = dpToPx(3);
                                layoutParams.topMargin = dpToPx(3);
                                layoutParams.bottomMargin = dpToPx(3);
                                ((BBQListViewHolder) viewHolder).clockWhite.setLayoutParams(layoutParams);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // A finished timer leaves its slot, so the next bind draws the row.
                            if (countDownTimers.get(bean.getProbeNum() - 1) == this) {
                                countDownTimers.set(bean.getProbeNum() - 1, null);
                            }
                            // The alarm is raised only if the probe is still connected when the
                            // time runs out; the display reset is skipped when the holder now
                            // shows another probe, but the alarm is raised either way.
                            if (((Bbq4tBwBean.getDeviceBean().getBleStatus() != 0) && (!BBQ4tBwHelper.getNumProbeBean(bean.getProbeNum()).isBleFault())) || ((Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) && (!BBQ4tBwHelper.getNumProbeBean(bean.getProbeNum()).isWifiFault()))) {
                                if (String.valueOf(bean.getProbeNum()).equals(((BBQListViewHolder) viewHolder).numberText.getText().toString())) {
                                    ((BBQListViewHolder) viewHolder).clockText.setText("00:00:00");
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                                    layoutParams.leftMargin = dpToPx(3);
                                    layoutParams.rightMargin = dpToPx(3);
                                    layoutParams.topMargin = dpToPx(3);
                                    layoutParams.bottomMargin = dpToPx(3);
                                    ((BBQListViewHolder) viewHolder).clockWhite.setLayoutParams(layoutParams);
                                }
                                callback.showAlarm(bean.getProbeNum(), clockContent, color);
                            }
                        }
                    });
                    countDownTimers.get(bean.getProbeNum() - 1).start();
                }
            } else {
                // A disconnected probe is drawn greyed out, its action buttons and badge are
                // disabled, and its timer is cancelled and the slot cleared, so no alarm can fire
                // for it while it is unreachable.
                holder.numberText.setTextColor(Color.parseColor("#CCCCCC"));
                holder.numberText.setBackgroundResource(R.drawable.bg_bbq_number_disenable);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.noProbeImage.setVisibility(View.VISIBLE);
                holder.tempLayout.setVisibility(View.GONE);
                holder.noProbeLayout.setVisibility(View.VISIBLE);
                holder.clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_enable);
                holder.clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_enable);
                holder.clockText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                holder.clockText.setText("00:00:00");
                holder.norightLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.GONE);
                holder.iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                holder.nameText.setText(context.getString(R.string.device_bbq_no_settings));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                holder.chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
                holder.clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
                holder.tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);
                holder.chartImage.setEnabled(false);
                holder.clockImage.setEnabled(false);
                holder.tempImage.setEnabled(false);
                holder.numberText.setEnabled(false);
                if (countDownTimers.size() >= bean.getProbeNum()) {
                    if (countDownTimers.get(bean.getProbeNum() - 1) != null) {
                        countDownTimers.get(bean.getProbeNum() - 1).cancel();
                        countDownTimers.set(bean.getProbeNum() - 1, null);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Dismisses the popup, then maps the eight colour cells to indices 1 to 8 for the probe stored
     * in number; these are the indices onBindViewHolder turns into colors[index - 1]. Any other
     * view id only dismisses the popup.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.bbq_color1_layout: {
                    callback.setColor(number, 1);
                    break;
                }

                case R.id.bbq_color2_layout: {
                    callback.setColor(number, 2);
                    break;
                }

                case R.id.bbq_color3_layout: {
                    callback.setColor(number, 3);
                    break;
                }
                case R.id.bbq_color4_layout: {
                    callback.setColor(number, 4);
                    break;
                }
                case R.id.bbq_color5_layout: {
                    callback.setColor(number, 5);
                    break;
                }
                case R.id.bbq_color6_layout: {
                    callback.setColor(number, 6);
                    break;
                }

                case R.id.bbq_color7_layout: {
                    callback.setColor(number, 7);
                    break;
                }

                case R.id.bbq_color8_layout: {
                    callback.setColor(number, 8);
                    break;
                }
            }
        }
    };

    /**
     * Grid cells show just the probe number and its temperature with the unit.
     */
    static class BBQGridViewHolder extends RecyclerView.ViewHolder {

        TextView numberText, tempText, tempUnitText;

        public BBQGridViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.tv_bbq_number);
            tempText = view.findViewById(R.id.tv_bbq_food_temp);
            tempUnitText = view.findViewById(R.id.tv_bbq_food_temp_unit);
        }
    }

    /**
     * Holds every view a list row uses; onBindViewHolder sets visibility for most of these on each
     * bind so recycled rows do not keep another probe's state.
     */
    static class BBQListViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImage, chartImage, clockImage, tempImage, noProbeImage;
        TextView nameText, numberText, tempText, decimalText, tempUnitText, highText, highUnitText, lowText, lowUnitText, titleText, clockText;
        LinearLayout rightLayout, norightLayout, lowLayout, noLowLayout, tempLayout, noProbeLayout, clockWhite;
        RelativeLayout clockProgress, bottomLayout;

        public BBQListViewHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.iv_bbq_food_icon);
            nameText = view.findViewById(R.id.tv_bbq_food_name);
            numberText = view.findViewById(R.id.tv_bbq_number);
            tempText = view.findViewById(R.id.tv_bbq_food_temp);
            decimalText = view.findViewById(R.id.tv_bbq_temp_decimal);
            tempUnitText = view.findViewById(R.id.tv_bbq_food_temp_unit);
            highText = view.findViewById(R.id.iv_bbq_food_highest_temp);
            highUnitText = view.findViewById(R.id.iv_bbq_food_highest_unit);
            lowText = view.findViewById(R.id.iv_bbq_food_lowest_temp);
            lowUnitText = view.findViewById(R.id.iv_bbq_food_lowest_unit);
            titleText = view.findViewById(R.id.tv_bbq_temp_title);
            chartImage = view.findViewById(R.id.iv_bbq_trend_chart);
            clockImage = view.findViewById(R.id.iv_bbq_alarm_clock);
            tempImage = view.findViewById(R.id.iv_bbq_temperature);
            rightLayout = view.findViewById(R.id.ll_bbq_probe_right_info);
            norightLayout = view.findViewById(R.id.ll_bbq_probe_right_nosetting);
            lowLayout = view.findViewById(R.id.ll_bbq_food_lowest);
            noLowLayout = view.findViewById(R.id.ll_low_temp_nosetting);
            tempLayout = view.findViewById(R.id.ll_bbq_food_temp);
            noProbeLayout = view.findViewById(R.id.ll_bbq_noprobe);
            clockText = view.findViewById(R.id.tv_bbq_alarm_clock);
            clockProgress = view.findViewById(R.id.iv_bbq_alarm_clock_progress);
            clockWhite = view.findViewById(R.id.ll_clock_white);
            noProbeImage = view.findViewById(R.id.iv_bbq_noprobe_icon);
            bottomLayout = view.findViewById(R.id.bbq_item_bottom_layout);
        }
    }

    /**
     * Converts dp to pixels using the screen density and rounds half away from zero; at density
     * 2.75, 90 dp is 247.5 + 0.5 = 248 px.
     */
    private int dpToPx(double dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }
}
