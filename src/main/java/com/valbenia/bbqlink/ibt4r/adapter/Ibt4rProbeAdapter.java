/*
 * Binds a list of temperature probes to RecyclerView rows, either as compact grid cells or as
 * detailed list rows, chosen by the isTable flag. Each bind reads the row's ProbeBean and the
 * device-wide unit, device type and Bluetooth status from Ibt4rBean.getDeviceBean(). In list mode
 * it also reads the probe's saved food presets and alarm clock values from SharedPreferences,
 * keyed by the device address plus the probe number. A list row may start a CountDownTimer stored
 * in countDownTimers at index probeNum-1; its ticks redraw the clock text and progress bar only
 * while the holder still shows that probe, and when it finishes it hands the alarm to
 * ProbeCallback. Taps in a row (color, chart, clock, preset) also go out through ProbeCallback,
 * and the color popup passes the chosen probe to itemsOnClick through the shared number field.
 */
package com.valbenia.bbqlink.ibt4r.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bbq4tbw.widget.ColorPopWindow;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one row per ProbeBean in the list given to the constructor. The field keeps that same list
 * reference, so getItemCount and every bind see changes the owner makes to it.
 */
public class Ibt4rProbeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used for inflating layouts, reading resources and SharedPreferences, and building the color
     * popup.
     */
    private Context context;
    private List<ProbeBean> list;
    /**
     * Prefix for every SharedPreferences key read in list mode, followed by the probe number and,
     * for clock values, a suffix such as "clock_time".
     */
    private String address;
    /**
     * Food icons indexed by a preset's iconId. The last entry, images[11], is the one used for any
     * iconId above 10.
     */
    private int[] images;
    private LayoutInflater inflater;
    /**
     * View type returned when isTable is false; onCreateViewHolder inflates item_bbq_list for it.
     */
    private static final int TYPE_LIST = 1;
    /**
     * View type returned when isTable is true; onCreateViewHolder inflates item_bbq_grid for it.
     */
    private static final int TYPE_GRID = 2;
    /**
     * A new popup is created on each tap of a list row's number, so itemsOnClick dismisses
     * whichever popup was opened last.
     */
    private ColorPopWindow popWindow;
    /**
     * Receives every user action and finished countdown; each bind and listener calls it directly
     * without a null check.
     */
    private ProbeCallback callback;
    /**
     * Probe number of the row whose color popup was opened last, written in the number click
     * listener and read by itemsOnClick when a color is picked.
     */
    private int number;
    /**
     * Read by getItemViewType on every call, so it decides the layout of each row that is created
     * or bound afterwards.
     */
    private boolean isTable = false;
    /**
     * One slot per probe, addressed as probeNum-1. A null slot means no countdown is running for
     * that probe. Every access first checks size() >= probeNum so the index stays inside the list.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();        //数组里面有对应的该探针的秒表
    /**
     * Shared by every popup this adapter opens; it does not know which row opened it and relies on
     * the number field.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses the popup first, so it closes on any tap inside it, including on a view
            // outside the eight color layouts.
            popWindow.dismiss();
            // Maps the eight color layouts to color numbers 1 through 8. For example, tapping
            // bbq_color3_layout after opening probe 2's popup calls setColor(2, 3).
            switch (view.getId()) {
                case R.id.bbq_color1_layout:
                    callback.setColor(number,1);
                    break;
                case R.id.bbq_color2_layout:
                    callback.setColor(number,2);
                    break;
                case R.id.bbq_color3_layout:
                    callback.setColor(number,3);
                    break;
                case R.id.bbq_color4_layout:
                    callback.setColor(number,4);
                    break;
                case R.id.bbq_color5_layout:
                    callback.setColor(number,5);
                    break;
                case R.id.bbq_color6_layout:
                    callback.setColor(number,6);
                    break;
                case R.id.bbq_color7_layout:
                    callback.setColor(number,7);
                    break;
                case R.id.bbq_color8_layout:
                    callback.setColor(number,8);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Stores the list and callback, builds the icon table, and pre-fills countDownTimers with
     * nulls.
     */
    public Ibt4rProbeAdapter(Context context, List<ProbeBean> list, String address, ProbeCallback callback) {
        this.context = context;
        this.list = list;
        this.address = address;
        this.callback = callback;
        // One inflater is kept for all onCreateViewHolder calls.
        inflater = LayoutInflater.from(context);
        images = new int[] {R.mipmap.icon_bbq_bull,R.mipmap.icon_bbq_calf,R.mipmap.icon_bbq_mutton,
                            R.mipmap.icon_bbq_pig,R.mipmap.icon_bbq_chicken,R.mipmap.icon_bbq_turkey,
                              R.mipmap.icon_bbq_fish,R.mipmap.icon_bbq_hamburger,R.mipmap.icon_bbq_fume,
                            R.mipmap.icon_bbq_fire,R.mipmap.icon_bbq_pot,R.mipmap.icon_bbq_custom};
        // Creates one empty timer slot per probe present at construction time. Probes added to the
        // list later get no slot, and the size() >= probeNum guards in onBindViewHolder then skip
        // all timer work for them.
        for (int i = 0; i < list.size(); i ++ ) {
            countDownTimers.add(null);
        }

    }

    /**
     * Only stores the flag. Existing rows keep their layout until the RecyclerView asks for view
     * types again and rebinds.
     */
    public void setSwitchStyle(boolean isTable) {
        this.isTable = isTable;
    }

    /**
     * Returns true when the grid layout is selected.
     */
    public boolean getSwitchStyle() {
        return isTable;
    }

    /**
     * Every row gets the same type, so the whole list is either grid or list at any moment.
     */
    @Override
    public int getItemViewType(int position) {
        if (isTable) {
           return TYPE_GRID;
        } else {
            return TYPE_LIST;
        }
    }

    /**
     * Picks the holder class from the view type. Any type other than TYPE_GRID falls through to
     * the list layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_GRID) {
            holder = new BBQGridViewHolder(inflater.inflate(R.layout.item_bbq_grid, parent, false));
        } else {
            holder = new BBQListViewHolder(inflater.inflate(R.layout.item_bbq_list, parent, false));
        }
        return holder;
    }

    /**
     * Fills a grid cell with the number, color and temperature, or a list row with temperatures,
     * preset food, alarm clock, enabled state and listeners. In list mode it may also cancel or
     * restart this probe's countdown.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The English locale makes the decimal separator a dot. The list branch relies on that
        // when it splits the formatted text on "\\.".
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        df.applyPattern("#0.0");
        // FLOOR truncates toward negative infinity. With pattern #0.0, 73.888 becomes "73.8" and
        // -3.25 becomes "-3.3".
        df.setRoundingMode(RoundingMode.FLOOR);
        // 设置网格样式
        if (viewHolder instanceof BBQGridViewHolder) {
            // The grid cell shows only the probe number, its color and the current temperature
            // with its unit.
            ProbeBean bean = list.get(position);
            int number = bean.getProbeNum();
            int coloenum = 0;
            // A colorIndex of 0 means no chosen color, so the probe number is used instead. Both
            // values are 1-based.
            if (bean.getColorIndex() != 0) {
                coloenum = bean.getColorIndex();
            } else {
                coloenum = number;
            }
            // BBQ4tBwDataUtils.colors is indexed from 0. For example, colorIndex 0 on probe 3
            // reads colors[2], and colorIndex 5 reads colors[4].
            String color = StringUtils.toHexColor(context.getResources().getColor(BBQ4tBwDataUtils.colors[coloenum-1]));
            ((BBQGridViewHolder) viewHolder).numberText.setText(String.valueOf(bean.getProbeNum()));
            ((BBQGridViewHolder) viewHolder).numberText.setTextColor(Color.parseColor(color));

            // currentTemp is in tenths of a degree Fahrenheit. For ℉ the value is shown unrounded,
            // so 1655 gives "165.5". For ℃ it is converted with (F - 32) / 1.8 and truncated, so
            // 1650 gives "73.8". Any other unit leaves the text from the last bind.
            if ("℉".equals(Ibt4rBean.getDeviceBean().getUnit())) {
                ((BBQGridViewHolder) viewHolder).tempText.setText(String.valueOf(bean.getCurrentTemp()/10.0));
            } else if ("℃".equals(Ibt4rBean.getDeviceBean().getUnit())) {
                ((BBQGridViewHolder) viewHolder).tempText.setText(df.format((bean.getCurrentTemp()/10.0 - 32) / 1.8));
            }

            // Runs after the temperature is set so that a probe fault always shows "---" in place
            // of the reading.
            if (bean.isBleFault()) {
                ((BBQGridViewHolder) viewHolder).tempText.setText("---");
            }

            // The unit label is left untouched when the device has no unit yet.
            if (Ibt4rBean.getDeviceBean().getUnit() != null) {
                ((BBQGridViewHolder) viewHolder).tempUnitText.setText(Ibt4rBean.getDeviceBean().getUnit());
            }
        } else if (viewHolder instanceof BBQListViewHolder) {

            // Only the last row shows the bottom layout; each other row hides it explicitly
            // because holders are recycled.
            if (position == list.size() - 1) {
                ((BBQListViewHolder) viewHolder).bottomLayout.setVisibility(View.VISIBLE);
            } else {
                ((BBQListViewHolder) viewHolder).bottomLayout.setVisibility(View.GONE);
            }
            // The list branch mutates this bean further down (icon, name, degree index), and the
            // preset listener passes it on as it stands after this bind.
            ProbeBean bean = list.get(position);
            // Private preferences file named after the app package; all per-probe values in this
            // branch come from it.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String json = sharedPreferences.getString(address + bean.getProbeNum(), BBQ4tBwDataUtils.defaultJson);
            // Parsed again on every bind. When the key is missing, the default JSON from
            // BBQ4tBwDataUtils is parsed.
            List<PresetBean> beans = new Gson().fromJson(json,
                    new TypeToken<List<PresetBean>>() {
                    }.getType());

            // Text later handed to showAlarm when the countdown ends. It is null when never saved.
            String conlockContent = sharedPreferences.getString(address + bean.getProbeNum() + "clock_content", null);
            // Saved end time in milliseconds. When it is missing, the default is the current time,
            // which makes hold zero or negative below.
            long times = sharedPreferences.getLong(address + bean.getProbeNum() + "clock_time", System.currentTimeMillis());
            // Saved total length of the countdown, used to scale the progress bar.
            long interval = sharedPreferences.getLong(address + bean.getProbeNum() + "clock_interval_time", System.currentTimeMillis());
            // Remaining countdown time in milliseconds. Every branch below overwrites it.
            long hold = System.currentTimeMillis();

            // IBT-24S takes the timer from the probe bean itself, in seconds, instead of from the
            // saved preferences.
            if ("IBT-24S".equals(Ibt4rBean.getDeviceBean().getDevType())) {
                // Seconds to milliseconds. For example, start 100 and end 700 give an interval of
                // 600000.
                interval = (bean.getTimerEnd() - bean.getTimerStart()) * 1000L;
                times = bean.getTimerEnd() * 1000L;
                // timerEnd is compared against System.currentTimeMillis, so it is read as epoch
                // seconds. With the switch off, hold is 0, which keeps the clock at zero and
                // starts no timer.
                hold = bean.isTimerSwitch() ? times - System.currentTimeMillis() : 0;
            } else {
                // Remaining time from the saved end time. For example, an end time 90000 ms ahead
                // gives hold 90000.
                hold = times - System.currentTimeMillis();
                interval =  sharedPreferences.getLong(address + bean.getProbeNum() + "clock_interval_time", System.currentTimeMillis());
            }
            // Shown whenever no positive countdown applies, and used by the check below to draw a
            // full bar.
            String clock = "00:00:00";
            // Only IBT-4RT, or IBT-24S with its timer switched on, turn a positive hold into clock
            // text. Other device types keep "00:00:00" here.
            if((hold > 0 && "IBT-4RT".equals(Ibt4rBean.getDeviceBean().getDevType()))
                    || ("IBT-24S".equals(Ibt4rBean.getDeviceBean().getDevType()) && hold > 0 && bean.isTimerSwitch())){
                // Splits whole seconds into hours, minutes and seconds. For example, 3723500 ms
                // gives d = 3723, h = 1, m = 2, s = 3, each passed to StringUtils.intToLen with 2.
                int d = (int) (hold / 1000);
                int h = d / 60 / 60;
                int m = d / 60 % 60;
                int s = d % 60;
                clock = StringUtils.intToLen(h, 2) + ":" + StringUtils.intToLen(m, 2) + ":" + StringUtils.intToLen(s, 2);
            }

            // When an IBT-24S probe's timer has been switched off, its running countdown is
            // stopped and the slot is emptied, so the static clock below is drawn.
            if ("IBT-24S".equals(Ibt4rBean.getDeviceBean().getDevType()) && !bean.isTimerSwitch()
                    && countDownTimers.size() >= bean.getProbeNum() && countDownTimers.get(bean.getProbeNum()-1) != null) {
                countDownTimers.get(bean.getProbeNum()-1).cancel();
                countDownTimers.set(bean.getProbeNum()-1,null);
            }
            // Binds the clock statically only when no timer owns the slot. A running timer's
            // onTick redraws the same views instead.
            if (countDownTimers.size() >= bean.getProbeNum() && countDownTimers.get(bean.getProbeNum() - 1) == null) {

                RelativeLayout.LayoutParams clockParams;
                // Draws a full-width bar when there is no time left or no interval, which also
                // avoids dividing by zero below.
                if (clock.equals("00:00:00") || interval == 0) {
                    clockParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                } else {
                    // The bar shrinks by the elapsed fraction, computed in whole dp with long
                    // division. For example, interval 600000 and hold 150000 give 90 * 450000 /
                    // 600000 = 67 dp, so at density 2 the width is 180 - 134 = 46 px.
                    clockParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (interval - hold) / interval), dpToPx(7));
                }
                //设置边距
                clockParams.leftMargin = dpToPx(3);
                // The same 3 dp margins are set each time because fresh LayoutParams start without
                // them.
                clockParams.rightMargin = dpToPx(3);
                clockParams.topMargin = dpToPx(3);
                clockParams.bottomMargin = dpToPx(3);
                ((BBQListViewHolder) viewHolder).clockWhite.setLayoutParams(clockParams);
                ((BBQListViewHolder) viewHolder).clockText.setText(clock);
            }

            int number = bean.getProbeNum();
            int coloenum = 0;
            if (bean.getColorIndex() != 0) {
                coloenum = bean.getColorIndex();
            } else {
                coloenum = number;
            }
            String color = StringUtils.toHexColor(context.getResources().getColor(BBQ4tBwDataUtils.colors[coloenum-1]));

            ((BBQListViewHolder) viewHolder).numberText.setText(String.valueOf(bean.getProbeNum()));
            ((BBQListViewHolder) viewHolder).numberText.setTextColor(Color.parseColor(color));

            ((BBQListViewHolder) viewHolder).numberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Screen coordinates of the number view; location[1] is its top edge.
                    int[] location = new int[2];
                    ((BBQListViewHolder) viewHolder).numberText.getLocationOnScreen(location);
                    // The popup opens with this row's current hex color.
                    popWindow = new ColorPopWindow(context, color, itemsOnClick);
                    popWindow.setBackgroundDrawable(new BitmapDrawable());
                    // Threshold of 300 dp from the top of the screen. A view above it gets the
                    // popup at its own position, and a lower view gets it 150 dp higher.
                    int h = dpToPx(150) * 2;
                    // For example, at density 2 the threshold is 601 px, so a number at y = 400
                    // uses the first branch.
                    if (location[1] < h) {
                        popWindow.showAtLocation(((BBQListViewHolder) viewHolder).numberText,
                                Gravity.NO_GRAVITY, location[0], location[1]);
                        popWindow.setBackgroud(true);
                    } else {
                        popWindow.showAtLocation(((BBQListViewHolder) viewHolder).numberText,
                                Gravity.NO_GRAVITY, location[0], location[1] - dpToPx(150));
                        popWindow.setBackgroud(false);
                    }
                    // Recorded after the popup is shown; itemsOnClick only runs on a later tap, so
                    // it reads this value.
                    Ibt4rProbeAdapter.this.number = bean.getProbeNum();
                }
            });

            // High and low limits are rounded half up with +0.5 and an int cast, unlike the
            // current reading, which is truncated by df.
            if ("℃".equals(Ibt4rBean.getDeviceBean().getUnit())) {
                // For example, 1650 gives 133 / 1.8 = 73.888, formatted as "73.8", which is shown
                // as "73" plus ".8".
                String currentTemp = df.format((bean.getCurrentTemp()/10.0 - 32) / 1.8);
                // The pattern #0.0 always yields one dot, so the split has exactly two parts. A
                // negative value such as "-3.3" gives "-3" and "3".
                String c_int = currentTemp.split("\\.")[0];
                String c_decimal = currentTemp.split("\\.")[1];
                ((BBQListViewHolder) viewHolder).tempText.setText(c_int);
                ((BBQListViewHolder) viewHolder).decimalText.setText("." + c_decimal);

                // For example, a high limit of 2035 gives (203.5 - 32) / 1.8 = 95.27, plus 0.5 is
                // 95.77, cast to 95.
                int highTemp = (int) ((bean.getHighTemp() / 10.0 - 32) / 1.8 + 0.5);
                ((BBQListViewHolder) viewHolder).highText.setText(""+highTemp);

                int lowTemp = (int) ((bean.getLowTemp() / 10.0 - 32) / 1.8 + 0.5);
                ((BBQListViewHolder) viewHolder).lowText.setText(""+lowTemp);
            } else {
                // Fahrenheit path with the same split. For example, 1655 gives "165" and ".5".
                String currentTemp = df.format(bean.getCurrentTemp()/10.0);
                String c_int = currentTemp.split("\\.")[0];
                String c_decimal = currentTemp.split("\\.")[1];
                ((BBQListViewHolder) viewHolder).tempText.setText(c_int);
                ((BBQListViewHolder) viewHolder).decimalText.setText("." + c_decimal);

                // For example, a high limit of 2035 gives 203.5 + 0.5 = 204.
                int highTemp = (int) (bean.getHighTemp() / 10.0 + 0.5);
                ((BBQListViewHolder) viewHolder).highText.setText(""+highTemp);

                int lowTemp = (int) (bean.getLowTemp() / 10.0 + 0.5);
                ((BBQListViewHolder) viewHolder).lowText.setText(""+lowTemp);
            }

            // All three unit labels share the device unit. They keep their old text when it is
            // null.
            if (Ibt4rBean.getDeviceBean().getUnit() != null) {
                ((BBQListViewHolder) viewHolder).tempUnitText.setText(Ibt4rBean.getDeviceBean().getUnit());
                ((BBQListViewHolder) viewHolder).highUnitText.setText(Ibt4rBean.getDeviceBean().getUnit());
                ((BBQListViewHolder) viewHolder).lowUnitText.setText(Ibt4rBean.getDeviceBean().getUnit());
            }

            // Every preset marked foodCheck is applied in list order, so when several are marked,
            // the last one's icon, name and degree win.
            for (int i = 0; i < beans.size(); i++) {
                if (beans.get(i).isFoodCheck()) {
                    // Writes the preset into the shared ProbeBean, so later readers such as the
                    // preset callback see the same icon and name.
                    bean.setIconIndex(beans.get(i).getIconId());
                    bean.setName(beans.get(i).getFoodName());
                    // Icon ids above 10 are custom foods: their saved name and the last icon are
                    // shown. Ids 0 to 10 use the built-in name and icon at that index.
                    if (beans.get(i).getIconId() > 10) {
                        ((BBQListViewHolder) viewHolder).nameText.setText(beans.get(i).getFoodName());
                        ((BBQListViewHolder) viewHolder).iconImage.setImageResource(images[11]);
                    } else {
                        ((BBQListViewHolder) viewHolder).nameText.setText(BBQ4tBwDataUtils.names[bean.getIconIndex()]);
                        ((BBQListViewHolder) viewHolder).iconImage.setImageResource(images[beans.get(i).getIconId()]);
                    }

                    // Applies every degree entry marked degreeCheck, so the last checked entry
                    // sets the title.
                    for (int j = 0; j < beans.get(i).getDegreeBeans().size(); j++) {
                        if (beans.get(i).getDegreeBeans().get(j).isDegreeCheck()) {
                            // A preset with a single degree entry always shows the last title in
                            // BBQ4tBwDataUtils.degrees.
                            if (beans.get(i).getDegreeBeans().size() == 1) {
                                ((BBQListViewHolder) viewHolder).titleText.setText(
                                        BBQ4tBwDataUtils.degrees[BBQ4tBwDataUtils.degrees.length-1]);
                            } else {
                                // The index j is stored on the bean, and any value past the end of
                                // degrees is shown as the last title.
                                bean.setDegreeIndex(j);
                                if (bean.getDegreeIndex() > BBQ4tBwDataUtils.degrees.length-1) {
                                    ((BBQListViewHolder) viewHolder).titleText.setText(
                                            BBQ4tBwDataUtils.degrees[BBQ4tBwDataUtils.degrees.length-1]);
                                } else {
                                    ((BBQListViewHolder) viewHolder).titleText.setText(
                                            BBQ4tBwDataUtils.degrees[bean.getDegreeIndex()]);
                                }
                            }
                        }
                    }
                }
            }

            // Mode "00" shows the no-settings panel, "10" shows limits without the low value, and
            // "11" shows both limits. Other modes leave the visibility from the row's previous
            // bind.
            if ("00".equals(bean.getMode())) {
                ((BBQListViewHolder) viewHolder).norightLayout.setVisibility(View.VISIBLE);
                ((BBQListViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);

                ((BBQListViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                ((BBQListViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                ((BBQListViewHolder) viewHolder).titleText.setText(context.getString(R.string.device_bbq_no_preset));

            } else if ("10".equals(bean.getMode())) {
                ((BBQListViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
                ((BBQListViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
                ((BBQListViewHolder) viewHolder).noLowLayout.setVisibility(View.VISIBLE);
                ((BBQListViewHolder) viewHolder).lowLayout.setVisibility(View.GONE);

            } else if ("11".equals(bean.getMode())) {
                ((BBQListViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
                ((BBQListViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
                ((BBQListViewHolder) viewHolder).noLowLayout.setVisibility(View.GONE);
                ((BBQListViewHolder) viewHolder).lowLayout.setVisibility(View.VISIBLE);
            }

            ((BBQListViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the probe number captured at bind time.
                    callback.trendChart(bean.getProbeNum());
                }
            });
            ((BBQListViewHolder) viewHolder).clockImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the address from the device bean, not the address field of this
                    // adapter.
                    callback.alarmClock(bean.getProbeNum(), Ibt4rBean.getDeviceBean().getAddress());
                }
            });
            ((BBQListViewHolder) viewHolder).tempImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bean after the preset loop has set its icon, name and degree
                    // index.
                    callback.preset(bean);
                }
            });

            // Runs after the preset and mode code so that, while Bluetooth is off or the probe has
            // a fault, its no-settings texts and disabled look replace whatever those steps set.
            if (Ibt4rBean.getDeviceBean().getBleStatus() == 0 || bean.isBleFault()) {
                // 设置探针disable的状态
                ((BBQListViewHolder) viewHolder).numberText.setTextColor(Color.parseColor("#CCCCCC"));
                ((BBQListViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number_disenable);
                ((BBQListViewHolder) viewHolder).titleText.setVisibility(View.INVISIBLE);
                ((BBQListViewHolder) viewHolder).noProbeImage.setVisibility(View.VISIBLE);
                ((BBQListViewHolder) viewHolder).tempLayout.setVisibility(View.GONE);
                ((BBQListViewHolder) viewHolder).noProbeLayout.setVisibility(View.VISIBLE);

                ((BBQListViewHolder) viewHolder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_enable);
                ((BBQListViewHolder) viewHolder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_enable);
                ((BBQListViewHolder) viewHolder).clockText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                ((BBQListViewHolder) viewHolder).clockText.setText("00:00:00");

                ((BBQListViewHolder) viewHolder).norightLayout.setVisibility(View.VISIBLE);
                ((BBQListViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
                ((BBQListViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                ((BBQListViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                ((BBQListViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));

                ((BBQListViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
                ((BBQListViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
                ((BBQListViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);

                ((BBQListViewHolder) viewHolder).chartImage.setEnabled(false);
                ((BBQListViewHolder) viewHolder).clockImage.setEnabled(false);
                ((BBQListViewHolder) viewHolder).tempImage.setEnabled(false);
                ((BBQListViewHolder) viewHolder).numberText.setEnabled(false);

                // A disabled row stops its probe's countdown and empties the slot, so no alarm
                // fires for it from this timer.
                if (countDownTimers.size() >= bean.getProbeNum() && countDownTimers.get(bean.getProbeNum()-1) != null) {
                    countDownTimers.get(bean.getProbeNum()-1).cancel();
                    countDownTimers.set(bean.getProbeNum()-1,null);
                }

            } else {

                // Mode "00" resets the name and icon here too, because this branch runs after the
                // preset loop may have set them.
                if (!"00".equals(bean.getMode())) {
                    ((BBQListViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
                } else {
                    ((BBQListViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                    ((BBQListViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                    ((BBQListViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                }

                ((BBQListViewHolder) viewHolder).titleText.setVisibility(View.VISIBLE);
                ((BBQListViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number);
                ((BBQListViewHolder) viewHolder).noProbeImage.setVisibility(View.GONE);
                ((BBQListViewHolder) viewHolder).tempLayout.setVisibility(View.VISIBLE);
                ((BBQListViewHolder) viewHolder).noProbeLayout.setVisibility(View.GONE);

                ((BBQListViewHolder) viewHolder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
                ((BBQListViewHolder) viewHolder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
                ((BBQListViewHolder) viewHolder).clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
                ((BBQListViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart);
                ((BBQListViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock);
                ((BBQListViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature);

                ((BBQListViewHolder) viewHolder).chartImage.setEnabled(true);
                ((BBQListViewHolder) viewHolder).clockImage.setEnabled(true);
                ((BBQListViewHolder) viewHolder).tempImage.setEnabled(true);
                ((BBQListViewHolder) viewHolder).numberText.setEnabled(true);

                // A positive hold starts a fresh countdown for this probe and cancels any earlier
                // one in its slot. Like the checks above, it only uses a slot that exists.
                if (hold > 0 && countDownTimers.size() >= bean.getProbeNum()) {
                    if (countDownTimers.get(bean.getProbeNum()-1) != null) {
                        countDownTimers.get(bean.getProbeNum()-1).cancel();
                    }
                    // Copies into locals because the anonymous timer can only capture effectively
                    // final variables, and hold and interval are reassigned above.
                    long finalHold = hold;
                    long finalInterval = interval;
                    // Counts down from the remaining time in 1000 ms ticks; the timer keeps the
                    // holder and bean from this bind.
                    countDownTimers.set(bean.getProbeNum() -1, new CountDownTimer(finalHold, 1000) {
                        @Override
                        public void onTick(long l) {

                            //开启蓝牙的状态，将要显示时间。
                            if (isBoundTo(viewHolder, bean.getProbeNum()) && Ibt4rBean.getDeviceBean().getBleStatus() != 0 && !Ibt4rHelper.getNumProbeBean(bean.getProbeNum()).isBleFault()) {
                                // Same hours, minutes and seconds split as the static clock,
                                // applied to the time left, l.
                                int d1 = (int) (l / 1000);
                                int h1 = d1 / 60 / 60;
                                int m1 = d1 / 60 % 60;
                                int s1 = d1 % 60;
                                String c = StringUtils.intToLen(h1, 2) + ":" + StringUtils.intToLen(m1, 2) + ":" + StringUtils.intToLen(s1, 2);
                                ((BBQListViewHolder) viewHolder).clockText.setText(c);

                                RelativeLayout.LayoutParams alarmParams;
                                // Without a saved interval, the bar is scaled to this timer's own
                                // length. For example, hold 60000 and l 30000 give 90 * 30000 /
                                // 60000 = 45 dp removed.
                                if (finalInterval == 0) {
                                    //设置宽度
                                    alarmParams = new RelativeLayout.LayoutParams(dpToPx(90) -
                                            dpToPx(90 * (finalHold - l) / finalHold ), dpToPx(7));
                                } else {
                                    //设置宽度
                                    alarmParams = new RelativeLayout.LayoutParams(dpToPx(90) -
                                            dpToPx(90 * (finalInterval - l) / finalInterval ), dpToPx(7));
                                }
                                //设置边距
                                alarmParams.leftMargin = dpToPx(3);
                                // Margins are set again on each tick because new LayoutParams are
                                // created each time.
                                alarmParams.rightMargin = dpToPx(3);
                                alarmParams.topMargin = dpToPx(3);
                                alarmParams.bottomMargin = dpToPx(3);
                                ((BBQListViewHolder) viewHolder).clockWhite.setLayoutParams(alarmParams);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Clears the slot only if it still holds this timer, so a timer
                            // started by a later bind keeps its slot.
                            if (countDownTimers.get(bean.getProbeNum()-1) == this) {
                                countDownTimers.set(bean.getProbeNum()-1, null);
                            }
                            //开启蓝牙的状态，将要显示时间。
                            if (Ibt4rBean.getDeviceBean().getBleStatus() != 0 && !Ibt4rHelper.getNumProbeBean(bean.getProbeNum()).isBleFault()) {
                                // The view is reset only if the holder still shows this probe. The
                                // alarm below is raised either way.
                                if (isBoundTo(viewHolder, bean.getProbeNum())) {
                                    ((BBQListViewHolder) viewHolder).clockText.setText("00:00:00");
                                    //设置宽度
                                    RelativeLayout.LayoutParams alarmParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                                    //设置边距
                                    alarmParams.leftMargin = dpToPx(3);
                                    alarmParams.rightMargin = dpToPx(3);
                                    alarmParams.topMargin = dpToPx(3);
                                    alarmParams.bottomMargin = dpToPx(3);
                                    ((BBQListViewHolder) viewHolder).clockWhite.setLayoutParams(alarmParams);
                                }

                                // Uses the clock text and color read at bind time. It is skipped
                                // while Bluetooth is off or the probe has a fault.
                                callback.showAlarm(bean.getProbeNum(), conlockContent, color);
                            }
                        }
                    });

                    // The timer just created is read back from its slot and started. It then runs
                    // for finalHold milliseconds from now.
                    countDownTimers.get(bean.getProbeNum()-1).cancel();
                    countDownTimers.get(bean.getProbeNum()-1).start();
                }

            }
        }

    }

    @Override
    public int getItemCount() {
        // One row per probe currently in the list, whether or not it has a timer slot.
        return list.size();
    }

    /**
     * Converts density-independent pixels to pixels using the display density.
     */
    private int dpToPx(double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero. For example, at density 2.0, 90 dp gives 180.5, cast to 180,
        // and -3 dp gives -6.5, cast to -6.
        double p = (dp >= 0  ? dp * density + 0.5 : dp * density - 0.5);//四舍五入
        return (int) p;
    }

    /**
     * True only when the holder still sits at a valid position whose probe number matches. Timer
     * callbacks use it so they don't draw on a holder recycled for another probe.
     */
    private boolean isBoundTo(RecyclerView.ViewHolder holder, int probeNum) {
        int pos = holder.getAdapterPosition();
        // The bounds check covers a list that has shrunk since the holder was bound.
        return pos != RecyclerView.NO_POSITION && pos < list.size() && list.get(pos).getProbeNum() == probeNum;
    }

    /**
     * Holds the three views filled in grid mode.
     */
    static class BBQGridViewHolder extends RecyclerView.ViewHolder {

        TextView numberText;
        TextView tempText;
        TextView tempUnitText;

        public BBQGridViewHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tv_bbq_number);
            tempText = itemView.findViewById(R.id.tv_bbq_food_temp);
            tempUnitText = itemView.findViewById(R.id.tv_bbq_food_temp_unit);
        }
    }

    /**
     * Holds every view the list row binds; all of them are looked up once when the holder is
     * created.
     */
    static class BBQListViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView titleText;
        TextView nameText;
        TextView tempText;
        TextView decimalText;
        TextView tempUnitText;
        TextView numberText;

        TextView highText;
        TextView highUnitText;
        TextView lowText;
        TextView lowUnitText;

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
        public BBQListViewHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = itemView.findViewById(R.id.tv_bbq_food_name);
            numberText = itemView.findViewById(R.id.tv_bbq_number);
            tempText = itemView.findViewById(R.id.tv_bbq_food_temp);
            decimalText = itemView.findViewById(R.id.tv_bbq_temp_decimal);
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
     * Implemented by the owner of the adapter; each method receives a 1-based probe number.
     */
    public interface ProbeCallback {
        /**
         * number is the probe from the popup, and num is the color chosen, from 1 to 8.
         */
        void setColor(int number, int num);

        void trendChart(int number);

        /**
         * Gets the probe number and the address of the current device bean.
         */
        void alarmClock(int number, String address);

        /**
         * Gets the ProbeBean as updated by the last bind.
         */
        void preset(ProbeBean bean);

        /**
         * Called when a countdown ends: the probe number, its saved clock text (which may be null)
         * and its hex color.
         */
        void showAlarm(int msgNumber, String message, String color);
    }

}
