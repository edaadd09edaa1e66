/*
 * Fills a RecyclerView list of probe rows for one device, identified by address, from ProbeBean
 * items plus per-probe values kept in the app's SharedPreferences: food presets as JSON, an
 * alarm-clock end time, interval and message, and a chosen number color. onBindViewHolder shows
 * temperatures in the unit of the shared BbqBt1xBean device. It picks layouts by the probe mode
 * and disables the row when the device's BLE status is 0 or the probe reports a fault. For a
 * pending alarm clock it runs one CountDownTimer per position, kept in countDownTimers, that
 * shrinks a progress bar and calls ProbeCallback.showAlarm when it ends. Taps on the chart, clock,
 * preset and number views go to the ProbeCallback; the number opens a ColorPopWindow whose choice
 * goes back through setColor.
 */
package com.valbenia.bbqlink.bgbt1x.adapter;

import static android.content.Context.MODE_PRIVATE;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.view.ColorPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions index both the ProbeBean list and the countDownTimers slots, so the two lists
 * are kept at the same length from construction.
 */
public class Bbq1xProbeAdapter extends RecyclerView.Adapter<Bbq1xProbeAdapter.ProbeViewHolder> {
    private Context context;
    private List<ProbeBean> list;
    private LayoutInflater inflater;
    private ProbeCallback callback;
    /**
     * Device address; the prefix of every SharedPreferences key read in onBindViewHolder.
     */
    private String address;
    /**
     * Food icons indexed by preset iconId 0..10, with index 11 used for any iconId above 10.
     */
    private int[] images;
    /**
     * Default number colors, indexed by probe number minus one, and also the eight choices
     * reported by itemsOnClick.
     */
    private int[] colors;
    /**
     * Probe number of the row whose color popup was opened last; itemsOnClick reports the picked
     * color for this probe.
     */
    private int number;
    /**
     * One slot per list position, null while no countdown runs for it. It is public, so code
     * outside the adapter can reach and cancel the timers.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();

    public Bbq1xProbeAdapter(Context context, List<ProbeBean> devives, String address, ProbeCallback callback){
        this.context = context;
        this.list = devives;
        this.address = address;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        // Order matters: a preset's iconId is used directly as an index into this array.
        images = new int[]{ R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig, R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey,
                R.mipmap.icon_bbq_fish, R.mipmap.icon_bbq_hamburger, R.mipmap.icon_bbq_fume,
                R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom };
        // Resolved once from resources at construction.
        colors = new int[]{ context.getResources().getColor(R.color.bbqNumber1),
                context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3),
                context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),
                context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7),
                context.getResources().getColor(R.color.bbqNumber8) };
        // Pre-fills one null slot per item so that get and set by position work in
        // onBindViewHolder.
        for (int i = 0; i < devives.size(); i++) {
            countDownTimers.add(null);
        }
    }

    @Override
    public ProbeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false; the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_bbq_list, viewGroup, false);
        ProbeViewHolder holder = new ProbeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ProbeViewHolder probeViewHolder, int position) {
        // The bottom layout is shown only under the last row; the else branch resets recycled
        // holders.
        if (position == list.size() - 1) {
            probeViewHolder.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            probeViewHolder.bottomLayout.setVisibility(View.GONE);
        }
        ProbeBean bean = list.get(position);
        // Presets are stored per device and probe under address + probe number. When none are
        // stored, BBQ4tBwDataUtils.defaultJson is used.
        String json = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE)
                .getString(address + bean.getProbeNum(), BBQ4tBwDataUtils.defaultJson);
        // Parses the stored JSON into the preset list; each entry may be marked as the selected
        // food and holds its own degree choices.
        List<PresetBean> presetBeans = new Gson().fromJson(json, new TypeToken<List<PresetBean>>() {
        }.getType());
        // clock_time holds the absolute end time in epoch milliseconds; when it is missing the
        // default is now, so diff comes out at or below zero and the clock reads 00:00:00.
        long clockTime = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE)
                .getLong(address + bean.getProbeNum() + "clock_time", System.currentTimeMillis());
        // clock_interval_time is the full length of the countdown in ms, used as the denominator
        // of the progress bar; when missing it defaults to the current time.
        long countDownTime = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE)
                .getLong(address + bean.getProbeNum() + "clock_interval_time", System.currentTimeMillis());
        // Message handed to showAlarm when the countdown ends; null if none is stored.
        String clockContent = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE)
                .getString(address + bean.getProbeNum() + "clock_content", null);
        // Remaining milliseconds until the stored end time; zero or negative once it has passed.
        long diff = clockTime - System.currentTimeMillis();
        String time = "00:00:00";
        if (diff > 0) {
            // Example: diff 3725000 ms gives 3725 s, so hour 1, minute 2, second 5. Hours are not
            // wrapped at 24, and a diff under 1000 ms truncates to zero seconds, so the text stays
            // 00:00:00.
            int totalSeconds = (int) (diff / 1000);
            int hour = totalSeconds / 3600;
            int minute = (totalSeconds / 60) % 60;
            int second = totalSeconds % 60;
            time = StringUtils.intToLen(hour, 2) + ":" + StringUtils.intToLen(minute, 2)
                    + ":" + StringUtils.intToLen(second, 2);
        }
        // Only when no timer runs for this position are the clock text and bar reset from
        // preferences; a running timer keeps updating them itself.
        if (countDownTimers.get(position) == null) {
            RelativeLayout.LayoutParams params;
            // Full bar (90 dp) when nothing is pending or no interval is stored; otherwise the
            // width shrinks by the elapsed share. Example: interval 600000 and diff 150000 give
            // 90*450000/600000 = 67 with long division, so 90 dp minus 67 dp is left.
            if (time.equals("00:00:00") || countDownTime == 0)
                params = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
            else
                params = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (countDownTime - diff) / countDownTime),
                        dpToPx(7));
            // The same 3 dp margins are applied here, on each tick and at finish, since every new
            // LayoutParams starts without them.
            params.leftMargin = dpToPx(3);
            params.rightMargin = dpToPx(3);
            params.topMargin = dpToPx(3);
            params.bottomMargin = dpToPx(3);
            probeViewHolder.clockWhite.setLayoutParams(params);
            probeViewHolder.clockText.setText(time);
        }
        // A picked color is stored under "color" + address + probe number; otherwise the default
        // is colors[probeNum - 1], so probe numbers are expected to run from 1 to 8.
        String colorHex = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE)
                .getString("color" + address + bean.getProbeNum(),
                        StringUtils.toHexColor(colors[bean.getProbeNum() - 1]));
        probeViewHolder.numberText.setText(String.valueOf(bean.getProbeNum()));
        probeViewHolder.numberText.setTextColor(Color.parseColor(colorHex));
        probeViewHolder.numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen position of the number view decides where the popup appears.
                int[] location = new int[2];
                probeViewHolder.numberText.getLocationOnScreen(location);
                popWindow = new ColorPopWindow(context, colorHex, itemsOnClick);
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                // Within 300 dp of the top of the screen the popup is placed at the number itself
                // with setBackgroud(true); lower down it is moved 150 dp up with
                // setBackgroud(false).
                if (location[1] < dpToPx(150) * 2) {
                    popWindow.showAtLocation(probeViewHolder.numberText,
                            Gravity.NO_GRAVITY, location[0], location[1]);
                    popWindow.setBackgroud(true);
                } else {
                    popWindow.showAtLocation(probeViewHolder.numberText,
                            Gravity.NO_GRAVITY, location[0], location[1] - dpToPx(150));
                    popWindow.setBackgroud(false);
                }
                // Set when the popup opens so that itemsOnClick knows which probe the picked color
                // belongs to; one popup and one number are shared by all rows.
                number = bean.getProbeNum();
            }
        });

        // Temperatures arrive in tenths of a degree Fahrenheit; adding 0.5 before the int cast
        // rounds to the nearest degree for non-negative values. Example: 1650 shows 165 in ℉, and
        // (165 - 32) / 1.8 + 0.5 = 74.39 shows 74 in ℃. Any other unit leaves the three texts
        // untouched.
        if("℉".equals(BbqBt1xBean.getDeviceBean().getUnit())){
            probeViewHolder.tempText.setText("" + (int) (bean.getCurrentTemp() / 10.0 + 0.5));
            probeViewHolder.highText.setText("" + (int) (bean.getHighTemp() / 10.0 + 0.5));
            probeViewHolder.lowText.setText("" + (int) (bean.getLowTemp() / 10.0 + 0.5));
        }else if("℃".equals(BbqBt1xBean.getDeviceBean().getUnit())) {
            probeViewHolder.tempText.setText("" + (int) ((bean.getCurrentTemp() / 10.0 - 32) / 1.8 + 0.5));
            probeViewHolder.highText.setText("" + (int) ((bean.getHighTemp() / 10.0 - 32) / 1.8 + 0.5));
            probeViewHolder.lowText.setText("" + (int) ((bean.getLowTemp() / 10.0 - 32) / 1.8 + 0.5));
        }

        // Unit labels copy the device unit string as it is, and are skipped when it is null.
        if(BbqBt1xBean.getDeviceBean().getUnit() != null) {
            probeViewHolder.tempUnitText.setText(BbqBt1xBean.getDeviceBean().getUnit());
            probeViewHolder.highUnitText.setText(BbqBt1xBean.getDeviceBean().getUnit());
            probeViewHolder.lowUnitText.setText(BbqBt1xBean.getDeviceBean().getUnit());
        }

        // Each preset marked foodCheck writes its icon, name and degree into the ProbeBean itself,
        // so the bean later passed to preset carries them; if several are marked, the last one
        // wins.
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).isFoodCheck()) {
                bean.setIconIndex(presetBeans.get(i).getIconId());
                bean.setName(presetBeans.get(i).getFoodName());
                // An iconId above 10 is a custom food: its own name and the last icon are shown;
                // otherwise the name comes from BBQ4tBwDataUtils.names by index.
                if (presetBeans.get(i).getIconId() > 10) {
                    probeViewHolder.nameText.setText(presetBeans.get(i).getFoodName());
                    probeViewHolder.iconImage.setImageResource(images[11]);
                } else {
                    probeViewHolder.nameText.setText(BBQ4tBwDataUtils.names[bean.getIconIndex()]);
                    probeViewHolder.iconImage.setImageResource(images[presetBeans.get(i).getIconId()]);
                }
                for (int j = 0; j < presetBeans.get(i).getDegreeBeans().size(); j++) {
                    if (presetBeans.get(i).getDegreeBeans().get(j).isDegreeCheck()) {
                        // The last degree entry maps to index 4 whatever the list length, and the
                        // others keep their index; an index past the degrees array is clamped to
                        // its last label. Example: with six entries and the sixth checked, j = 5
                        // becomes 4.
                        bean.setDegreeIndex(j == presetBeans.get(i).getDegreeBeans().size() - 1 ? 4 : j);
                        if (bean.getDegreeIndex() > BBQ4tBwDataUtils.degrees.length - 1)
                            probeViewHolder.titleText.setText(BBQ4tBwDataUtils.degrees[BBQ4tBwDataUtils.degrees.length - 1]);
                        else
                            probeViewHolder.titleText.setText(BBQ4tBwDataUtils.degrees[bean.getDegreeIndex()]);
                    }
                }
            }
        }
        // Mode "00" swaps the right info area for the no-preset placeholder, "10" shows the info
        // without the low-temperature part and "11" shows it with that part; any other mode leaves
        // visibilities as the holder had them.
        if ("00".equals(bean.getMode())) {
            probeViewHolder.norightLayout.setVisibility(View.VISIBLE);
            probeViewHolder.rightLayout.setVisibility(View.GONE);
            probeViewHolder.nameText.setText(context.getString(R.string.device_bbq_no_settings));
            probeViewHolder.iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            probeViewHolder.titleText.setText(context.getString(R.string.device_bbq_no_preset));
        } else if ("10".equals(bean.getMode())) {
            probeViewHolder.norightLayout.setVisibility(View.GONE);
            probeViewHolder.rightLayout.setVisibility(View.VISIBLE);
            probeViewHolder.noLowLayout.setVisibility(View.VISIBLE);
            probeViewHolder.lowLayout.setVisibility(View.GONE);
        } else if ("11".equals(bean.getMode())) {
            probeViewHolder.norightLayout.setVisibility(View.GONE);
            probeViewHolder.rightLayout.setVisibility(View.VISIBLE);
            probeViewHolder.noLowLayout.setVisibility(View.GONE);
            probeViewHolder.lowLayout.setVisibility(View.VISIBLE);
        }
        // These listeners forward only the probe number, or the bean, to the callback; they fire
        // only while the views are enabled in the connected branch below.
        probeViewHolder.chartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.trendChart(bean.getProbeNum());
            }
        });
        probeViewHolder.clockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.alarmClock(bean.getProbeNum());
            }
        });
        probeViewHolder.tempImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.preset(bean);
            }
        });
        // Connected state: device BLE status non-zero and no fault on this probe. This branch
        // restores the enabled look that the else branch removes, because holders are recycled
        // between both states.
        if (BbqBt1xBean.getDeviceBean().getBleStatus() != 0 && !bean.isBleFault()) {
            if (!"00".equals(bean.getMode())) {
                probeViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
            } else {
                probeViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                probeViewHolder.nameText.setText(context.getString(R.string.device_bbq_no_settings));
                probeViewHolder.iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            }
            probeViewHolder.titleText.setVisibility(View.VISIBLE);
            probeViewHolder.numberText.setBackgroundResource(R.drawable.bg_bbq_number);
            probeViewHolder.noProbeImage.setVisibility(View.GONE);
            probeViewHolder.tempLayout.setVisibility(View.VISIBLE);
            probeViewHolder.noProbeLayout.setVisibility(View.GONE);
            probeViewHolder.clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
            probeViewHolder.clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
            probeViewHolder.clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
            probeViewHolder.chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart);
            probeViewHolder.clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock);
            probeViewHolder.tempImage.setImageResource(R.mipmap.icon_bbq_temperature);
            probeViewHolder.chartImage.setEnabled(true);
            probeViewHolder.clockImage.setEnabled(true);
            probeViewHolder.tempImage.setEnabled(true);
            probeViewHolder.numberText.setEnabled(true);

            // Only start a timer when a countdown is pending and none is running for this probe yet
            if (!probeViewHolder.clockText.getText().toString().equals("00:00:00")) {
                if (countDownTimers.get(position) == null) {
                    // The timer counts down the remaining diff in 1 s ticks and captures this
                    // holder, position, bean and clockContent.
                    countDownTimers.set(position, new CountDownTimer(diff, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            int totalSeconds = (int) (millisUntilFinished / 1000);
                            int hour = totalSeconds / 3600;
                            int minute = (totalSeconds / 60) % 60;
                            int second = totalSeconds % 60;
                            probeViewHolder.clockText.setText(
                                    StringUtils.intToLen(hour, 2) + ":" + StringUtils.intToLen(minute, 2) + ":" + StringUtils.intToLen(second, 2)
                            );

                            RelativeLayout.LayoutParams params;
                            // Without a stored interval the bar is scaled against the remaining
                            // time at start instead, so it begins full. Example: diff 60000 with
                            // 15000 left gives 90*45000/60000 = 67 dp removed.
                            if (countDownTime == 0) {
                                params = new RelativeLayout.LayoutParams(
                                        dpToPx(90) - dpToPx(90 * (diff - millisUntilFinished) / diff), dpToPx(7));
                            } else {
                                params = new RelativeLayout.LayoutParams(
                                        dpToPx(90) - dpToPx(90 * (countDownTime - millisUntilFinished) / countDownTime), dpToPx(7));
                            }
                            params.leftMargin = dpToPx(3);
                            params.rightMargin = dpToPx(3);
                            params.topMargin = dpToPx(3);
                            params.bottomMargin = dpToPx(3);
                            probeViewHolder.clockWhite.setLayoutParams(params);
                        }

                        @Override
                        public void onFinish() {
                            // On finish the bar is restored to full width, the slot is freed so a
                            // later bind may start a new timer, and the stored message goes out
                            // through showAlarm.
                            probeViewHolder.clockText.setText("00:00:00");
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                            params.leftMargin = dpToPx(3);
                            params.rightMargin = dpToPx(3);
                            params.topMargin = dpToPx(3);
                            params.bottomMargin = dpToPx(3);
                            probeViewHolder.clockWhite.setLayoutParams(params);
                            countDownTimers.set(position, null);
                            callback.showAlarm(bean.getProbeNum(), clockContent);
                        }
                    });
                    countDownTimers.get(position).cancel();
                    countDownTimers.get(position).start();
                }
            }
        } else {
            // Disconnected or faulty probe: the fault case greys the number and shows the no-probe
            // views, while the plain disconnected case keeps the normal look but shows no preset;
            // both show 00:00:00.
            if (bean.isBleFault()) {
                probeViewHolder.numberText.setTextColor(Color.parseColor("#CCCCCC"));
                probeViewHolder.numberText.setBackgroundResource(R.drawable.bg_bbq_number_disenable);
                probeViewHolder.titleText.setVisibility(View.INVISIBLE);
                probeViewHolder.noProbeImage.setVisibility(View.VISIBLE);
                probeViewHolder.tempLayout.setVisibility(View.GONE);
                probeViewHolder.noProbeLayout.setVisibility(View.VISIBLE);
                probeViewHolder.clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_enable);
                probeViewHolder.clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_enable);
                probeViewHolder.clockText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                probeViewHolder.clockText.setText("00:00:00");
            }else{
                probeViewHolder.numberText.setBackgroundResource(R.drawable.bg_bbq_number);
                probeViewHolder.titleText.setVisibility(View.VISIBLE);
                probeViewHolder.titleText.setText(context.getString(R.string.device_bbq_no_preset));
                probeViewHolder.noProbeImage.setVisibility(View.GONE);
                probeViewHolder.tempLayout.setVisibility(View.VISIBLE);
                probeViewHolder.noProbeLayout.setVisibility(View.GONE);
                probeViewHolder.clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
                probeViewHolder.clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
                probeViewHolder.clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
                probeViewHolder.clockText.setText("00:00:00");
            }
            // Shared by both cases: the row shows the no-settings placeholder, and the action
            // icons are swapped for disabled ones and stop taking clicks.
            probeViewHolder.norightLayout.setVisibility(View.VISIBLE);
            probeViewHolder.rightLayout.setVisibility(View.GONE);

            probeViewHolder.iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            probeViewHolder.nameText.setText(context.getString(R.string.device_bbq_no_settings));
            probeViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
            probeViewHolder.chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
            probeViewHolder.clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
            probeViewHolder.tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);
            probeViewHolder.chartImage.setEnabled(false);
            probeViewHolder.clockImage.setEnabled(false);
            probeViewHolder.tempImage.setEnabled(false);
            probeViewHolder.numberText.setEnabled(false);

            // Any running countdown for this position is cancelled and its slot cleared, so
            // reconnecting starts a fresh timer from the stored end time.
            if (countDownTimers.get(position) != null) {
                countDownTimers.get(position).cancel();
                countDownTimers.set(position, null);
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the views of one item_bbq_list row, looked up once when the holder is created and
     * reused on every bind.
     */
    static class ProbeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView numberText;
        TextView tempText;
        TextView tempUnitText;
        TextView highText;
        TextView highUnitText;
        TextView lowText;
        TextView lowUnitText;
        TextView titleText;
        ImageView chartImage;
        ImageView clockImage;
        ImageView tempImage;
        LinearLayout rightLayout;
        LinearLayout norightLayout;
        LinearLayout lowLayout;
        LinearLayout noLowLayout;
        LinearLayout tempLayout;
        LinearLayout noProbeLayout;
        TextView clockText;
        RelativeLayout clockProgress;
        LinearLayout clockWhite;
        ImageView noProbeImage;
        RelativeLayout bottomLayout;

        public ProbeViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = itemView.findViewById(R.id.tv_bbq_food_name);
            numberText = itemView.findViewById(R.id.tv_bbq_number);
            tempText = itemView.findViewById(R.id.tv_bbq_food_temp);
            tempUnitText = itemView.findViewById(R.id.tv_bbq_food_temp_unit);
            highText = itemView.findViewById(R.id.iv_bbq_food_highest_temp);
            highUnitText = itemView.findViewById(R.id.iv_bbq_food_highest_unit);
            lowText = itemView.findViewById(R.id.iv_bbq_food_lowest_temp);
            lowUnitText = itemView.findViewById(R.id.iv_bbq_food_lowest_unit);
            titleText = itemView.findViewById(R.id.tv_bbq_temp_title);
            chartImage = itemView.findViewById(R.id.iv_bbq_trend_chart);
            clockImage = itemView.findViewById(R.id.iv_bbq_alarm_clock);
            tempImage = itemView.findViewById(R.id.iv_bbq_temperature);
            rightLayout = itemView.findViewById(R.id.ll_bbq_probe_right_info);
            norightLayout = itemView.findViewById(R.id.ll_bbq_probe_right_nosetting);
            lowLayout = itemView.findViewById(R.id.ll_bbq_food_lowest);
            noLowLayout = itemView.findViewById(R.id.ll_low_temp_nosetting);
            tempLayout = itemView.findViewById(R.id.ll_bbq_food_temp);
            noProbeLayout = itemView.findViewById(R.id.ll_bbq_noprobe);
            clockText = itemView.findViewById(R.id.tv_bbq_alarm_clock);
            clockProgress = itemView.findViewById(R.id.iv_bbq_alarm_clock_progress);
            clockWhite = itemView.findViewById(R.id.ll_clock_white);
            noProbeImage = itemView.findViewById(R.id.iv_bbq_noprobe_icon);
            bottomLayout = itemView.findViewById(R.id.bbq_item_bottom_layout);
        }
    }

    /**
     * Actions the adapter leaves to its owner; each method gets the probe number, except preset,
     * which gets the bean with the preset fields written during binding.
     */
    public interface ProbeCallback {
        /**
         * Called when a countdown ends, with the message stored under clock_content, which may be
         * null.
         */
        void showAlarm(int probe, String description);

        void trendChart(int probeId);

        void alarmClock(int probeId);

        void preset(ProbeBean probeBean);

        /**
         * Receives the picked color as a hex string from StringUtils.toHexColor; the adapter does
         * not store it itself and reads the stored value back from preferences on the next bind.
         */
        void setColor(int probe, String color);
    }

    /**
     * Converts dp to pixels with the screen density, rounding half away from zero. Example: 7 dp
     * at density 2.75 gives 19.25 + 0.5 = 19.75, cast to 19.
     */
    private int dpToPx(double dp) {
        double density = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * density + ((dp >= 0) ? 0.5f : -0.5f));
        return px;
    }

    /**
     * Last popup opened from any row; kept in a field so that itemsOnClick can dismiss it.
     */
    private ColorPopWindow popWindow;
    /**
     * Handles a tap in the color popup: dismisses it, then maps each of the eight color layouts to
     * the matching entry of colors and reports it for the probe in number. Any other id only
     * dismisses.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popWindow.dismiss();
            switch (view.getId()) {
                case R.id.bbq_color1_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[0]));
                    break;
                case R.id.bbq_color2_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[1]));
                    break;
                case R.id.bbq_color3_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[2]));
                    break;
                case R.id.bbq_color4_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[3]));
                    break;
                case R.id.bbq_color5_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[4]));
                    break;
                case R.id.bbq_color6_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[5]));
                    break;
                case R.id.bbq_color7_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[6]));
                    break;
                case R.id.bbq_color8_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[7]));
                    break;
                default:
                    break;
            }
        }
    };

}
