/*
 * Lets the user pick a food preset and a doneness level for a probe, edit its target temperatures,
 * and send them to the device through the presenter. The activity implements the view callbacks of
 * BBQ4tBwPresetPresenter and forwards clicks from the food and degree adapters and its own buttons
 * to that presenter. Shared state is presetBeans, its mirror mItemArray behind the draggable
 * horizontal food list, degreeList copied from the selected preset, and the foodPos/degreePos pair
 * that every handler uses to reach the selected degree bean. Stored temperatures are in Fahrenheit
 * and are converted to and from Celsius at the temperature views and the input dialog; values
 * going to or coming from the device are scaled by ten. The edited list goes back to the presenter
 * for saving when the activity is destroyed.
 */
package com.valbenia.bbqlink.bbq4tbw.activity;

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
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.presenter.BBQ4tBwPresetPresenter;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.bbq4tbw.view.IBBQ4tBwPresetView;
import com.valbenia.bbqlink.iht2pb.widget.TempControlView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, as the callback for both list adapters, and as the click
 * listener for the mode, remove and confirm controls.
 */
public class BBQ4tBwPresetActivity extends BaseActivity implements IBBQ4tBwPresetView, Bbq4tBwFoodAdapter.FoodCallback, Bbq4tBwDegreeAdapter.BbqDegreeCallback, View.OnClickListener {

    private BBQ4tBwPresetPresenter mPresenter;
    /**
     * Working, ordered preset list; drags reorder it in place and onDestroy hands it to the
     * presenter for saving.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList(); //预设集合
    /**
     * A separate list holding the selected preset's degree beans for degreeAdapter; degreeClick
     * writes it back into the preset after changing the check flags.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList();
    /**
     * Backs the DragListView adapter; each pair holds a running id from 1 to n and the preset at
     * that position, and it is rebuilt from presetBeans whenever presets are added or loaded.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList();
    private DragListView foodRv; //食物集合
    private Bbq4tBwFoodAdapter foodAdapter;
    private RecyclerView degreeRv; //温度集合
    private com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwDegreeAdapter degreeAdapter;
    private ScrollView bbqScroll;
    /**
     * Temperature limits received in initPresetData and passed to the temperature views as outer
     * bounds.
     */
    private int minTemp, maxTemp;
    private TextView resetText, customText, rangeText, maxText;
    private LinearLayout tempModeLayout;
    private TempControlView minTempView, maxTempView;
    /**
     * Both must index into presetBeans and that preset's degree beans, because every temperature
     * and mode handler reads the selected degree bean through them.
     */
    private int foodPos, degreePos; //需要建立一个变量保存当前点击位置。
    private LinearLayout removeLayout, setupLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq4t_bw_preset);
        // Views are bound before the presenter is created, so the fields the view callbacks touch
        // already exist.
        initViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving comes before mPresenter.onDestroy so the presenter still gets the list, including
        // drag order and custom edits.
        mPresenter.savePresetBeans(presetBeans);
        mPresenter.onDestroy();
    }

    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        //处理食物集合
        foodRv = findViewById(R.id.rv_bbq_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        foodAdapter = new Bbq4tBwFoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true); //设置横向拖拽
        // Together with horizontal dragging, this keeps the bottom item as the last position a
        // dragged preset can reach.
        foodRv.setCanNotDragBelowBottomItem(true); //设置不能拖放到最后一个
        //处理温度集合
        degreeRv = findViewById(R.id.rv_bbq_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        degreeAdapter = new Bbq4tBwDegreeAdapter(this, degreeList, this);
        degreeRv.setAdapter(degreeAdapter);

        bbqScroll = findViewById(R.id.bbq_preset_scroll);
        resetText = findViewById(R.id.tv_bbq_temp_reset); //重置文本
        customText = findViewById(R.id.tv_bbq_temp_custom); //自定义文本
        rangeText = findViewById(R.id.tv_bbq_temp_range); //区间文本
        maxText = findViewById(R.id.tv_bbq_temp_max); //定值文本
        tempModeLayout = findViewById(R.id.ll_bbq_preset_temp_mode); //温度模式Layout
        removeLayout = findViewById(R.id.ll_bbq_preset_remove);
        setupLayout = findViewById(R.id.ll_bbq_preset_setup);
        minTempView = findViewById(R.id.tcv_bbq_min); //区间最小温度TempView
        maxTempView = findViewById(R.id.tcv_bbq_max); //最大温度TempView

        resetText.setOnClickListener(this);
        customText.setOnClickListener(this);
        rangeText.setOnClickListener(this);
        maxText.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);

        foodRv.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {  //当Item被拖起时
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {  //当Item被放下时
                presetBeans.clear(); //先清空预设集合
                for (int i = 0; i < mItemArray.size(); i++) { //再根据拖拽后的Item位置排序
                    presetBeans.add(mItemArray.get(i).second);
                }
                // foodPos follows the checked preset to its new index; degreePos is left as it
                // was, since the same preset keeps its own degree beans.
                for (int i = 0; i < presetBeans.size(); i++) { //得到Check的Item位置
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
                // Keeps the surrounding ScrollView from taking over the touch while the control is
                // being dragged; onUp releases it again.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int value) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // The view reports in the display unit but beans store Fahrenheit, with integer
                // arithmetic: 63℃ gives 63*18=1134, /10=113, +32=145.
                if (Bbq4tBwBean.getDeviceBean().getUnit().equals("℃")) {
                    value = value * 18 / 10 + 32;
                }
                // The new low value goes into the selected degree bean, and the redraw recomputes
                // both views from it.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(value);
                initTempControl(Bbq4tBwBean.getDeviceBean().getUnit());
            }

            @Override
            public void onClick(int value) {
                // A tap opens typed input only for custom values; default values cannot be edited
                // this way.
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
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // Same Celsius to Fahrenheit integer conversion as the minimum view, applied to
                // the high value.
                if (Bbq4tBwBean.getDeviceBean().getUnit().equals("℃")) {
                    value = value * 18 / 10 + 32;
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(value);
                initTempControl(Bbq4tBwBean.getDeviceBean().getUnit());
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
        mPresenter = new BBQ4tBwPresetPresenter(this, this);
    }

    @Override
    public void onClick(View view) {
        // Each mode button flips one flag on the selected degree bean and then lets the presenter
        // refresh the screen.
        switch (view.getId()) {
            case R.id.tv_bbq_temp_reset: //点击了恢复默认模式
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                mPresenter.clickButton();
                break;

            case R.id.tv_bbq_temp_custom: //点击了自定义模式
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                mPresenter.clickButton();
                break;

            case R.id.tv_bbq_temp_range: //点击了温度区间
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                mPresenter.clickButton();
                break;

            case R.id.tv_bbq_temp_max: //点击了温度定值
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                mPresenter.clickButton();
                break;

            case R.id.ll_bbq_preset_remove: //点击了删除按钮
                // The presenter gets the selected preset's icon id, not its list position.
                mPresenter.removePreset(presetBeans.get(foodPos).getIconId());
                break;

            case R.id.ll_bbq_preset_setup: //点击了确认按钮
                mPresenter.setupPreset();
                break;
        }
    }

    @Override
    public void degreeClick(int pos) {
        degreePos = pos;
        for (int i = 0; i < degreeList.size(); i++) {
            if (i == pos) {
                degreeList.get(i).setDegreeCheck(true);
            } else {
                degreeList.get(i).setDegreeCheck(false);
            }
        }
        //把PresetBeans的Degree集合更新最新
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        mPresenter.clickButton();
    }

    @Override
    public void foodClick(int pos) {
        mPresenter.foodClick(pos);
    }

    @Override
    public void addCustomClick() {
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View customView = View.inflate(this, R.layout.dialog_add_custom_preset, null);
        dialog.setContentView(customView);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        final EditText editText = dialog.findViewById(R.id.et_add_custom_name);
        editText.requestFocus();
        View confirm = dialog.findViewById(R.id.tv_add_custom_confirm);
        View cancel = dialog.findViewById(R.id.iv_bbq_dialog_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String presetName = editText.getText().toString();
                // An empty name only shows a toast and leaves the dialog open for another try.
                if (TextUtils.isEmpty(presetName)) {
                    Toast.makeText(BBQ4tBwPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    addCustom(presetName);
                    // The new preset is always appended, so its index is size minus one, and
                    // selecting it goes through the presenter like any other tap.
                    foodClick(presetBeans.size() - 1); //点击最后那个Item
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Appends a new custom preset as the only checked one, makes it the selection with its first
     * degree level, and rebuilds the drag list.
     */
    private void addCustom(String presetName) {
        //先全部置为未Check
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        //添加新的自定义
        presetBeans.add(BBQ4tBwHelper.getDefaultCustom(presetName, presetBeans.size()));
        foodPos = presetBeans.size() - 1;
        degreePos = 0;
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            // Ids are renumbered 1 to n each time, for example 1, 2, 3 for three presets, so a
            // pair's id reflects its place at rebuild time.
            mItemArray.add(new Pair<Long, PresetBean>(Long.valueOf(i + 1 + ""), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        // Scrolls to the end of the food list so the newly added preset comes into view.
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
        mPresenter.clickButton();
    }

    @Override
    public void initPresetData(ProbeBean probeBean, List<PresetBean> presets, int minTemp, int maxTemp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        presetBeans.clear();
        presetBeans.addAll(presets);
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
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.scrollToPosition(degreePos);
        // Mode "00" hides the remove control; any other mode shows it and updates the selected
        // degree bean.
        if (probeBean.getMode().equals("00")) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                if (probeBean.getMode().equals("10")) { //当前是自定义定值
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                    // Probe values are divided by ten, so a reported 1450 becomes 145.0 in the
                    // bean.
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH((double) probeBean.getHighTemp() / 10.0);
                } else if (probeBean.getMode().equals("11")) { //当前是自定义区间
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL((double) probeBean.getLowTemp() / 10.0);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH((double) probeBean.getHighTemp() / 10.0);
                }
            } else {
                if (probeBean.getMode().equals("10")) { //当前是默认定值
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                } else if (probeBean.getMode().equals("11")) { //当前是默认区间
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                }
            }
        }
        // Rebuilt after loading so the drag list and its ids match the new presetBeans order.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>(Long.valueOf(i + 1 + ""), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTempControl(String unit) { //根据选项初始化温度Layout(隐藏或显示区间或重置选项布局)
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) { //处理自定义选项UI
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            tempModeLayout.setVisibility(View.VISIBLE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) { //自定义区间
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("℃")) { //需要转换
                    // For Celsius, stored Fahrenheit is converted and rounded by adding 0.5 before
                    // the int cast: 145°F gives 113/1.8=62.78, +0.5=63.28, so 63.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5),
                            (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8 + 0.5), maxTemp,
                            (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    // For Fahrenheit the stored double is only truncated, so 145.9 is shown as
                    // 145.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(), maxTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);

            } else { //自定义定值
                minTempView.setVisibility(View.GONE);
                if (unit.equals("℃")) { //需要转换
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                            (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        } else { //处理默认选项UI
            // In default mode the mode row is hidden and the defaultL/defaultH values are shown
            // instead of the editable ones.
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            tempModeLayout.setVisibility(View.GONE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) { //默认区间
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("℃")) { //需要转换
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5),
                            (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8 + 0.5), maxTemp,
                            (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(), maxTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else { //默认定值
                minTempView.setVisibility(View.GONE);
                if (unit.equals("℃")) { //需要转换
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                            (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        }
    }

    @Override
    public void removePresetView(int removeIconId) {
        if (presetBeans.get(foodPos).getIconId() > 10) { //说明删除项是自定义项
            //需要删除并且更新排序
            int idx = presetBeans.get(foodPos).getIconId();
            int changeIndex = 0;
            // Each match moves the next id down by one and restarts the scan from index 0. With
            // ids 11, 12, 13 and 11 removed, 12 becomes 11, then 13 becomes 12, and the scan ends
            // when no id 14 is found.
            while (changeIndex < presetBeans.size()) {
                if ((presetBeans.get(changeIndex).getIconId() - idx) == 1) {
                    int preIndex = idx;
                    idx = presetBeans.get(changeIndex).getIconId(); //因为删除就顺序一步步变化的，所以需要记录
                    if (idx == removeIconId) {
                        mPresenter.setIconIndex(preIndex); //获取到删除之后的Check位置
                    }
                    presetBeans.get(changeIndex).setIconId(preIndex);
                    changeIndex = -1; //重置一下
                }
                changeIndex++;
            }
            // Removal goes by list position, so it is unaffected by the renumbering; the removed
            // bean may briefly share its id with the one that moved down.
            presetBeans.remove(foodPos);
            // After removal the preset with icon id 0 becomes the only checked one.
            for (int i = 0; i < presetBeans.size(); i++) {
                if (presetBeans.get(i).getIconId() == 0) {
                    presetBeans.get(i).setFoodCheck(true);
                } else {
                    presetBeans.get(i).setFoodCheck(false);
                }
            }
        }
        finish();
    }

    @Override
    public void removeOtherPresetView(int beforeCheckIdx, int removeIdx) {
        if (presetBeans.get(foodPos).getIconId() > 10) { //说明删除项是自定义项
            //需要删除并且更新排序
            int idx = presetBeans.get(foodPos).getIconId();
            int changeIndex = 0;
            while (changeIndex < presetBeans.size()) {
                if ((presetBeans.get(changeIndex).getIconId() - idx) == 1) {
                    int preIndex = idx;
                    idx = presetBeans.get(changeIndex).getIconId(); //因为删除就顺序一步步变化的，所以需要记录
                    if (idx == beforeCheckIdx) {
                        mPresenter.setIconIndex(preIndex); //获取到删除之后的Check位置
                    }
                    presetBeans.get(changeIndex).setIconId(preIndex);
                    changeIndex = -1; //重置一下
                }
                changeIndex++;
            }
            presetBeans.remove(foodPos);
            // When beforeCheckIdx is below removeIdx, removeIdx is first lowered by one, and the
            // preset whose icon id equals the result becomes the only checked one.
            if (beforeCheckIdx != removeIdx) { //当删除的不是自身时需要刷新Check
                if (beforeCheckIdx < removeIdx) {
                    removeIdx--;
                }
                changeIndex = 0;
                while (changeIndex < presetBeans.size()) {
                    if (presetBeans.get(changeIndex).getIconId() == removeIdx) {
                        presetBeans.get(changeIndex).setFoodCheck(true);
                    } else {
                        presetBeans.get(changeIndex).setFoodCheck(false);
                    }
                    changeIndex++;
                }
            }
        }
        finish();
    }

    @Override
    public void setupPresetView() { //设置设备预设值
        int tempL, tempH;
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            tempL = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() * 10);
            tempH = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() * 10);
        } else {
            tempL = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() * 10);
            tempH = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() * 10);
        }
        mPresenter.sendPresetData(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange(), tempL, tempH,
                presetBeans.get(foodPos).getIconId(), degreePos, presetBeans.get(foodPos).getFoodName());
        finish();
    }

    @Override
    public void showChangeTempDialog(final String unit, final boolean isMax) {
        final Dialog dialog = new Dialog(this);
        View customView = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(customView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (s.toString().length() > 1) {
                        // Only one leading zero is dropped per change, so "05" becomes "5";
                        // setText fires the watcher again on the new text.
                        if (s.toString().substring(0, 1).equals("0")) {
                            editText.setText(s.toString().substring(1));
                        }
                    }
                    int max = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("℃")) {
                        // Both caps give the same Fahrenheit value: 310℃ becomes 310*18/10+32 =
                        // 590.
                        if (max > 310) {
                            editText.setText(String.valueOf(310));
                        }
                    } else {
                        if (max > 590) {
                            editText.setText(String.valueOf(590));
                        }
                    }
                    // Keeps the cursor at the end after any rewrite above.
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so a value that is rejected below is
                // dropped without a message.
                dialog.dismiss();
                String input = editText.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    int inputValue = Integer.valueOf(input);
                    if (unit.equals("℃")) {
                        inputValue = inputValue * 18 / 10 + 32;
                    }
                    // Values below 32°F, which includes any Celsius input of 0, are raised to 32.
                    inputValue = inputValue < 32 ? 32 : inputValue;
                    if (isMax) {
                        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                            // In range mode the high value must be more than low+1: with a low of
                            // 140, 141 is ignored and 142 is accepted.
                            if (inputValue > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(inputValue);
                                initTempControl(unit);
                            }
                        } else {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(inputValue);
                            initTempControl(unit);
                        }
                    } else {
                        // The low value is only taken when it is below high-1, which keeps at
                        // least a two-degree gap between the two.
                        if (inputValue < presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 1) {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(inputValue);
                            initTempControl(unit);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void foodItemChange(int position, String mode, int checkIconId) {
        foodPos = position;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == position) { //当前点击项
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                // Remove is offered for custom presets (icon id above 10), or for the preset
                // matching checkIconId while the probe mode is not "00".
                if ((presetBeans.get(i).getIconId() > 10) || (!mode.equals("00") && presetBeans.get(i).getIconId() == checkIconId)) {
                    removeLayout.setVisibility(View.VISIBLE);
                } else {
                    removeLayout.setVisibility(View.GONE);
                }
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        // With no break, the last checked degree wins; if none is checked, degreePos keeps its
        // previous value, which may not belong to the new preset.
        for (int i = 0; i < degreeList.size(); i++) {
            if (degreeList.get(i).isDegreeCheck()) {
                degreePos = i;
            }
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
    }
}
