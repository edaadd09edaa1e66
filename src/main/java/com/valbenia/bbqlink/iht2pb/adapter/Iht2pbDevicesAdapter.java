/*
 * Binds a list of probe beans into cards, one per item: probe 1 gets a compact card, and the other
 * probes get an expandable one with a hold button and a countdown timer. The full bind reads
 * shared device state from Iht2pbBean.getDeviceBean() (unit, connection status, battery, hold
 * flag), the probe's own bean, and that probe's saved preset list in SharedPreferences, then sets
 * visibility, images and text. tempChangeView formats the live reading and is reused by the
 * partial bind that handles the hold button. Click handlers either flip flags on the bean and call
 * notifyItemChanged to force a rebind, or pass the event up through ProbeCallback. Countdown state
 * lives on the bean as an end time and a total, so any rebind can set the progress bar up again
 * from the time left.
 */
package com.valbenia.bbqlink.iht2pb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.iht2pb.utils.FastClick;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.valbenia.bbqlink.iht2pb.widget.Iht2pbProgressBar;
import com.weigan.loopview.LoopView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The list is held by reference, so the flags written here (expanded, timer, icon, degree) go into
 * the caller's beans and are still there on later binds.
 */
public class Iht2pbDevicesAdapter extends RecyclerView.Adapter<Iht2pbDevicesAdapter.Iht2pbDeviceHolder> {

    private Context context;
    private List<Iht2pbProbeBean> list;
    private LayoutInflater inflater;
    private ProbeCallback probeCallback;
    /**
     * Set at the start of every full bind from the device's Fahrenheit flag. tempChangeView reads
     * it both for the label and to pick which low-reading cutoff applies. The payload bind reuses
     * whatever value the last full bind left here.
     */
    private String unit;
    /**
     * Resource id tables from Iht2pbDataUtil. foodImgs is indexed by a preset's icon id, and index
     * 11 is used for every id above 10.
     */
    private int[] foodImgs, foodNames;
    /**
     * Device address, prefixed to the probe number to form the SharedPreferences key of that
     * probe's preset list.
     */
    private String address;
    /**
     * Wheel labels shared by every card. initTimeView refills them on each expanded bind, and the
     * start button reads them to turn a selected wheel index back into a number.
     */
    private List<String> hourItems = new ArrayList<>();
    private List<String> minItems = new ArrayList<>();
    private List<String> secItems = new ArrayList<>();

    /**
     * Keeps the caller's list and callback, and points the food tables at the static arrays in
     * Iht2pbDataUtil.
     */
    public Iht2pbDevicesAdapter(Context context, List<Iht2pbProbeBean> data, String address, ProbeCallback probeCallback) {
        this.context = context;
        this.list = data;
        this.address = address;
        this.probeCallback = probeCallback;
        inflater = LayoutInflater.from(context);
        foodImgs = Iht2pbDataUtil.foodImages;
        foodNames = Iht2pbDataUtil.foodName;
    }

    @NonNull
    @Override
    public Iht2pbDeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every card inflates the same layout, so which parts show is decided on each bind by
        // toggling visibility.
        return new Iht2pbDeviceHolder(inflater.inflate(R.layout.item_2pb_p1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Iht2pbDeviceHolder holder, int position) {
        if (Iht2pbBean.getDeviceBean().isUnitF()) {
            unit = "℉";
        } else {
            unit = "℃";
        }

        // The preset list is stored as JSON in the package-named private preferences, under the
        // address followed by the probe number (for example the address plus "2" for probe 2).
        // When that key is absent, Iht2pbDataUtil.defaultJson is parsed instead, so a list is
        // built even for a probe that was never configured.
        String alarmJson = context.getSharedPreferences(context.getPackageName(), 0)
                .getString(address + list.get(position).getProbeNum(), Iht2pbDataUtil.defaultJson);
        // The TypeToken keeps the generic element type, so Gson builds PresetBean objects rather
        // than maps.
        List<PresetBean> alarmList = new Gson().fromJson(alarmJson, new TypeToken<List<PresetBean>>(){}.getType());

        // Status 2 gets the live layout and status 0 the disconnected one. For any other status
        // neither branch runs, and only the shared steps after them apply.
        if (Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
            // Probe 1 has no hold or timer panel. Its arrow is INVISIBLE rather than GONE, so it
            // still takes up its place in the layout.
            if (list.get(position).getProbeNum() == 1) {
                holder.tempHold.setVisibility(View.GONE);
                holder.timingMod.setVisibility(View.GONE);
                holder.timeProgress.setVisibility(View.GONE);
                holder.timeControl.setVisibility(View.GONE);
                holder.pullArrow.setVisibility(View.INVISIBLE);
                if (list.get(position).isProbeOnline()) {
                    holder.valueMod.setVisibility(View.VISIBLE);
                    holder.probeType.setImageResource(R.mipmap.p_connect_2pb);
                    tempChangeView(list.get(position), holder);
                } else {
                    holder.valueMod.setVisibility(View.GONE);
                    holder.probeType.setImageResource(R.mipmap.p_unconnect_2pb);
                }
            } else {
                // Only probe numbers 2 and 3 get an image here; both use the expandable layout
                // below.
                if (list.get(position).getProbeNum() == 2) {
                    holder.probeType.setImageResource(list.get(position).isProbeOnline() ? R.mipmap.exp1_connect_2pb : R.mipmap.exp1_unconnect_2pb);
                } else if (list.get(position).getProbeNum() == 3) {
                    holder.probeType.setImageResource(list.get(position).isProbeOnline() ? R.mipmap.exp2_connect_2pb : R.mipmap.exp2_unconnect_2pb);
                }
                if (list.get(position).isProbeOnline()) {
                    holder.valueMod.setVisibility(View.VISIBLE);
                    holder.pullArrow.setVisibility(View.VISIBLE);
                    tempChangeView(list.get(position), holder);
                    // isArrowPush is the expanded flag: when true, the hold button and timer panel
                    // show. isTimeClock then picks the wheel picker when idle or the progress bar
                    // while running, and the start and reset labels swap colours to show which one
                    // is active.
                    if (list.get(position).isArrowPush()) {
                        holder.tempHold.setVisibility(View.VISIBLE);
                        if (list.get(position).isTimeClock()) {
                            holder.timingMod.setVisibility(View.GONE);
                            holder.timeProgress.setVisibility(View.VISIBLE);
                            holder.startTime.setTextColor(context.getResources().getColor(R.color.black_overlay));
                            holder.resetTime.setTextColor(context.getResources().getColor(R.color.normalBlack));
                        } else {
                            holder.timingMod.setVisibility(View.VISIBLE);
                            holder.timeProgress.setVisibility(View.GONE);
                            holder.startTime.setTextColor(context.getResources().getColor(R.color.normalBlack));
                            holder.resetTime.setTextColor(context.getResources().getColor(R.color.black_overlay));
                        }
                        holder.timeControl.setVisibility(View.VISIBLE);
                        holder.pullArrow.setImageResource(R.mipmap.ic_pull);
                    } else {
                        holder.tempHold.setVisibility(View.GONE);
                        holder.timingMod.setVisibility(View.GONE);
                        holder.timeProgress.setVisibility(View.GONE);
                        holder.timeControl.setVisibility(View.GONE);
                        holder.pullArrow.setImageResource(R.mipmap.ic_push);
                    }

                    // Listeners are rebuilt on every bind and capture this bind's position.
                    // Toggling writes the flag into the bean, and the full rebind redraws the card
                    // from it.
                    holder.pullArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            list.get(position).setArrowPush(!list.get(position).isArrowPush());
                            notifyItemChanged(position);
                        }
                    });

                    holder.tempHold.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When FastClick.isFastClick() returns false, this queues a partial
                            // rebind with the "currentTempChange" payload. The three-argument
                            // onBindViewHolder handles that payload without redrawing the whole
                            // card.
                            if (!FastClick.isFastClick()) {
                                notifyItemChanged(position, "currentTempChange");
                            }
                        }
                    });
                    // Refilling the wheels here, before the start button can be pressed, makes
                    // sure the shared lists hold the 24 and 60 labels that the button indexes
                    // into.
                    initTimeView(holder);
                    holder.resetTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset only acts while a countdown runs. Clearing the flag makes the
                            // next bind stop the progress bar and show the wheels again.
                            if (list.get(position).isTimeClock()) {
                                list.get(position).setTimeClock(false);
                                notifyItemChanged(position);
                            }
                        }
                    });

                    holder.startTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: wheels at 01, 02, 03 give 3600 + 120 + 3 = 3723 s, stored
                            // as 3,723,000 ms with an end time of now plus that. A total of zero
                            // is ignored and nothing changes. The largest pick, 23:59:59, is
                            // 86,399 s, which fits in an int before it is widened to long.
                            if (!list.get(position).isTimeClock()) {
                                int hour = Integer.parseInt(hourItems.get(holder.loopH.getSelectedItem()));
                                int min = Integer.parseInt(minItems.get(holder.loopM.getSelectedItem()));
                                int sec = Integer.parseInt(secItems.get(holder.loopS.getSelectedItem()));
                                long totalTime = hour * 3600 + min * 60 + sec;
                                if (totalTime > 0) {
                                    totalTime = totalTime * 1000;
                                    long setTime = System.currentTimeMillis() + totalTime;
                                    list.get(position).setTimeClock(true);
                                    list.get(position).setSetTime(setTime);
                                    list.get(position).setTotalTime(totalTime);
                                    notifyItemChanged(position);
                                }
                            }
                        }
                    });

                } else {
                    // Offline expandable probe: all panels hide and both flags are cleared on the
                    // bean. Any countdown is dropped, and the card comes back collapsed when the
                    // probe is online again.
                    holder.valueMod.setVisibility(View.GONE);
                    holder.tempHold.setVisibility(View.GONE);
                    holder.timingMod.setVisibility(View.GONE);
                    holder.timeProgress.setVisibility(View.GONE);
                    holder.timeControl.setVisibility(View.GONE);
                    holder.pullArrow.setImageResource(R.mipmap.ic_push);
                    holder.pullArrow.setVisibility(View.INVISIBLE);
                    list.get(position).setArrowPush(false);
                    list.get(position).setTimeClock(false);
                }
            }
            // The preset button is enabled only under status 2, and it hands the whole bean to the
            // callback.
            holder.preset.setImageResource(R.mipmap.preset_2pb);
            holder.preset.setEnabled(true);
            holder.preset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    probeCallback.clickPreset(list.get(position));
                }
            });
        } else if (Iht2pbBean.getDeviceBean().getBleStatus() == 0) {
            // Status 0: every probe shows its unconnected image with no reading. The final else
            // covers any probe number other than 1 and 2.
            if (list.get(position).getProbeNum() == 1) {
                holder.valueMod.setVisibility(View.GONE);
                holder.probeType.setImageResource(R.mipmap.p_unconnect_2pb);
                holder.pullArrow.setVisibility(View.INVISIBLE);
            } else if (list.get(position).getProbeNum() == 2) {
                holder.valueMod.setVisibility(View.GONE);
                holder.probeType.setImageResource(R.mipmap.exp1_unconnect_2pb);
                holder.pullArrow.setVisibility(View.INVISIBLE);
            } else {
                holder.valueMod.setVisibility(View.GONE);
                holder.probeType.setImageResource(R.mipmap.exp2_unconnect_2pb);
                holder.pullArrow.setVisibility(View.INVISIBLE);
            }
            holder.preset.setImageResource(R.mipmap.preset_discon_2pb);
            holder.preset.setEnabled(false);
            // The hold button is reset to the normal look here, because tempChangeView, which sets
            // the checked look, does not run in this branch.
            holder.tempHold.setBackgroundResource(R.drawable.bg_2pb_normal);
            holder.tempHold.setTextColor(context.getResources().getColor(R.color.normalBlack));

            holder.tempHold.setVisibility(View.GONE);
            holder.timingMod.setVisibility(View.GONE);
            holder.timeProgress.setVisibility(View.GONE);
            holder.timeControl.setVisibility(View.GONE);
            holder.pullArrow.setImageResource(R.mipmap.ic_push);
            // Only the expanded flag is cleared; isTimeClock is left unchanged here, unlike the
            // offline case under status 2.
            list.get(position).setArrowPush(false);
        }

        // With the alarm switch on, each checked preset writes its icon and food name into the
        // bean, so if several are checked the last one in the list wins. Icon ids above 10 all
        // show foodImgs[11].
        if (list.get(position).isAlarmSwitch()) {
            for (int i = 0; i < alarmList.size(); i++) {
                if (alarmList.get(i).isFoodCheck()) {
                    list.get(position).setIconIndex(alarmList.get(i).getIconId());
                    list.get(position).setFoodName(alarmList.get(i).getFoodName());
                    if (alarmList.get(i).getIconId() > 10) {
                        holder.foodImage.setImageResource(foodImgs[11]);
                    } else {
                        holder.foodImage.setImageResource(foodImgs[alarmList.get(i).getIconId()]);
                    }
                    // A checked preset with a single degree entry always shows the last
                    // degreeText. Otherwise the checked index j is saved as degreeIndex and shown,
                    // clamped to the last entry; for example, j = 7 with five texts shows entry 4.
                    for (int j = 0; j < alarmList.get(i).getDegreeBeans().size(); j++) {
                        if (alarmList.get(i).getDegreeBeans().get(j).isDegreeCheck()) {
                            if (alarmList.get(i).getDegreeBeans().size() == 1) {
                                holder.foodName.setText(Iht2pbDataUtil.degreeText[Iht2pbDataUtil.degreeText.length - 1]);
                            } else {
                                list.get(position).setDegreeIndex(j);
                                if (list.get(position).getDegreeIndex() > Iht2pbDataUtil.degreeText.length - 1) {
                                    holder.foodName.setText(Iht2pbDataUtil.degreeText[Iht2pbDataUtil.degreeText.length - 1]);
                                } else {
                                    holder.foodName.setText(Iht2pbDataUtil.degreeText[list.get(position).getDegreeIndex()]);
                                }
                            }
                        }
                    }
                }
            }

            // A null low target shows dashes, and the literal "ffff" hides the low row. Anything
            // else is hex in tenths, read as a signed 16-bit number. For example, "0064" is 100
            // and shows 10.0. "03E8" is 1000, and values of 100.0 or more use integer division, so
            // it shows 100. "FF9C" becomes -100 after shortValue and shows -10.0.
            if (list.get(position).getLowTemp() == null) {
                holder.lowTemp.setText("——");
            } else if (list.get(position).getLowTemp().equals("ffff")) {
                holder.lowMod.setVisibility(View.GONE);
            } else {
                holder.lowMod.setVisibility(View.VISIBLE);
                if (Integer.valueOf(list.get(position).getLowTemp(), 16).shortValue() / 10.0 >= 100.0) {
                    holder.lowTemp.setText(String.valueOf(Integer.valueOf(list.get(position).getLowTemp(), 16).shortValue() / 10));
                } else {
                    holder.lowTemp.setText(String.valueOf(Integer.valueOf(list.get(position).getLowTemp(), 16).shortValue() / 10.0));
                }
            }
            // A null high target also hides the food image, name and range row. Otherwise the high
            // target is parsed the same way as the low one.
            if (list.get(position).getHighTemp() == null) {
                holder.highTemp.setText("——");
                holder.foodImage.setVisibility(View.GONE);
                holder.foodName.setVisibility(View.GONE);
                holder.rangeMod.setVisibility(View.GONE);
            } else {
                holder.foodImage.setVisibility(View.VISIBLE);
                holder.foodName.setVisibility(View.VISIBLE);
                holder.rangeMod.setVisibility(View.VISIBLE);
                if (Integer.valueOf(list.get(position).getHighTemp(), 16).shortValue() / 10.0 >= 100.0) {
                    holder.highTemp.setText(String.valueOf(Integer.valueOf(list.get(position).getHighTemp(), 16).shortValue() / 10));
                } else {
                    holder.highTemp.setText(String.valueOf(Integer.valueOf(list.get(position).getHighTemp(), 16).shortValue() / 10.0));
                }
                // This must come after the low-target step, because the title depends on whether
                // that step left the low row visible.
                if (holder.lowMod.getVisibility() != View.GONE) {  // 同时显示highestTemp
                    holder.highTitle.setText(R.string.iht2pb_highest);
                } else {
                    holder.highTitle.setText(R.string.iht2pb_default);
                }
            }
            holder.lowUnit.setText(unit);
            holder.highUnit.setText(unit);
        } else {
            // With the alarm off, the food and range rows hide, and the targets on the bean are
            // left as they are.
            holder.foodImage.setVisibility(View.GONE);
            holder.foodName.setVisibility(View.GONE);
            holder.rangeMod.setVisibility(View.GONE);
        }

        // Probe 1 has no history button; the other probes pass their probe number to the callback
        // on click.
        if (list.get(position).getProbeNum() == 1) {
            holder.history.setVisibility(View.GONE);
        } else {
            holder.history.setVisibility(View.VISIBLE);
        }

        holder.history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                probeCallback.clickHistory(list.get(position).getProbeNum());
            }
        });

        // The countdown is rebuilt from the bean on every full bind: the time left is the end time
        // minus now. For example, the bar gets 120,000 and 90,000 ms when 30 s of a two-minute
        // timer have passed.
        if (list.get(position).isTimeClock()) {
            long remainingTime =  list.get(position).getSetTime() - System.currentTimeMillis();
            holder.timeProgress.setTimer(list.get(position).getTotalTime(), remainingTime);
        } else {
            holder.timeProgress.stopTimer();
        }

        // On completion the flag is cleared first, so the queued rebind stops the bar and shows
        // the wheels. Then the callback is told which probe finished.
        holder.timeProgress.setProgressListener(new Iht2pbProgressBar.ProgressListener() {
            @Override
            public void progressComplete() {
                list.get(position).setTimeClock(false);
                notifyItemChanged(position);
                probeCallback.progressComplete(list.get(position).getProbeNum());
            }
        });
    }

    /**
     * With no payload this falls back to the full bind. Only the first payload is checked, and any
     * other payload does nothing. For "currentTempChange" it redraws the reading, then passes the
     * callback the opposite of the device's current hold flag; this method does not change that
     * flag itself.
     */
    @Override
    public void onBindViewHolder(@NonNull Iht2pbDeviceHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Iht2pbProbeBean probeBean = list.get(position);
            if ("currentTempChange".equals(payloads.get(0))) {
                tempChangeView(probeBean, holder);
                probeCallback.clickHoldTemp(!Iht2pbBean.getDeviceBean().isTempHold());
            }
        }
    }

    /**
     * Picks what the large reading shows, in this order. A probe fault shows "Er" for probe 1,
     * otherwise "Er" plus the probe number minus one (probe 3 gives "Er2"). A missing reading, or
     * hold mode with no held value, shows dashes. A battery below 1 shows "Lo". A raw reading at
     * or below -760 in ℉ or -600 in ℃ shows dashes. Otherwise the held value shows with the
     * checked hold style, or the live value with the normal style.
     */
    private void tempChangeView(Iht2pbProbeBean probeBean, RecyclerView.ViewHolder holder) {
        if (probeBean.isProbeFault()) {
            ((Iht2pbDeviceHolder) holder).currentUnit.setVisibility(View.INVISIBLE);
            if (probeBean.getProbeNum() == 1)
                ((Iht2pbDeviceHolder) holder).currentTemp.setText("Er");
            else
                ((Iht2pbDeviceHolder) holder).currentTemp.setText(MessageFormat.format("Er{0}", (probeBean.getProbeNum() - 1)));
        } else if (probeBean.getCurrentTemp() == null || (Iht2pbBean.getDeviceBean().isTempHold() && probeBean.getHoldTemp() == null)) {
            ((Iht2pbDeviceHolder) holder).currentTemp.setText("——");
            ((Iht2pbDeviceHolder) holder).currentUnit.setVisibility(View.VISIBLE);
        } else {
            if (Iht2pbBean.getDeviceBean().getBattery() < 1) {
                ((Iht2pbDeviceHolder) holder).currentTemp.setText("Lo");
                ((Iht2pbDeviceHolder) holder).currentUnit.setVisibility(View.INVISIBLE);
            } else {
                ((Iht2pbDeviceHolder) holder).currentUnit.setVisibility(View.VISIBLE);
                if ((("℉".equals(unit) && Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue() <= -760) ||
                        ("℃".equals(unit) && Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue() <= -600))) {
                    ((Iht2pbDeviceHolder) holder).currentTemp.setText("——");
                    ((Iht2pbDeviceHolder) holder).currentUnit.setVisibility(View.VISIBLE);
                } else if (Iht2pbBean.getDeviceBean().isTempHold() && probeBean.getHoldTemp() != null) {
                    // Held and live values use the same hex-in-tenths parsing as the targets and
                    // switch to a whole number at 100.0 and above.
                    if (Integer.valueOf(probeBean.getHoldTemp(), 16).shortValue() / 10.0 >= 100.0) {
                        ((Iht2pbDeviceHolder) holder).currentTemp.setText(String.valueOf(Integer.valueOf(probeBean.getHoldTemp(), 16).shortValue() / 10));
                    } else {
                        ((Iht2pbDeviceHolder) holder).currentTemp.setText(String.valueOf(Integer.valueOf(probeBean.getHoldTemp(), 16).shortValue() / 10.0));
                    }
                    ((Iht2pbDeviceHolder) holder).holdImage.setVisibility(View.VISIBLE);
                    ((Iht2pbDeviceHolder) holder).tempHold.setBackgroundResource(R.drawable.bg_2pb_checked);
                    ((Iht2pbDeviceHolder) holder).tempHold.setTextColor(context.getResources().getColor(R.color.normalWhite));
                } else {
                    if (Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue() / 10.0 >= 100.0) {
                        ((Iht2pbDeviceHolder) holder).currentTemp.setText(String.valueOf(Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue() / 10));
                    } else {
                        ((Iht2pbDeviceHolder) holder).currentTemp.setText(String.valueOf(Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue() / 10.0));
                    }
                    ((Iht2pbDeviceHolder) holder).holdImage.setVisibility(View.GONE);
                    ((Iht2pbDeviceHolder) holder).tempHold.setBackgroundResource(R.drawable.bg_2pb_normal);
                    ((Iht2pbDeviceHolder) holder).tempHold.setTextColor(context.getResources().getColor(R.color.normalBlack));
                }
            }
        }
        ((Iht2pbDeviceHolder) holder).currentUnit.setText(unit);
    }


    /**
     * Builds zero-padded labels, "00" to "23" for hours and "00" to "59" for minutes and seconds,
     * so a wheel's selected index equals its numeric value.
     */
    private void initTimeView(Iht2pbDeviceHolder holder) {
        hourItems.clear();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourItems.add("0" + i);
            } else {
                hourItems.add("" + i);
            }
        }
        holder.loopH.setItems(hourItems);
        minItems.clear();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minItems.add("0" + i);
            } else {
                minItems.add("" + i);
            }
        }
        holder.loopM.setItems(minItems);
        secItems.clear();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secItems.add("0" + i);
            } else {
                secItems.add("" + i);
            }
        }
        holder.loopS.setItems(secItems);
    }

    @Override
    public int getItemCount() {
        // One card per bean in the shared list.
        return list.size();
    }


    /**
     * Looks up every view of item_2pb_p1 once per holder, so binds reuse the references instead of
     * searching the view tree again.
     */
    static class Iht2pbDeviceHolder extends RecyclerView.ViewHolder {
        private ImageView foodImage, probeType, history, preset, holdImage, pullArrow;
        private RelativeLayout lowMod, highMod, valueMod;
        private TextView currentTemp, currentUnit, foodName, lowTemp, lowUnit, highTemp, highUnit, highTitle, resetTime, startTime, tempHold;
        private LinearLayout rangeMod, timingMod;
        private LoopView loopH, loopM, loopS;
        private ConstraintLayout timeControl;
        private Iht2pbProgressBar timeProgress;

        public Iht2pbDeviceHolder(@NonNull View itemView) {
            super(itemView);
            foodImage = itemView.findViewById(R.id.p_2pb_fookIc);
            currentTemp = itemView.findViewById(R.id.p_2pb_temp);
            holdImage = itemView.findViewById(R.id.p_2pb_holdIc);
            currentUnit = itemView.findViewById(R.id.p_2pb_unit);
            valueMod = itemView.findViewById(R.id.p_2pb_valueMod);
            foodName = itemView.findViewById(R.id.p_2pb_foodName);
            probeType = itemView.findViewById(R.id.p_2pb_probeIc);
            rangeMod = itemView.findViewById(R.id.p_2pb_rangeMod);
            lowTemp = itemView.findViewById(R.id.p_2pb_lowtemp);
            lowUnit = itemView.findViewById(R.id.p_2pb_lowunit);
            highTemp = itemView.findViewById(R.id.p_2pb_hightemp);
            highUnit = itemView.findViewById(R.id.p_2pb_highunit);
            highTitle = itemView.findViewById(R.id.p_2pb_highTitle);
            lowMod = itemView.findViewById(R.id.p_2pb_lowSetMod);
            highMod = itemView.findViewById(R.id.p_2pb_highSetMod);
            history = itemView.findViewById(R.id.p_2pb_history);
            preset = itemView.findViewById(R.id.p_2pb_preset);
            tempHold = itemView.findViewById(R.id.p_2pb_tempHold);
            loopH = itemView.findViewById(R.id.p_2pb_loopH);
            loopM = itemView.findViewById(R.id.p_2pb_loopM);
            loopS = itemView.findViewById(R.id.p_2pb_loopS);
            resetTime = itemView.findViewById(R.id.p_2pb_timeReset);
            startTime = itemView.findViewById(R.id.p_2pb_timeStart);
            timeControl = itemView.findViewById(R.id.p_2pb_timingControl);
            timeProgress = itemView.findViewById(R.id.p_2pb_timeProgress);
            pullArrow = itemView.findViewById(R.id.p_2pb_arrow);
            timingMod = itemView.findViewById(R.id.p_2pb_timingLayout);
        }
    }

    /**
     * Events the card passes to its owner: history and preset taps for a probe, the requested hold
     * state, and the end of a probe's countdown.
     */
    public interface ProbeCallback {
        void clickHistory(int probeNum);

        void clickPreset(Iht2pbProbeBean probeBean);

        void clickHoldTemp(boolean isHold);

        void progressComplete(int probeNum);
    }
}
