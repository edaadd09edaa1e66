/*
 * Runs the screen where the user picks a food preset, a doneness degree and its target
 * temperatures, then removes a preset or applies it. The presenter fills the screen through
 * initPresetData and receives each user action; the activity keeps presetBeans as its working list
 * and calls back into the presenter with clickButton, removePreset, setupPreset and
 * sendPresetData. Every handler reads the selected degree through
 * presetBeans.get(foodPos).getDegreeBeans().get(degreePos), so foodPos and degreePos must stay
 * valid indices. Temperatures are stored in Fahrenheit and converted only for Celsius display and
 * input. Removing or applying a preset edits the list and finishes, and onDestroy passes the list
 * to the presenter to save.
 */
package com.valbenia.bbqlink.ibt4r.activity;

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
import android.view.Window;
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
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.iht2pb.widget.TempControlView;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.presenter.IBT4rPresetPresenter;
import com.valbenia.bbqlink.ibt4r.view.IIBT4rPresetView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and also as the click callback for both adapters and for the plain
 * buttons.
 */
public class IBT4rPresetActivity extends BaseActivity
        implements IIBT4rPresetView, Bbq4tBwFoodAdapter.FoodCallback, Bbq4tBwDegreeAdapter.BbqDegreeCallback, View.OnClickListener {

    private DragListView foodRv;
    private RecyclerView degreeRv;
    private ScrollView bbqScroll;
    private LinearLayout removeLayout;
    private LinearLayout setupLayout;
    private Bbq4tBwFoodAdapter foodAdapter;
    private Bbq4tBwDegreeAdapter degreeAdapter;
    private TextView resetText;
    private TextView customText;
    private LinearLayout tempModeLayout;
    private TextView rangeText;
    private TextView maxText;
    private TempControlView minTempView;
    private TempControlView maxTempView;
    private IBT4rPresetPresenter mPresenter;

    /**
     * Working copy of all presets. It is replaced by initPresetData, reordered by drags, grown by
     * addCustom and trimmed by the remove callbacks.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Degrees of the selected preset, shared with degreeAdapter; it must be refilled whenever
     * foodPos changes, or the degree row shows another preset's degrees.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
    /**
     * Backing list for the drag adapter, rebuilt from presetBeans with keys 1..n by position after
     * each bulk change.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    /**
     * Index into the selected preset's degree list; together with foodPos it locates the degree
     * being edited.
     */
    private int degreePos;
    private int foodPos;
    /**
     * Limits passed in by initPresetData and handed unchanged to the temperature controls.
     */
    private int minTemp;
    private int maxTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibt4r_preset);
        initViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving here, after the remove and setup callbacks have edited presetBeans and called
        // finish, is what persists those edits.
        mPresenter.savePresetBeans(presetBeans);
        mPresenter.onDestroy();
    }

    public void goBack(View v) {
        finish();
    }

    private void initViews() {
        foodRv = (DragListView) findViewById(R.id.rv_bbq_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        foodAdapter = new Bbq4tBwFoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);

        degreeRv = (RecyclerView) findViewById(R.id.rv_bbq_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        degreeAdapter = new Bbq4tBwDegreeAdapter(this, degreeList, this);
        degreeRv.setAdapter(degreeAdapter);

        bbqScroll = (ScrollView) findViewById(R.id.bbq_preset_scroll);
        resetText = (TextView) findViewById(R.id.tv_bbq_temp_reset);
        customText = (TextView) findViewById(R.id.tv_bbq_temp_custom);
        rangeText = (TextView) findViewById(R.id.tv_bbq_temp_range);
        maxText = (TextView) findViewById(R.id.tv_bbq_temp_max);
        tempModeLayout = (LinearLayout) findViewById(R.id.ll_bbq_preset_temp_mode);
        removeLayout = (LinearLayout) findViewById(R.id.ll_bbq_preset_remove);
        setupLayout = (LinearLayout) findViewById(R.id.ll_bbq_preset_setup);
        minTempView = (TempControlView) findViewById(R.id.tcv_bbq_min);
        maxTempView = (TempControlView) findViewById(R.id.tcv_bbq_max);

        // All six views share onClick(View), which switches on the view id.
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
                // Rebuilds presetBeans in the order now shown in mItemArray, so the saved list
                // follows the user's drag order.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
                }
                // The checked preset may have moved, so foodPos is searched again and the degree
                // row refilled; degreePos is left as it was.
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
                // Stops the surrounding scroll view from taking the gesture while the slider is
                // being dragged; onUp hands it back.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int temp) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // Preset temperatures are kept in Fahrenheit
                int transTemp = temp;
                if (Ibt4rBean.getDeviceBean().getUnit().equals("℃")) {
                    // Integer Celsius to Fahrenheit, truncating: 37 gives 37*18=666, 666/10=66,
                    // plus 32 is 98.
                    transTemp = temp * 18 / 10 + 32;
                }
                // The result lands on the selected degree's low value, so the slider edits the
                // model directly.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(transTemp);
                // Redraws both controls so the other slider picks up the new value.
                initTempControl(Ibt4rBean.getDeviceBean().getUnit());
            }

            @Override
            public void onClick(int temp) {
                // A tap opens manual input through the presenter only for a custom degree; preset
                // defaults cannot be typed over.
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
            public void onUp(int temp) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                int transTemp = temp;
                if (Ibt4rBean.getDeviceBean().getUnit().equals("℃")) {
                    transTemp = temp * 18 / 10 + 32;
                }
                // Same path as the low slider, but it writes the high value.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(transTemp);
                initTempControl(Ibt4rBean.getDeviceBean().getUnit());
            }

            @Override
            public void onClick(int temp) {
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    mPresenter.maxViewInputTempH();
                }
            }
        });
    }

    private void initPresenter() {
        // Created after initViews, so any callback from the presenter finds the views and adapters
        // already set up.
        mPresenter = new IBT4rPresetPresenter(this, this);
    }

    @Override
    public void degreeClick(int pos) {
        // Exactly one degree ends up checked. The loop mutates the shared bean objects, and the
        // copy below also writes the list order back into the preset.
        degreePos = pos;
        for (int j = 0; j < degreeList.size(); j++) {
            if (j == pos) {
                degreeList.get(j).setDegreeCheck(true);
            } else {
                degreeList.get(j).setDegreeCheck(false);
            }
        }
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        // Lets the presenter react to the new selection.
        mPresenter.clickButton();
    }

    @Override
    public void foodClick(int pos) {
        mPresenter.foodClick(pos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bbq_preset_remove:
                // Identifies the preset to remove by its icon id rather than its list index.
                mPresenter.removePreset(presetBeans.get(foodPos).getIconId());
                break;
            case R.id.ll_bbq_preset_setup:
                mPresenter.setupPreset();
                break;
            case R.id.tv_bbq_temp_reset:
                // Reset and custom only flip the custom flag; the values shown then come from
                // defaults or from tempL/tempH in initTempControl.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                mPresenter.clickButton();
                break;
            case R.id.tv_bbq_temp_custom:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                mPresenter.clickButton();
                break;
            case R.id.tv_bbq_temp_range:
                // Range and max choose whether a low value is used along with the high one.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                mPresenter.clickButton();
                break;
            case R.id.tv_bbq_temp_max:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                mPresenter.clickButton();
                break;
        }
    }

    @Override
    public void addCustomClick() {
        // The name entry dialog is sized to 80% of the screen width, e.g. 864 px on a 1080 px wide
        // display.
        Dialog dialog = new Dialog(IBT4rPresetActivity.this, R.style.EditTextDialog);
        dialog.setContentView(View.inflate(IBT4rPresetActivity.this, R.layout.dialog_add_custom_preset, null));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = (int) (width * 0.8);
        dialogWindow.setAttributes(params);
        dialog.show();
        EditText editText = (EditText) dialog.findViewById(R.id.et_add_custom_name);
        editText.requestFocus();
        dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // An empty name keeps the dialog open and shows a toast; nothing is added.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(IBT4rPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    addCustom(name);
                    // The new preset is last, so selecting index size-1 runs the normal food
                    // selection path through the presenter.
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

    private void addCustom(String name) {
        // Clears every check so the new preset becomes the only selected one.
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        // The helper receives the count before the add; with 12 presets it gets 12, the index the
        // new preset will occupy.
        presetBeans.add(BBQ4tBwHelper.getDefaultCustom(name, presetBeans.size()));
        // Points both indices at the new preset and its first degree.
        foodPos = presetBeans.size() - 1;
        degreePos = 0;
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            // Keys are positions plus one, so they are renumbered on every rebuild.
            mItemArray.add(new Pair<Long, PresetBean>((long) (i + 1), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        // Scrolls the food row toward its end so the new preset comes into view.
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
        mPresenter.clickButton();
    }

    @Override
    public void initPresetData(ProbeBean bean, List<PresetBean> mBeans, int min, int max) {
        // Keeps the limits for every later call to initTempControl.
        minTemp = min;
        maxTemp = max;
        presetBeans.clear();
        presetBeans.addAll(mBeans);
        // Selects the first checked preset and, within it, the first checked degree; if none is
        // checked, foodPos and degreePos keep their previous values, which start at 0.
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
        // In mode "00" removal is hidden and the selected degree is left untouched.
        if (bean.getMode().equals("00")) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            // For a custom degree the probe's own temperatures replace the stored ones; otherwise
            // only the range flag is synced from the mode.
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                if (bean.getMode().equals("10")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                    // Probe values come in tenths and are divided by 10.0, e.g. 1650 becomes
                    // 165.0.
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(bean.getHighTemp() / 10.0);
                } else if (bean.getMode().equals("11")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(bean.getLowTemp() / 10.0);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(bean.getHighTemp() / 10.0);
                }
            } else {
                // Mode "10" clears the range flag and "11" sets it; any other mode leaves the flag
                // as stored.
                if (bean.getMode().equals("10")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                } else if (bean.getMode().equals("11")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                }
            }
        }
        // Rebuilt last so the food row reflects the edits above.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>((long) (i + 1), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTempControl(String unit) {
        // Draws the reset and custom buttons, the mode row and both sliders from the selected
        // degree. Custom uses tempL/tempH, otherwise defaultL/defaultH is used.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            resetText.setPadding(StringUtils.dpToPx(IBT4rPresetActivity.this, 20), 0, StringUtils.dpToPx(IBT4rPresetActivity.this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            customText.setPadding(StringUtils.dpToPx(IBT4rPresetActivity.this, 20), 0, StringUtils.dpToPx(IBT4rPresetActivity.this, 20), 0);
            tempModeLayout.setVisibility(View.VISIBLE);
            // In range mode both sliders show; the low slider receives minTemp and the high value,
            // and the high slider receives the low value and maxTemp.
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("℃")) {
                    // Fahrenheit is turned into rounded Celsius by adding 0.5 before the int cast:
                    // 165 F gives (165-32)/1.8=73.89, plus 0.5 is 74.39, shown as 74.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp,
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8),
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8),
                            R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8), maxTemp,
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    // In Fahrenheit the stored doubles are simply truncated.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(),
                            R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(), maxTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else {
                // Single target mode hides the low slider; the high slider receives both limits.
                minTempView.setVisibility(View.GONE);
                if (unit.equals("℃")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        } else {
            // Not custom: the reset button is highlighted, the mode row hidden, and the stored
            // defaults displayed.
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            resetText.setPadding(StringUtils.dpToPx(IBT4rPresetActivity.this, 20), 0, StringUtils.dpToPx(IBT4rPresetActivity.this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setPadding(StringUtils.dpToPx(IBT4rPresetActivity.this, 20), 0, StringUtils.dpToPx(IBT4rPresetActivity.this, 20), 0);
            tempModeLayout.setVisibility(View.GONE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("℃")) {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp,
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8),
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8),
                            R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8), maxTemp,
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(),
                            R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(), maxTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else {
                minTempView.setVisibility(View.GONE);
                if (unit.equals("℃")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                            (int) (0.5 + (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                            (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        }
    }

    @Override
    public void removePresetView(int iconId) {
        // The renumbering and removal only run for icon ids above 10; for lower ids the screen
        // just finishes.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            // Shift the icon ids of the following custom presets down by one
            int deviceIconId = presetBeans.get(foodPos).getIconId();
            // Walks a chain of consecutive ids above the removed one and moves each down one.
            // Removing 11 from 11, 12, 13: 12 becomes 11, then 13 becomes 12, then no 14 is found.
            for (int k = 0; k < presetBeans.size(); k++) {
                if (presetBeans.get(k).getIconId() - deviceIconId == 1) {
                    int tempIconId = presetBeans.get(k).getIconId();
                    // If the moved id is the one passed in, the presenter is told its new value.
                    if (tempIconId == iconId) {
                        mPresenter.setIconIndex(deviceIconId);
                    }
                    presetBeans.get(k).setIconId(deviceIconId);
                    deviceIconId = tempIconId;
                    // Setting k to -1 restarts the scan from the first preset after each move, so
                    // the order of the list does not matter.
                    k = -1;
                }
            }
            // foodPos is still valid because the loop above only changes ids, not positions.
            presetBeans.remove(foodPos);
            // Afterwards the preset with icon id 0 becomes the selected one.
            for (int k = 0; k < presetBeans.size(); k++) {
                if (presetBeans.get(k).getIconId() == 0) {
                    presetBeans.get(k).setFoodCheck(true);
                } else {
                    presetBeans.get(k).setFoodCheck(false);
                }
            }
        }
        finish();
    }

    @Override
    public void removeOtherPresetView(int iconId, int nextIconId) {
        // Same renumbering and removal as removePresetView, then a different preset is selected.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            int deviceIconId = presetBeans.get(foodPos).getIconId();
            for (int k = 0; k < presetBeans.size(); k++) {
                if (presetBeans.get(k).getIconId() - deviceIconId == 1) {
                    int tempIconId = presetBeans.get(k).getIconId();
                    if (tempIconId == iconId) {
                        mPresenter.setIconIndex(deviceIconId);
                    }
                    presetBeans.get(k).setIconId(deviceIconId);
                    deviceIconId = tempIconId;
                    k = -1;
                }
            }
            presetBeans.remove(foodPos);
            // When both ids are equal it finishes right after the removal, without touching any
            // check flags.
            if (iconId == nextIconId) {
                finish();
                return;
            }
            // When iconId is below nextIconId, nextIconId is lowered by one to follow the shift,
            // e.g. 13 becomes 12.
            if (iconId < nextIconId) {
                nextIconId--;
            }
            // Checks only the preset whose id matches the adjusted nextIconId.
            for (int k = 0; k < presetBeans.size(); k++) {
                if (presetBeans.get(k).getIconId() == nextIconId) {
                    presetBeans.get(k).setFoodCheck(true);
                } else {
                    presetBeans.get(k).setFoodCheck(false);
                }
            }
        }
        finish();
    }

    @Override
    public void setupPresetView() {
        int lowTemp;
        int highTemp;
        // Custom degrees send the user's values, others send the defaults.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            // Values are sent in tenths with truncation: 165.0 becomes 1650.
            lowTemp = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() * 10);
            highTemp = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() * 10);
        } else {
            lowTemp = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() * 10);
            highTemp = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() * 10);
        }
        // Also sends the range flag, icon id, degree index and food name of the selection, then
        // leaves the screen.
        mPresenter.sendPresetData(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange(), lowTemp, highTemp,
                presetBeans.get(foodPos).getIconId(), degreePos, presetBeans.get(foodPos).getFoodName());
        finish();
    }

    @Override
    public void showChangeTempDialog(String unit, boolean isMax) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_change_preset_temperature, null));
        // The temperature dialog takes the full width and wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        EditText editText = (EditText) dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // Drops one leading zero, e.g. "05" becomes "5"; setText triggers this
                    // listener again, which settles once the text no longer changes.
                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0")) {
                        editText.setText(s.toString().substring(1));
                    }
                    // Reads the text as it is after the zero strip, not the original s.
                    int inputTemp = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("℃")) {
                        // Input is capped at 310 in Celsius and 590 in Fahrenheit; typing 999 in
                        // Celsius shows 310.
                        if (inputTemp > 310) {
                            editText.setText(String.valueOf(310));
                        }
                    } else {
                        if (inputTemp > 590) {
                            editText.setText(String.valueOf(590));
                        }
                    }
                    // Keeps the cursor at the end after any rewrite.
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
                // The dialog closes first; empty input then changes nothing.
                dialog.dismiss();
                String inputTemp = editText.getText().toString();
                if (!TextUtils.isEmpty(inputTemp)) {
                    // Input is converted to Fahrenheit to match storage, e.g. 100 gives 212.
                    int temp = Integer.valueOf(inputTemp);
                    if (unit.equals("℃")) {
                        temp = temp * 18 / 10 + 32;
                    }
                    // Values below 32 are raised to 32.
                    if (temp < 32) {
                        temp = 32;
                    }
                    // A new high value is checked against the low one only in range mode; in
                    // single target mode it is always taken.
                    if (isMax) {
                        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                            // The high value must be at least 2 above the low one: with tempL 150,
                            // 151 is ignored and 152 accepted.
                            if (temp > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                                initTempControl(unit);
                            }
                        } else {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                            initTempControl(unit);
                        }
                    } else {
                        // The low value must be at least 2 below the high one; otherwise it is
                        // ignored without a message.
                        if (temp < presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 1) {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(temp);
                            initTempControl(unit);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void foodItemChange(int position, String presetMode, int iconId) {
        // Checks only the given position and refills the degree row from that preset.
        foodPos = position;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == position) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                // Remove is hidden for icon ids up to 10 when the mode is "00" or the id differs
                // from the iconId passed in; any id above 10 always shows it.
                if (presetBeans.get(i).getIconId() <= 10 && (presetMode.equals("00") || presetBeans.get(i).getIconId() != iconId)) {
                    removeLayout.setVisibility(View.GONE);
                } else {
                    removeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        // Without a break this picks the last checked degree; if none is checked, degreePos keeps
        // its old value.
        for (int j = 0; j < degreeList.size(); j++) {
            if (degreeList.get(j).isDegreeCheck()) {
                degreePos = j;
            }
        }
        // Both rows are refreshed because the check flags and degreeList changed.
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
    }
}
