/*
 * Screen for choosing a food preset and doneness level for one probe, editing its low and high
 * alarm temperatures, and sending or deleting the preset. The view-interface callbacks
 * (initPresetData, initTempControl, foodItemChange, the remove, setup and dialog callbacks)
 * receive data and redraw requests. Taps on food cards, doneness cards and buttons are forwarded
 * to Iht2pbPresetPresenter. All editing works on shared state: presetBeans, the degreeList copy of
 * the selected food's doneness levels, and the foodPos and degreePos indices, which must point at
 * valid entries before any temperature handler runs. Temperatures are stored in Fahrenheit and
 * converted to Celsius for display and sending when the device unit is Celsius.
 */
package com.valbenia.bbqlink.iht2pb.activity.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.iht2pb.adapter.Iht2pbCookAdapter;
import com.valbenia.bbqlink.iht2pb.adapter.Iht2pbFoodAdapter;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.iht2pb.presenter.Iht2pbPresetPresenter;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.valbenia.bbqlink.iht2pb.widget.TempControlView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed to the presenter as its view and to both adapters as their callback, so every list tap
 * and button press arrives here first.
 */
public class Iht2pbPresetActivity extends BaseActivity implements IIht2pbPresetView, Iht2pbFoodAdapter.FoodCallback, Iht2pbCookAdapter.CookCallback, View.OnClickListener {

    private Iht2pbPresetPresenter presenter;
    /**
     * Working list of all food presets in display order, with the selected one at foodPos;
     * mItemArray pairs hold these same objects, so an edit made through either list shows in both.
     */
    private List<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Doneness entries of the selected food, kept as a separate list that cookAdapter displays; it
     * holds the same entry objects as the food's own list, which cookClick refills from it.
     */
    private List<PresetBean.DegreeBean> degreeList = new ArrayList<>();

    /**
     * Slider bounds received in initPresetData and passed to the temperature controls without unit
     * conversion.
     */
    private int minTemp, maxTemp;

    /**
     * Indices of the selected food in presetBeans and the selected doneness in degreeList; nearly
     * every handler reads presetBeans.get(foodPos).getDegreeBeans().get(degreePos), so both must
     * stay in range.
     */
    private int foodPos, degreePos;
    private ScrollView scrollView;
    private DragListView foodDv;
    private RecyclerView cookRv;
    private TextView tv_reset, tv_custom;
    private TempControlView minControl, maxControl;
    private Button btn_remove, btn_setup;

    private Iht2pbFoodAdapter foodAdapter;
    private Iht2pbCookAdapter cookAdapter;

    /**
     * Item list for the drag adapter, pairing each preset with a key from 1 to n; it is rebuilt
     * whenever presets are loaded or added, and read back after a drag to recover the new order.
     */
    private List<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();

    /**
     * Unit symbol for the temperature controls, reset at the start of every initTempControl call.
     */
    private String unit;

    /**
     * Views and adapters are built before the presenter is created, so they already exist when any
     * view callback from the presenter arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iht2pb_preset);
        initView();
        initPresenter();

    }

    /**
     * Releases the presenter after the activity's own teardown has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.onDestroy();
    }

    private void initPresenter() {
        presenter = new Iht2pbPresetPresenter(this, this);
    }

    private void initView() {
        foodDv = findViewById(R.id.preset_2pb_foodLv);
        foodDv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The rest of this class refreshes the food cards by rebuilding mItemArray and calling
        // notifyDataSetChanged on this adapter.
        foodAdapter = new Iht2pbFoodAdapter(this, mItemArray, R.layout.item_2pb_preset_food, R.id.item_ll_2pb_food, true, this);
        foodDv.setAdapter(foodAdapter, true);
        // Cards may be dragged sideways along the row but not past the last item.
        foodDv.setCanDragHorizontally(true);
        foodDv.setCanNotDragBelowBottomItem(true);

        cookRv = findViewById(R.id.preset_2pb_cookRv);
        cookRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // cookAdapter shows degreeList, so whenever the food changes, that list is cleared and
        // refilled in place rather than replaced.
        cookAdapter = new Iht2pbCookAdapter(this, degreeList, this);
        cookRv.setAdapter(cookAdapter);

        scrollView = findViewById(R.id.preset_2pb_scroll);
        tv_reset = findViewById(R.id.preset_2pb_reset);
        tv_custom = findViewById(R.id.preset_2pb_custom);
        minControl = findViewById(R.id.preset_2pb_min_tcv);
        maxControl = findViewById(R.id.preset_2pb_max_tcv);
        btn_remove = findViewById(R.id.preset_2pb_remove);
        btn_setup = findViewById(R.id.preset_2pb_setup);

        tv_reset.setOnClickListener(this);
        tv_custom.setOnClickListener(this);
        btn_remove.setOnClickListener(this);
        btn_setup.setOnClickListener(this);

        foodDv.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Rebuilds presetBeans in the order mItemArray now has, then moves foodPos to
                // wherever the checked food landed, so later edits still reach the right preset.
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
        minControl.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                // Stops the scroll view from taking over the gesture while a temperature slider is
                // dragged; onUp hands the gesture back.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int currentTemp) {
                scrollView.requestDisallowInterceptTouchEvent(false);
                // Slider values arrive in the display unit but are stored in Fahrenheit: 100 ℃
                // gives 1800 / 10 + 32 = 212, and integer division truncates, so 37 ℃ gives 666 /
                // 10 + 32 = 98.
                if (!Iht2pbBean.getDeviceBean().isUnitF()) {
                    currentTemp = (currentTemp * 18) / 10 + 32;
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(currentTemp);
                // Redraws both controls so the other control's limit follows the new value.
                initTempControl(Iht2pbBean.getDeviceBean().isUnitF());
            }

            @Override
            public void onClick(int currentTemp) {
                // A tap asks for typed entry only when the selected doneness is customised;
                // default values cannot be edited this way.
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    presenter.minControlInputTempL();
                }
            }
        });
        maxControl.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int currentTemp) {
                scrollView.requestDisallowInterceptTouchEvent(false);
                // Same Fahrenheit storage as the min control, applied here to the high value.
                if (!Iht2pbBean.getDeviceBean().isUnitF()) {
                    currentTemp = (currentTemp * 18) / 10 + 32;
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(currentTemp);
                initTempControl(Iht2pbBean.getDeviceBean().isUnitF());
            }

            @Override
            public void onClick(int currentTemp) {
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    presenter.maxControlInputTempH();
                }
            }
        });
    }

    /**
     * Custom and Reset only flip the customised flag of the selected doneness and ask the
     * presenter to refresh. initTempControl then switches between tempL/tempH and
     * defaultL/defaultH, and Reset keeps the stored custom values instead of clearing them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preset_2pb_custom:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                presenter.updataTempControl();
                break;
            case R.id.preset_2pb_remove:
                showRemoveDialog();
                break;
            case R.id.preset_2pb_reset:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                presenter.updataTempControl();
                break;
            case R.id.preset_2pb_setup:
                presenter.setupPreset();
                break;
        }
    }

    /**
     * Takes the full preset list and bounds, selects the first food flagged checked and that
     * food's first checked doneness, scrolls both rows to them and rebuilds the drag items. If no
     * food or doneness is flagged, foodPos and degreePos keep their earlier values (0 at start)
     * and degreeList is left as it was.
     */
    @Override
    public void initPresetData(Iht2pbProbeBean probeInfo, List<PresetBean> presetBeans, int minTemp, int maxTemp) {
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
        foodDv.getRecyclerView().smoothScrollToPosition(foodPos);
        cookRv.scrollToPosition(degreePos);
        // Remove is shown for user-made foods, or for the food whose alarm is on and whose icon id
        // equals the probe's current icon index.
        if (this.presetBeans.get(foodPos).isFoodCustom() || (this.presetBeans.get(foodPos).isAlarmSwitch() && this.presetBeans.get(foodPos).getIconId() == probeInfo.getIconIndex())) {
            btn_remove.setVisibility(View.VISIBLE);
        } else {
            btn_remove.setVisibility(View.GONE);
        }

        // Keys run from 1 to n in list order and are reassigned from scratch on every rebuild.
        mItemArray.clear();
        for (int i = 0; i < this.presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>((long) (i + 1), this.presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        cookAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the Custom/Reset buttons and the temperature controls for the selected doneness. A
     * customised entry shows tempL/tempH, otherwise defaultL/defaultH. A range entry shows both
     * controls: the min control's upper limit is the current high value and the max control's
     * lower limit is the current low value. A single-value entry hides the min control and lets
     * the max control span minTemp to maxTemp.
     */
    @Override
    public void initTempControl(boolean unitF) {
        if (unitF) {
            unit = "℉";
        } else {
            unit = "℃";
        }
        // Custom mode: Reset appears and the Custom button is drawn as selected.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            tv_reset.setVisibility(View.VISIBLE);
            tv_reset.setBackgroundResource(R.drawable.bg_2pb_normal);
            tv_reset.setTextColor(getResources().getColor(R.color.normalBlack));

            tv_custom.setBackgroundResource(R.drawable.bg_2pb_checked);
            tv_custom.setTextColor(getResources().getColor(R.color.normalWhite));

            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minControl.setVisibility(View.VISIBLE);
                if (unitF) {//℉
                    minControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(), (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(), maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {//℃
                    // Stored Fahrenheit is converted and rounded for display: 212 ℉ becomes (212 -
                    // 32) / 1.8 = 100 ℃, and 98 ℉ becomes 36.67, rounded to 37, so a value entered
                    // as 37 ℃ shows as 37 again.
                    minControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8), (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8), maxTemp, (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
            } else {
                minControl.setVisibility(View.GONE);
                if (unitF) {//℉
                    maxControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {//℃
                    maxControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
            }
        } else {
            // Default mode: Reset is hidden and Custom is drawn unselected; the controls get the
            // same layout as in custom mode but are fed the default values.
            tv_reset.setVisibility(View.GONE);

            tv_custom.setBackgroundResource(R.drawable.bg_2pb_normal);
            tv_custom.setTextColor(getResources().getColor(R.color.normalBlack));

            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minControl.setVisibility(View.VISIBLE);
                if (unitF) {//℉
                    minControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(), (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(), maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {//℃
                    minControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8), (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8), maxTemp, (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
            } else {
                minControl.setVisibility(View.GONE);
                if (unitF) {//℉
                    maxControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {//℃
                    maxControl.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
            }
        }
    }

    /**
     * Takes a View so its signature fits an android:onClick handler in a layout.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * foodAdapter回调事件
     *
     * @param position 所选则食物位置
     */
    @Override
    public void foodClick(final int position) {
        // The selection is not changed here; the tapped position goes to the presenter as it is.
        presenter.foodClick(position);
    }

    /**
     * Asks for a name in a dialog sized to 80% of the screen width (864 px on a 1080 px screen);
     * while the trimmed name is empty, a toast appears and the dialog stays open.
     */
    @Override
    public void addCustomClick() {
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View content = View.inflate(this, R.layout.dialog_2pb_add_custom_preset, null);
        dialog.setContentView(content);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

        final EditText editText = dialog.findViewById(R.id.et_add_custom_name);
        editText.requestFocus();
        dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(Iht2pbPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();

                    // After addCustom appends the new preset, its index is presetBeans.size() - 1,
                    // and it is then selected through the same presenter path as a tap.
                    addCustom(name);

                    foodClick(presetBeans.size() - 1);
                }
            }
        });
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Appends a new user-made preset built by Iht2pbDataUtil.getDefaultCustom, makes it the only
     * checked food with its alarm off and its first doneness selected, rebuilds the drag items and
     * asks the presenter to refresh the controls.
     */
    private void addCustom(String name) {
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        // The size is read before the add, so with 5 existing presets the call receives 5, the
        // index the new preset will occupy.
        presetBeans.add(Iht2pbDataUtil.getDefaultCustom(name, presetBeans.size()));
        foodPos = presetBeans.size() - 1;
        presetBeans.get(foodPos).setFoodCustom(true);
        presetBeans.get(foodPos).setAlarmSwitch(false);
        degreePos = 0;

        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>((long) (i + 1), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        cookAdapter.notifyDataSetChanged();

        foodDv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
        presenter.updataTempControl();
    }

    /**
     * Applies a food selection: only the given position stays checked, its doneness entries are
     * copied into degreeList, and the remove button follows the same rule as in initPresetData,
     * with the given icon index standing for the probe's.
     */
    @Override
    public void foodItemChange(int position, int iconIndex) {
        foodPos = position;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == position) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                if (presetBeans.get(i).isFoodCustom() || (presetBeans.get(i).isAlarmSwitch() && presetBeans.get(i).getIconId() == iconIndex)) {
                    btn_remove.setVisibility(View.VISIBLE);
                } else {
                    btn_remove.setVisibility(View.GONE);
                }
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        // There is no break, so with several checked entries the last one is chosen; with none,
        // degreePos is left unchanged.
        for (int i = 0; i < degreeList.size(); i++) {
            if (degreeList.get(i).isDegreeCheck()) {
                degreePos = i;
            }
        }
        foodAdapter.notifyDataSetChanged();
        cookAdapter.notifyDataSetChanged();
    }

    /**
     * cookAdapter回调事件
     *
     * @param position 所选则熟度位置
     */
    @Override
    public void cookClick(int position) {
        // Checks only the tapped doneness, then writes degreeList back into the food's own list.
        // Clearing that list first does not empty degreeList, because degreeList is a separate
        // list object filled with addAll.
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

        cookAdapter.notifyDataSetChanged();
        presenter.updataTempControl();
    }

    /**
     * Deletes the selected preset if its icon id is above 10, closing the gap in icon ids and
     * checking the preset with icon id 0. Whether or not it deleted anything, it then turns every
     * alarm off, tells the presenter the alarm is off and saves the list.
     */
    @Override
    public void removePresetView(int probeIconIndex) {
        if (presetBeans.get(foodPos).getIconId() > 10) {
            int temp = presetBeans.get(foodPos).getIconId();
            // Lowers each id above the removed one by one: with ids 11, 12, 13 and 11 removed, 12
            // becomes 11, then 13 becomes 12, and the search ends when no id 14 is found. Setting
            // i to -1 restarts the scan at 0 after each move, since the next id may sit anywhere
            // in the list.
            for (int i = 0; i < presetBeans.size(); i++) {
                if (presetBeans.get(i).getIconId() - temp == 1) {
                    int temp_temp = presetBeans.get(i).getIconId();
                    // When the probe's icon index belonged to a renumbered preset, the presenter
                    // is given that preset's new id.
                    if (temp_temp == probeIconIndex) {
                        presenter.setIconIndex(temp);
                    }
                    presetBeans.get(i).setIconId(temp);
                    temp = temp_temp;
                    i = -1;
                }
            }
            // The removed preset is still at foodPos, because renumbering changes only ids, not
            // positions.
            presetBeans.remove(foodPos);
            for (int i = 0; i < presetBeans.size(); i++) {
                if (presetBeans.get(i).getIconId() == 0) {
                    presetBeans.get(i).setFoodCheck(true);
                } else {
                    presetBeans.get(i).setFoodCheck(false);
                }
            }
        }
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).isAlarmSwitch()) {
                presetBeans.get(i).setAlarmSwitch(false);
            }
        }
        presenter.setAlarmSwitch(false);
        presenter.savePresetBeans(presetBeans);
    }

    /**
     * Deletes and renumbers the same way as removePresetView but leaves alarms alone. It then
     * checks the preset whose id equals recordIconIndex, saves the list and closes the screen.
     */
    @Override
    public void removeOtherPresetView(int probeIconIndex, int recordIconIndex) {
        if (presetBeans.get(foodPos).getIconId() > 10) {
            int temp = presetBeans.get(foodPos).getIconId();
            for (int i = 0; i < presetBeans.size(); i++) {
                if (presetBeans.get(i).getIconId() - temp == 1) {
                    int temp_temp = presetBeans.get(i).getIconId();
                    if (temp_temp == probeIconIndex) {
                        presenter.setIconIndex(temp);
                    }
                    presetBeans.get(i).setIconId(temp);
                    temp = temp_temp;
                    i = -1;
                }
            }
            presetBeans.remove(foodPos);
            // When the two indices differ, the record index is lowered by one if the probe index
            // is below it (probe 11 and record 13 give 12) before the preset carrying that id is
            // checked. When they are equal, checked flags are left untouched.
            if (probeIconIndex != recordIconIndex) {
                if (probeIconIndex < recordIconIndex) {
                    recordIconIndex = recordIconIndex - 1;
                }
                for (int i = 0; i < presetBeans.size(); i++) {
                    if (presetBeans.get(i).getIconId() == recordIconIndex) {
                        presetBeans.get(i).setFoodCheck(true);
                    } else {
                        presetBeans.get(i).setFoodCheck(false);
                    }
                }
            }
        }
        presenter.savePresetBeans(presetBeans);
        finish();
    }

    /**
     * Builds the alarm limits in tenths of a degree of the device unit from the custom or default
     * values, marks only the selected food's alarm as on, sends through the presenter and saves
     * the list.
     */
    @Override
    public void setupPreset(boolean unitF) {
        int alarmLow = 0;
        int alarmHigh = 0;
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            if (!unitF) {
                // Stored Fahrenheit is rounded to whole Celsius before scaling: a stored 212 gives
                // round(100) * 10 = 1000, while in Fahrenheit mode the same value gives 2120. Both
                // limits are computed even for a single-value entry, and isRange() is sent with
                // them.
                alarmLow = (int) (Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8)) * 10;
                alarmHigh = (int) (Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8)) * 10;
            } else {
                alarmLow = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL()) * 10);
                alarmHigh = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()) * 10);
            }
        } else {
            if (!unitF) {
                alarmLow = (int) (Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8)) * 10;
                alarmHigh = (int) (Math.round((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8)) * 10;
            } else {
                alarmLow = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL()) * 10);
                alarmHigh = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH()) * 10);
            }
        }
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == foodPos) {
                presetBeans.get(i).setAlarmSwitch(true);
            } else {
                presetBeans.get(i).setAlarmSwitch(false);
            }
        }
        presenter.sendPresetData(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange(), alarmLow, alarmHigh, presetBeans.get(foodPos).getIconId(), degreePos, presetBeans.get(foodPos).getFoodName());
        presenter.savePresetBeans(presetBeans);
    }

    /**
     * Lets the user type a low value (max false) or a high value (max true) in the device unit.
     * Typing is clamped to -50..300 ℃ or -58..572 ℉, the same span in both units, and the value is
     * stored in Fahrenheit on confirm.
     */
    @Override
    public void showChangeTempDialog(boolean unitF, boolean max) {
        final Dialog dialog = new Dialog(this);
        View content = View.inflate(this, R.layout.dialog_change_2pb_preset_temperature, null);
        dialog.setContentView(content);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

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
                // Each setText here fires this watcher again with the new text, and the repeats
                // end once the text needs no further change.
                if (!TextUtils.isEmpty(s.toString())) {
                    int int_temp = 0;
                    if (s.toString().length() > 1) {
                        // A single leading zero is dropped, so "05" becomes "5"; a lone "0" is
                        // kept because the length check skips it.
                        if (s.toString().substring(0, 1).equals("0")) {
                            editText.setText(s.toString().substring(1));
                        }
                    }
                    // A lone minus sign is allowed while typing and counts as 0. The parse reads
                    // editText rather than s because the leading-zero step may have replaced the
                    // text.
                    if (!s.toString().equals("-")) {
                        int_temp = Integer.parseInt(editText.getText().toString());
                    }
                    if (!unitF) {
                        if (int_temp > 300) {
                            editText.setText(String.valueOf(300));
                        } else if (int_temp < -50) {
                            editText.setText(String.valueOf(-50));
                        }
                    } else {
                        if (int_temp > 572) {
                            editText.setText(String.valueOf(572));
                        } else if (int_temp < -58) {
                            editText.setText(String.valueOf(-58));
                        }
                    }
                    // Keeps the cursor at the end after any replacement.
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
                // The dialog closes before validation, so input that is not applied is dropped
                // without a message.
                dialog.dismiss();
                String temp = editText.getText().toString();
                // Empty text or a lone minus sign is ignored.
                if (!TextUtils.isEmpty(temp) && !temp.equals("-")) {
                    int int_temp = Integer.valueOf(temp);
                    if (!unitF) {
                        // Converted to Fahrenheit as in onUp; -50 ℃ gives -900 / 10 + 32 = -58,
                        // the floor applied on the next line.
                        int_temp = (int_temp * 18) / 10 + 32;
                    }
                    int_temp = int_temp < -58 ? -58 : int_temp;
                    // For a range, a high value must be at least 2 above the low one and a low
                    // value at least 2 below the high one: with tempL 150, 151 is rejected and 152
                    // accepted. A single-value entry takes any high value.
                    if (max) {
                        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                            if (int_temp > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(int_temp);
                                initTempControl(unitF);
                            }
                        } else {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(int_temp);
                            initTempControl(unitF);
                        }
                    } else {
                        if (int_temp < presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 1) {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(int_temp);
                            initTempControl(unitF);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation before the selected preset's icon id is handed to
     * presenter.removePreset; Cancel only closes the dialog.
     */
    public void showRemoveDialog() {
        final Dialog dialog = new Dialog(this);
        View content = View.inflate(this, R.layout.dialog_2pb_tip, null);
        dialog.setContentView(content);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        dialog.show();
        TextView tv_tip = dialog.findViewById(R.id.dialog_2pb_tip);
        tv_tip.setText(getResources().getString(R.string.iht2pb_remove_tip));

        dialog.findViewById(R.id.dialog_2pb_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_2pb_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.removePreset(presetBeans.get(foodPos).getIconId());
            }
        });
    }

}
