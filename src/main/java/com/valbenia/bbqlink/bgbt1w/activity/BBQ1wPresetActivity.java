/*
 * Runs the screen where the user picks a food preset and a doneness level for a probe, edits its
 * target temperature, and then applies or deletes it. A presenter built at start-up fills the
 * screen through the view callbacks. UI events go back to the presenter, which calls methods such
 * as initTempControl, foodItemChange or setupPresetView on this activity. All handlers share
 * presetBeans, its drag-list mirror mItemArray, the selected food's degreeList, and the indexes
 * foodPos and degreePos. Bean temperatures are kept in °F: Celsius input is converted before
 * storing and converted back for display. The preset list is saved through the presenter when the
 * activity is destroyed, whatever way it closes.
 */
package com.valbenia.bbqlink.bgbt1w.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwDegreeAdapter;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwFoodAdapter;
import com.valbenia.bbqlink.iht2pb.widget.TempControlView;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.presenter.BBQ1wPresetPresenter;
import com.valbenia.bbqlink.bgbt1w.utils.BBQ1wPresetHelper;
import com.valbenia.bbqlink.bgbt1w.view.BBQ1wPresetView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class BBQ1wPresetActivity extends BaseActivity implements BBQ1wPresetView
        , View.OnClickListener, Bbq4tBwFoodAdapter.FoodCallback
        , Bbq4tBwDegreeAdapter.BbqDegreeCallback {
    private BBQ1wPresetPresenter mPresenter;

    private ScrollView bbqScroll;
    private LinearLayout removeLayout, setupLayout, tempModeLayout;
    private DragListView foodRv;
    private RecyclerView degreeRv;
    private TextView resetText, customText, rangeText, maxText;
    private TempControlView minTempView, maxTempView;

    private Bbq4tBwFoodAdapter foodAdapter;
    private Bbq4tBwDegreeAdapter degreeAdapter;

    //控制数据
    private List<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Each entry pairs a long item id with a preset for DragListView. It is rebuilt from
     * presetBeans with ids 1..n whenever the list changes, and it holds the same bean objects, so
     * edits through presetBeans show in the list.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    /**
     * Snapshot of the selected food's degree beans. The list is separate, but the bean references
     * are shared, so flag changes made here reach the food's own beans.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
    /**
     * foodPos and degreePos index presetBeans and the selected food's degree list. Nearly every
     * handler reads them, so they must be updated before any redraw. minTemp and maxTemp are the
     * limits given by the presenter.
     */
    private int foodPos, degreePos, minTemp, maxTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are set up before the presenter is created because the view callbacks it can
        // invoke use foodRv, the adapters and the text views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq1w_preset);

        initViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saving here covers every exit: back, apply and remove all end in finish(), so any edits
        // or removals made before that are kept.
        mPresenter.savePresetData(presetBeans);
    }

    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_bbq_food);
        // The food list scrolls and drags horizontally. Dragging it reorders mItemArray, which the
        // drag-end listener then copies back into presetBeans.
        foodRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        foodAdapter = new Bbq4tBwFoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);

        degreeRv = findViewById(R.id.rv_bbq_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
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
                // Rebuilds presetBeans in the new drag order. The checked food may have moved, so
                // its index and degree snapshot are looked up again, with the first checked food
                // winning.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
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

        minTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                // Stops the ScrollView from taking over the gesture, so sliding the dial changes
                // the value instead of scrolling the page.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int value) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);

                // The dial reports values in the display unit, and Celsius is stored as °F using
                // integer maths, e.g. 37 → 37*9*2/10+32 = 66+32 = 98 (98.6 truncated).
                int i = value;
                if (BbqBt1wBean.getDeviceBean().getUnit().equals("℃")) {
                    i = value * 9 * 2 / 10 + 32;
                }

                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(i);
                // Redraws both dials from the stored value, so the other dial picks up its new
                // limit.
                initTempControl(BbqBt1wBean.getDeviceBean().getUnit());
            }

            @Override
            public void onClick(int value) {
                // Typed input is only offered for custom degrees; default degrees cannot be
                // edited.
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    mPresenter.minViewInputTempL();
                }
            }
        });

        maxTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int value) {
                // Same flow as the low dial, but it writes the high target.
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                int i = value;
                if (BbqBt1wBean.getDeviceBean().getUnit().equals("℃")) {
                    i = value * 9 * 2 / 10 + 32;
                }

                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(i);
                initTempControl(BbqBt1wBean.getDeviceBean().getUnit());
            }

            @Override
            public void onClick(int value) {
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    mPresenter.maxViewInputTempH();
                }
            }
        });
    }

    private void initPresenter() {
        mPresenter = new BBQ1wPresetPresenter(this, this);
    }

    @Override
    public void onClick(View view) {
        // Each button changes a flag on the selected degree and then asks the presenter to react.
        // Remove passes the food's icon id so the presenter can choose which removal callback to
        // run.
        switch (view.getId()) {
            case R.id.tv_bbq_temp_reset:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                mPresenter.clickButton();
                break;
            case R.id.tv_bbq_temp_custom:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                mPresenter.clickButton();
                break;
            case R.id.tv_bbq_temp_range:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                mPresenter.clickButton();
                break;
            case R.id.tv_bbq_temp_max:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                mPresenter.clickButton();
                break;
            case R.id.ll_bbq_preset_remove:
                mPresenter.removePreset(presetBeans.get(foodPos).getIconId());
                break;
            case R.id.ll_bbq_preset_setup:
                mPresenter.setupPreset();
                break;
        }
    }

    @Override
    public void degreeClick(int degreePos) {
        // Checks only the tapped degree. It then replaces the food's own degree list with
        // degreeList, which is a snapshot of that same food, so the checked flag is stored on the
        // food.
        this.degreePos = degreePos;

        for (int i = 0; i < degreeList.size(); i++) {
            degreeList.get(i).setDegreeCheck(i == degreePos);
        }

        // Clear and then addAll is needed because degreeList is a separate list object. Adding
        // without clearing would duplicate the entries.
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);

        degreeAdapter.notifyDataSetChanged();

        mPresenter.clickButton();
    }

    @Override
    public void foodClick(int foodPos) {
        // Selection is sent to the presenter; this activity only updates its state when
        // foodItemChange is called back.
        mPresenter.foodClick(foodPos);
    }

    @Override
    public void addCustomClick() {
        // Dialog for naming a new custom preset, sized to 80% of the screen width, e.g. 1080 px →
        // 864 px.
        Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View view = View.inflate(this, R.layout.dialog_add_custom_preset, null);
        dialog.setContentView(view);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);

        dialog.getWindow().setAttributes(params);

        dialog.show();

        EditText nameText = dialog.findViewById(R.id.et_add_custom_name);
        nameText.requestFocus();

        dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(v -> {
            String name = nameText.getText().toString();
            // An empty name shows a toast and leaves the dialog open. Otherwise the preset is
            // added, and the last index is sent through the normal food-selection path.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(BBQ1wPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
            } else {
                dialog.dismiss();
                addCustom(name);
                foodClick(presetBeans.size() - 1);
            }
        });
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Unchecks every food and appends a default custom preset built from the name and the count
     * before adding. It then points foodPos at the new last entry and degreePos at its first
     * degree.
     */
    private void addCustom(String name) {
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        presetBeans.add(BBQ1wPresetHelper.getDefaultCustom(name, presetBeans.size()));

        foodPos = presetBeans.size() - 1;
        degreePos = 0;

        // The drag list gets fresh ids 1..n so each item id stays unique after the append.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<>((long) (i + 1), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());

        mPresenter.clickButton();
    }

    @Override
    public void initPresetData(ProbeBean mProbeBean, List<PresetBean> presetBeans, int minTemp, int maxTemp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;

        this.presetBeans.clear();
        this.presetBeans.addAll(presetBeans);

        for (int i = 0; i < this.presetBeans.size(); i++) {
            if (this.presetBeans.get(i).isFoodCheck()) {
                degreeList.clear();
                degreeList.addAll(this.presetBeans.get(i).getDegreeBeans());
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

        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.scrollToPosition(degreePos);
        // Probe mode decides whether deleting is offered. Mode 1 forces single-target mode and
        // mode 2 forces range mode on the selected degree. For custom degrees the probe's high
        // temperature, and in mode 2 also its low, replace the stored targets. Any other mode only
        // shows the remove button.
        if (mProbeBean.getMode() == 0) {
            //关闭状态禁止删除
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            if (this.presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                if (mProbeBean.getMode() == 1) {
                    this.presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                    this.presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(mProbeBean.getHighTemp());
                } else if (mProbeBean.getMode() == 2) {
                    this.presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                    this.presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(mProbeBean.getLowTemp());
                    this.presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(mProbeBean.getHighTemp());
                }
            } else {
                if (mProbeBean.getMode() == 1) {
                    this.presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                } else if (mProbeBean.getMode() == 2) {
                    this.presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                }
            }
        }

        // The drag list is rebuilt after the beans are changed so both adapters draw the updated
        // state.
        mItemArray.clear();
        for (int i = 0; i < this.presetBeans.size(); i++) {
            mItemArray.add(new Pair<>((long) (i + 1), this.presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTempControl(String unit) {
        // In range mode both dials are shown: the low dial is given minTemp and the high, and the
        // high dial is given the low and maxTemp, tying each dial to the other. In single mode
        // only the high dial is shown, with minTemp..maxTemp.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            resetText.setPadding(StringUtils.dpToPx(this, 20.0), 0, StringUtils.dpToPx(this, 20.0), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            customText.setPadding(StringUtils.dpToPx(this, 20.0), 0, StringUtils.dpToPx(this, 20.0), 0);
            tempModeLayout.setVisibility(View.VISIBLE);

            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("℃")) {
                    // Celsius display converts the stored °F and rounds to nearest by adding 0.5
                    // before the int cast, e.g. 165 °F → 133/1.8 = 73.89, +0.5 = 74.39 → 74.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32.0) / 1.8 + 0.5)
                            , (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32.0) / 1.8 + 0.5), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32.0) / 1.8 + 0.5), maxTemp
                            , (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32.0) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    // Fahrenheit values are shown as stored, cast to int.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH())
                            , (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL()), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL()), maxTemp
                            , (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }

                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else {
                minTempView.setVisibility(View.GONE);
                if (unit.equals("℃")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp
                            , (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32.0) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp
                            , (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }

                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        } else {
            // Default branch: the same layout as the custom branch, but it reads the default
            // temperatures and leaves the mode switch hidden.
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            resetText.setPadding(StringUtils.dpToPx(this, 20.0), 0, StringUtils.dpToPx(this, 20.0), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setPadding(StringUtils.dpToPx(this, 20.0), 0, StringUtils.dpToPx(this, 20.0), 0);
            tempModeLayout.setVisibility(View.GONE);

            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("℃")) {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32.0) / 1.8 + 0.5)
                            , (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32.0) / 1.8 + 0.5), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32.0) / 1.8 + 0.5), maxTemp
                            , (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32.0) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH())
                            , (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL()), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL()), maxTemp
                            , (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }

                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else {
                minTempView.setVisibility(View.GONE);
                if (unit.equals("℃")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp
                            , (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32.0) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp
                            , (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }

                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        }
    }

    @Override
    public void setupPresetView() {
        // The targets sent are the custom ones if the degree is custom, otherwise the defaults.
        // They are truncated to int in °F along with the range flag, icon id, degree index and
        // food name.
        int tempL, tempH;
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            tempL = (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL();
            tempH = (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH();
        } else {
            tempL = (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL();
            tempH = (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH();
        }

        mPresenter.sendPresetData(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange(), tempL, tempH, presetBeans.get(foodPos).getIconId(), degreePos, presetBeans.get(foodPos).getFoodName());

        // RESULT_OK tells the caller that the selection changed; finishing also triggers the save
        // in onDestroy.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void removePresetView(int peakIconId) {
        // Only icon ids above 10 can be removed here. For lower ids the screen still closes with
        // RESULT_OK and nothing is removed.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            int i = presetBeans.get(foodPos).getIconId();
            // Closes the gap in icon ids by finding the entry whose id is one above i, giving it
            // i, then moving i to its old id. Setting j = -1 restarts the scan at 0. E.g. ids
            // 11,12,13 with 11 removed: 12→11, then 13→12.
            for (int j = 0; j < presetBeans.size(); j++) {
                if (presetBeans.get(j).getIconId() - i == 1) {
                    int tempId = presetBeans.get(j).getIconId();
                    // If the shifted entry was the peakIconId one, the presenter is given its new
                    // id.
                    if (presetBeans.get(j).getIconId() == peakIconId) {
                        mPresenter.setIconIndex(i);
                    }
                    presetBeans.get(j).setIconId(i);
                    i = tempId;
                    j = -1;
                }
            }

            // The removed preset is still at foodPos because only ids were changed, not positions.
            presetBeans.remove(foodPos);
            for (int j = 0; j < presetBeans.size(); j++) {
                // The entry with icon id 0 becomes the only checked food.
                presetBeans.get(j).setFoodCheck(presetBeans.get(j).getIconId() == 0);
            }
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void removeOtherPresetView(int peakIconId, int reportConnectIconId) {
        // Same id renumbering and removal as removePresetView, but the presenter is notified when
        // the shifted entry is the reportConnectIconId one.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            int i = presetBeans.get(foodPos).getIconId();
            for (int j = 0; j < presetBeans.size(); j++) {
                if (presetBeans.get(j).getIconId() - i == 1) {
                    int tempId = presetBeans.get(j).getIconId();
                    if (presetBeans.get(j).getIconId() == reportConnectIconId) {
                        mPresenter.setIconIndex(i);
                    }
                    presetBeans.get(j).setIconId(i);
                    i = tempId;
                    j = -1;
                }
            }

            presetBeans.remove(foodPos);

            // When the two ids differ, the check moves to the reportConnectIconId entry. The id is
            // lowered by one when peakIconId is below it, matching the downward shift, e.g. peak
            // 11 and report 13 → check id 12. When they are equal, the check flags are left as
            // they are.
            if (peakIconId != reportConnectIconId) {
                if (peakIconId < reportConnectIconId) {
                    reportConnectIconId -= 1;
                }

                for (int j = 0; j < presetBeans.size(); j++) {
                    presetBeans.get(j).setFoodCheck(presetBeans.get(j).getIconId() == reportConnectIconId);
                }
            }
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void foodItemChange(int foodPos, int baseClick, int peakIconId) {
        this.foodPos = foodPos;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == foodPos) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());

                if (presetBeans.get(i).getIconId() > 10 || (baseClick != 0 && presetBeans.get(i).getIconId() == peakIconId)) {
                    //自定义可删除
                    removeLayout.setVisibility(View.VISIBLE);
                } else {
                    removeLayout.setVisibility(View.GONE);
                }
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }

        // There is no break, so the last checked degree wins. If none is checked, degreePos keeps
        // its previous value.
        for (int i = 0; i < degreeList.size(); i++) {
            if (degreeList.get(i).isDegreeCheck()) {
                degreePos = i;
            }
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
    }

    @Override
    public void showChangeTempDialog(String unit, boolean isMax) {
        Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        //设置光标默认在最右边
        editText.setSelection(editText.getText().length());
        //对edittext进行输入的监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // Strips one leading zero, e.g. "07" → "7". setText calls this watcher again,
                    // so "007" becomes "07" and then "7".
                    if (s.toString().length() > 1 && "0".equals(s.toString().substring(0, 1))) {
                        editText.setText(s.toString().substring(1));
                    }

                    int temp = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("℃")) {
                        // The input is capped per unit. 310 ℃ is 310*18/10+32 = 590 °F, so both
                        // caps give the same stored limit.
                        if (temp > 310) {
                            editText.setText(String.valueOf(310));
                        }
                    } else {
                        if (temp > 590) {
                            editText.setText(String.valueOf(590));
                        }
                    }

                    // setText moves the cursor to the start, so it is put back at the end after
                    // each change.
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(v -> {
            // The dialog closes before the input is checked, so out-of-range input is dropped
            // without notice.
            dialog.dismiss();
            String tempString = editText.getText().toString();
            if (!TextUtils.isEmpty(tempString)) {
                int temp = Integer.parseInt(tempString);

                if (unit.equals("℃")) {
                    // Converts Celsius to the stored °F with integer maths, e.g. 100 → 1800/10+32
                    // = 212.
                    temp = temp * 9 * 2 / 10 + 32;
                }

                // Values below 32 °F are raised to 32.
                if (temp < 32) {
                    temp = 32;
                }
                
                if (isMax) {
                    if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                        // In range mode the high must be at least 2 above the low (the low must be
                        // at least 2 below the high for the min edit). E.g. with low 150, a high
                        // of 151 is ignored and 152 is accepted.
                        if (temp > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                            initTempControl(unit);
                        }
                    } else {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                        initTempControl(unit);
                    }
                } else {
                    // The low is checked against the high even in single-target mode, though that
                    // mode only shows the high dial.
                    if (temp < presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 1) {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(temp);
                        initTempControl(unit);
                    }
                }
            }
        });
    }
}
