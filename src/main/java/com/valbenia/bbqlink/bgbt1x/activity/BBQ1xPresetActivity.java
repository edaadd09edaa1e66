/*
 * Edits the per-probe food and doneness presets of a grill thermometer and sends the chosen alarm
 * out through BbqBluetoothDataMethod.setAlarmTemp. initData loads the preset list from
 * SharedPreferences as JSON, falling back to BBQ4tBwDataUtils.defaultJson. It then finds the
 * checked food and degree and keeps their indexes in foodPos and degreePos, which the click, drag
 * and dialog handlers read and update. initTempControl redraws the mode buttons and the two
 * TempControlView sliders from the selected degree entry after each change. Setting up or removing
 * a preset ends the activity, and onDestroy writes the whole list back under the key address plus
 * probe number, so edits persist only through that save.
 */
package com.valbenia.bbqlink.bgbt1x.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwDegreeAdapter;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwFoodAdapter;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.utils.BbqBluetoothDataMethod;
import com.valbenia.bbqlink.iht2pb.widget.TempControlView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * description：BBQ 预设页面
 */
public class BBQ1xPresetActivity extends BaseActivity implements Bbq4tBwFoodAdapter.FoodCallback, Bbq4tBwDegreeAdapter.BbqDegreeCallback, View.OnClickListener {

    private LinearLayout removeLayout, buttomLayout, tempModeLayout, setupLayout;
    private TextView resetText, customText, rangeText, maxText;
    private DragListView foodRv;
    private RecyclerView degreeRv;
    private ScrollView bbqScroll;
    /**
     * minTempView and maxTempView are the low and high temperature sliders; the low one is hidden
     * whenever the selected degree is not in range mode.
     */
    private TempControlView minTempView, maxTempView;

    /**
     * Working copy of the stored preset list; after a drag its order is the display order, and it
     * is what onDestroy serializes.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Degree entries of the selected food, held in a separate list whose elements are the same
     * objects as that food's degree beans, so flag changes made through it also land in
     * presetBeans.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();

    private Bbq4tBwFoodAdapter foodAdapter;
    private Bbq4tBwDegreeAdapter degreeAdapter;

    /**
     * foodPos indexes presetBeans and degreePos indexes the selected food's degree list; most
     * handlers dereference presetBeans.get(foodPos).getDegreeBeans().get(degreePos), so both must
     * stay in range after any add, drag or removal. minTemp and maxTemp are the slider limits in
     * the display unit: 0 to 310 for "c", 32 to 590 for "f".
     */
    private int degreePos, foodPos, minTemp, maxTemp;
    /**
     * unit holds "c" or "f", derived from the device unit in initData; address comes from the
     * intent and prefixes the SharedPreferences key.
     */
    private String unit, address;

    private SharedPreferences sp;
    /**
     * Probe passed in through the intent; its mode string, icon index and degree index decide
     * which preset is checked when saving and whether the remove button shows.
     */
    private ProbeBean probeBean;

    /**
     * Backing list of the draggable food row; each Pair holds a Long id (position plus one when
     * built) and the PresetBean. initData and addCustom rebuild it from presetBeans.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq_1x_preset);
        // Views and adapters must exist before initData, which scrolls both lists and notifies
        // both adapters.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a probe there is no storage key, since the key includes the probe number, so
        // nothing is saved.
        if (probeBean == null) return;
        // Before saving, the food whose icon id equals the probe's icon index becomes the checked
        // food, so the stored list reopens on the preset the probe is set to; every other food is
        // unchecked.
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).getIconId() == probeBean.getIconIndex()) {
                presetBeans.get(i).setFoodCheck(true);
                // A stored degree index past the end of this food's degree list falls back to
                // checking the first degree, e.g. index 4 on a food with three degrees; otherwise
                // that index is checked and every other degree cleared.
                if (probeBean.getDegreeIndex() > presetBeans.get(i).getDegreeBeans().size() - 1) {
                    presetBeans.get(i).getDegreeBeans().get(0).setDegreeCheck(true);
                } else {
                    for (int j = 0; j < presetBeans.get(i).getDegreeBeans().size(); j++) {
                        if (j == probeBean.getDegreeIndex()) {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                        } else {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                        }
                    }
                }
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        // Same key initData reads: the address string followed by the probe number. commit writes
        // synchronously before the activity goes away.
        editor.putString(address + probeBean.getProbeNum(), gson.toJson(presetBeans));
        editor.commit();
    }

    /**
     * Closing this way still reaches onDestroy, so edits made so far are saved.
     */
    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_bbq_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter shares mItemArray, so rebuilding that list and calling notifyDataSetChanged
        // is how food changes reach the screen; this activity receives the food and add-custom
        // callbacks.
        foodAdapter = new Bbq4tBwFoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);
        degreeRv = findViewById(R.id.rv_bbq_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The degree adapter shares degreeList, so refilling that list and notifying is how the
        // degree row changes.
        degreeAdapter = new Bbq4tBwDegreeAdapter(this, degreeList, this);
        degreeRv.setAdapter(degreeAdapter);
        bbqScroll = findViewById(R.id.bbq_preset_scroll);
        resetText = findViewById(R.id.tv_bbq_temp_reset);
        customText = findViewById(R.id.tv_bbq_temp_custom);
        rangeText = findViewById(R.id.tv_bbq_temp_range);
        maxText = findViewById(R.id.tv_bbq_temp_max);
        tempModeLayout = findViewById(R.id.ll_bbq_preset_temp_mode);
        removeLayout = findViewById(R.id.ll_bbq_preset_remove);
        setupLayout = findViewById(R.id.ll_bbq_preset_setup);
        buttomLayout = findViewById(R.id.ll_bbq_preset_buttom);
        minTempView = findViewById(R.id.tcv_bbq_min);
        maxTempView = findViewById(R.id.tcv_bbq_max);
        resetText.setOnClickListener(this);
        customText.setOnClickListener(this);
        rangeText.setOnClickListener(this);
        maxText.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);

        foodRv.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // presetBeans is rebuilt in mItemArray's order after the drag, and the checked
                // food is searched again because its index may have moved; e.g. dragging the
                // checked food from position 0 to 2 makes foodPos 2.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add((PresetBean) mItemArray.get(i).second);
                }
                for (int i = 0; i < presetBeans.size(); i++) {
                    if (presetBeans.get(i).isFoodCheck()) {
                        degreeList.clear();
                        degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                        foodPos = i;
                        break;
                    }
                }
            }
        });

        // onDown stops the ScrollView from intercepting so the slider drag is not taken as a
        // scroll, and onUp gives scrolling back.
        minTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int temperature) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // Stored temperatures are on the "f" scale, so a value picked in "c" is converted
                // with integer arithmetic: 100 becomes 32 + 1800 / 10 = 212, and 37 becomes 32 +
                // 666 / 10 = 98.
                if (BbqBt1xBean.getDeviceBean().getUnit().equals("\u2103")) {
                    temperature = 32 + ((temperature * 18) / 10);
                }
                // The slider value becomes the custom low value, and initTempControl redraws both
                // views from it.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(temperature);
                initTempControl();
            }

            @Override
            public void onClick(int temperature) {
                // Typing a value is only offered when the degree is in custom mode; in default
                // mode a tap does nothing.
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeLowTempDialog();
                }
            }
        });

        // Same handling as the low slider, but the result goes to the high value and a tap opens
        // the high-value dialog.
        maxTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int temperature) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                if (BbqBt1xBean.getDeviceBean().getUnit().equals("\u2103")) {
                    temperature = 32 + ((temperature * 18) / 10);
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temperature);
                initTempControl();
            }

            @Override
            public void onClick(int temperature) {
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeHighTempDialog();
                }
            }
        });
    }

    private void initData() {
        // Preferences file named after the package, also used by onDestroy's save.
        sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        probeBean = (ProbeBean) getIntent().getSerializableExtra("probeBean");
        address = getIntent().getStringExtra("address");
        // With no probe, none of the lists are loaded and the screen stays empty.
        if (probeBean == null) return;
        // Device unit strings map to "c" or "f"; any other value leaves unit as it was. minTemp
        // and maxTemp then follow from unit.
        unit = BbqBt1xBean.getDeviceBean().getUnit().equals("\u2103") ? "c" : BbqBt1xBean.getDeviceBean().getUnit().equals("\u2109") ? "f" : unit;
        minTemp = unit.equals("c") ? 0 : unit.equals("f") ? 32 : minTemp;
        maxTemp = unit.equals("c") ? 310 : unit.equals("f") ? 590 : maxTemp;
        // A missing key means this probe has no saved presets yet, so the default JSON is parsed
        // instead.
        String preset = sp.getString(address + probeBean.getProbeNum(), BBQ4tBwDataUtils.defaultJson);
        Gson gson = new Gson();
        presetBeans.clear();
        // The TypeToken lets Gson build PresetBean elements instead of generic maps.
        presetBeans.addAll((List<PresetBean>) gson.fromJson(preset, new TypeToken<List<PresetBean>>() {
        }.getType()));
        // Only the first checked food is used, and within it the first checked degree sets
        // degreePos; if no food is checked both indexes stay 0.
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).isFoodCheck()) {
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                foodPos = i;
                for (int j = 0; j < degreeList.size(); j++) {
                    if (degreeList.get(j).isDegreeCheck()) {
                        degreePos = j;
                        break;
                    }
                }
                break;
            }
        }
        // The food row scrolls to the checked food and the degree row to the checked degree.
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.scrollToPosition(degreePos);
        // Mode "00" hides the remove button. Modes "10" and "11" show it and copy the probe's
        // current alarm into the selected degree: "10" turns range off, "11" turns it on.
        if (probeBean.getMode().equals("00")) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            // Only a custom degree takes the probe's temperatures, which arrive multiplied by ten:
            // 2120 becomes 212.0. A default degree keeps its defaults and only gets the range
            // flag.
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                if (probeBean.getMode().equals("10")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(probeBean.getHighTemp() / 10.0);
                } else if (probeBean.getMode().equals("11")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(probeBean.getLowTemp() / 10.0);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(probeBean.getHighTemp() / 10.0);
                }
            } else {
                if (probeBean.getMode().equals("10")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                } else if (probeBean.getMode().equals("11")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                }
            }
        }
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            // Ids start at 1 and follow list order at build time.
            mItemArray.add(new Pair(Long.valueOf(i + 1 + ""), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bbq_temp_reset:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_custom:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_range:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_max:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                initTempControl();
                break;
            case R.id.ll_bbq_preset_remove:
                removePreset();
                break;
            case R.id.ll_bbq_preset_setup:
                setupPreset();
                break;
        }
    }

    @Override
    public void degreeClick(int position) {
        degreePos = position;
        for (int i = 0; i < degreeList.size(); i++) {
            if (i == position) {
                degreeList.get(i).setDegreeCheck(true);
            } else {
                degreeList.get(i).setDegreeCheck(false);
            }
        }
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    @Override
    public void foodClick(int position) {
        foodPos = position;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == position) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                // && binds tighter than ||: the remove button shows for icon ids above 10, or when
                // the probe is not in mode "00" and this food is the one the probe is set to. Icon
                // id 3 on a probe in mode "10" with icon index 3 shows it; the same food in mode
                // "00" hides it.
                if (presetBeans.get(i).getIconId() > 10 || !probeBean.getMode().equals("00") && presetBeans.get(i).getIconId() == probeBean.getIconIndex()) {
                    removeLayout.setVisibility(View.VISIBLE);
                } else {
                    removeLayout.setVisibility(View.GONE);
                }
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        for (int i = 0; i < degreeList.size(); i++) {
            if (degreeList.get(i).isDegreeCheck()) {
                degreePos = i;
            }
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    @Override
    public void addCustomClick() {
        // The dialog width is 80% of the screen width: 864 pixels on a 1080-pixel-wide display.
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_add_custom_preset, null));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_add_custom_name);
        editText.requestFocus();
        dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameStr = editText.getText().toString();
                // An empty name shows a toast and leaves the dialog open; a named entry is
                // appended and then selected through foodClick, which also sets the remove button
                // for it.
                if (TextUtils.isEmpty(nameStr)) {
                    Toast.makeText(BBQ1xPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    addCustom(nameStr);
                    foodClick(presetBeans.size() - 1);
                }
            }
        });
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void initTempControl() {
        // Custom mode reads TempL/TempH and shows the range/max choice; default mode reads
        // DefaultL/DefaultH and hides it. Range mode shows both sliders, otherwise only the high
        // slider.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            tempModeLayout.setVisibility(View.VISIBLE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minTempView.setVisibility(View.VISIBLE);
                // In "c" stored values are converted and rounded by adding 0.5 before the int
                // cast: 212 gives (180 / 1.8) + 0.5 = 100.5, shown as 100. The low view is given
                // minTemp and the high value, the high view the low value and maxTemp, each with
                // its own value.
                if (unit.equals("c")) {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5), (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8) + 0.5), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8) + 0.5), maxTemp, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL()), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL()), maxTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else {
                minTempView.setVisibility(View.GONE);
                if (unit.equals("c")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        } else {
            // Default mode mirrors the custom branch but reads DefaultL/DefaultH, and the views
            // receive isCustom() as false.
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            tempModeLayout.setVisibility(View.GONE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("c")) {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8) + 0.5), (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8) + 0.5), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8) + 0.5), maxTemp, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8) + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH()), (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL()), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL()), maxTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else {
                minTempView.setVisibility(View.GONE);
                if (unit.equals("c")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8) + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        }
    }

    private void removePreset() {
        // If the probe is not in mode "00" and uses this food, its alarm is cleared by sending
        // mode "00" with zero temperatures, and the probe's icon and degree indexes are reset to
        // 0.
        if (!probeBean.getMode().equals("00")) {
            if (presetBeans.get(foodPos).getIconId() == probeBean.getIconIndex()) {
                probeBean.setIconIndex(0);
                probeBean.setDegreeIndex(0);
                BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(), "00", 0, 0);
            }
        }
        int preIconId = 0;
        // Only entries with icon id above 10 are deleted; for other foods the method just handles
        // the alarm and closes. Higher ids are closed up: each pass finds the entry exactly one
        // above the freed id, gives it that id and restarts with i = -1. Removing 12 from 11, 12,
        // 13, 14 turns 13 into 12, then 14 into 13.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            int removePosition = foodPos;
            int removeIconId = presetBeans.get(foodPos).getIconId();
            for (int i = 0; i < presetBeans.size(); i++) {
                if (presetBeans.get(i).getIconId() - removeIconId == 1) {
                    preIconId = presetBeans.get(i).getIconId();
                    // A probe pointing at a shifted entry moves with it, so it still names the
                    // same food.
                    if (presetBeans.get(i).getIconId() == probeBean.getIconIndex()) {
                        probeBean.setIconIndex(removeIconId);
                    }
                    presetBeans.get(i).setIconId(removeIconId);
                    i = -1;
                    removeIconId = preIconId;
                }
            }
            // removePosition is foodPos taken before the loop, since renumbering does not change
            // positions. finish leads to onDestroy, which saves the shorter list.
            presetBeans.remove(removePosition);
        }
        finish();
    }

    private void setupPreset() {
        // Temperatures are sent as ints ten times the stored value, truncated: 212.0 becomes 2120
        // and 98.6 becomes 986. Range mode sends "11" with both values; otherwise "10" with low 0
        // and the high value.
        int tempL = 0;
        int tempH = 0;
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            tempL = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() * 10);
            tempH = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() * 10);
        } else {
            tempL = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() * 10);
            tempH = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() * 10);
        }
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(), "11", tempL, tempH);
        } else {
            BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(), "10", 0, tempH);
        }
        // The probe records the food's icon id, degree index and food name; the last degree in the
        // list is always stored as index 4, e.g. a food with three degrees choosing index 2 stores
        // 4.
        probeBean.setIconIndex(presetBeans.get(foodPos).getIconId());
        if (degreePos == presetBeans.get(foodPos).getDegreeBeans().size() - 1) {
            probeBean.setDegreeIndex(4);
        } else {
            probeBean.setDegreeIndex(degreePos);
        }
        probeBean.setName(presetBeans.get(foodPos).getFoodName());
        finish();
    }


    private void addCustom(String name) {
        // Unchecks every food, appends a new one whose icon id is the list size before the add (11
        // with eleven entries), selects it with its first degree, and rebuilds mItemArray so the
        // drag list shows it.
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        presetBeans.add(getDefaultCustom(name, presetBeans.size()));
        foodPos = presetBeans.size() - 1;
        degreePos = 0;
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair(Long.valueOf(i + 1 + ""), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    private void showChangeHighTempDialog() {
        // Full-width dialog for typing the high temperature; the watcher rewrites the field as it
        // changes and the confirm button validates and stores the value.
        final Dialog dialog = new Dialog(BBQ1xPresetActivity.this);
        View view = View.inflate(BBQ1xPresetActivity.this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A leading zero is dropped, e.g. "05" becomes "5"; setText fires this watcher
                // again with the new text.
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    if (charSequence.toString().length() > 1) {
                        if (charSequence.toString().substring(0, 1).equals("0")) {
                            editText.setText(charSequence.toString().substring(1));
                        }
                    }
                    // Typed values are capped at the unit's slider maximum, 310 for "c" and 590
                    // for "f", and the cursor moves to the end after any rewrite.
                    int temp = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("c")) {
                        if (temp > 310) {
                            temp = 310;
                            editText.setText(String.valueOf(temp));
                        }
                    } else {
                        if (temp > 590) {
                            temp = 590;
                            editText.setText(String.valueOf(temp));
                        }
                    }
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before validation, so a rejected value is dropped without a
                // message.
                dialog.dismiss();
                String tempStr = editText.getText().toString();
                if (!TextUtils.isEmpty(tempStr)) {
                    int temp = Integer.valueOf(tempStr);
                    // Input in "c" is converted to the stored "f" scale, then floored at 32: 0 in
                    // "c" gives 32, and 20 in "f" also gives 32.
                    temp = unit.equals("c") ? 32 + ((temp * 18) / 10) : temp;
                    temp = temp >= 32 ? temp : 32;
                    // In range mode the high value must exceed the low by more than one degree:
                    // with TempL 100, 101 is ignored and 102 is stored. A high-only alarm takes
                    // any value.
                    if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                        if (temp > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                            initTempControl();
                        }
                    } else {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                        initTempControl();
                    }
                }
            }
        });
    }

    private void showChangeLowTempDialog() {
        // Same dialog and input handling as the high-value dialog, but the confirmed value becomes
        // the low value.
        final Dialog dialog = new Dialog(BBQ1xPresetActivity.this);
        View view = View.inflate(BBQ1xPresetActivity.this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    if (charSequence.toString().length() > 1) {
                        if (charSequence.toString().substring(0, 1).equals("0")) {
                            editText.setText(charSequence.toString().substring(1));
                        }
                    }
                    int temp = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("c")) {
                        if (temp > 310) {
                            temp = 310;
                            editText.setText(String.valueOf(temp));
                        }
                    } else {
                        if (temp > 590) {
                            temp = 590;
                            editText.setText(String.valueOf(temp));
                        }
                    }
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String tempStr = editText.getText().toString();
                if (!TextUtils.isEmpty(tempStr)) {
                    int temp = Integer.valueOf(tempStr);
                    temp = unit.equals("c") ? 32 + ((temp * 18) / 10) : temp;
                    temp = temp >= 32 ? temp : 32;
                    // The low value must be more than one degree below the high: with TempH 212,
                    // 211 is ignored and 210 is stored.
                    if (temp < presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 1) {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(temp);
                        initTempControl();
                    }
                }
            }
        });
    }

    private PresetBean getDefaultCustom(String name, int position) {
        // Builds a new food with five degree entries that differ only by name, each using 38 to
        // 258 as both current and default range, range mode on and custom off; only the first is
        // checked. In "c" these show as 3 and 126 after the +0.5 rounding.
        ArrayList<PresetBean.DegreeBean> degreeBeans = new ArrayList<>();
        PresetBean presetBean = new PresetBean();
        PresetBean.DegreeBean degreeBean = new PresetBean.DegreeBean();
        presetBean.setIconId(position);
        presetBean.setFoodCheck(true);
        presetBean.setFoodName(name);
        degreeBean.setDegreeName("Rare");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setDefaultL(38.0);
        degreeBean.setDefaultH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(true);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Rare");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setDefaultL(38.0);
        degreeBean.setDefaultH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Medium");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setDefaultL(38.0);
        degreeBean.setDefaultH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Well");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setDefaultL(38.0);
        degreeBean.setDefaultH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Done");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setDefaultL(38.0);
        degreeBean.setDefaultH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        presetBean.setDegreeBeans(degreeBeans);
        return presetBean;
    }
}
