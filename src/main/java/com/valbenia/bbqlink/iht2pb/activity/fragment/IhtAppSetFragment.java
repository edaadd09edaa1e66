/*
 * Shows app-level settings for one device and hands every change to an IhtAppSetPresenter, which
 * is created in onCreateView after the views are bound and receives this fragment as its
 * IIhtAppSetView. Values come in through the interface callbacks (switch states, name, address,
 * version, rename and removal results); user actions go out through confirmation dialogs that call
 * presenter methods. Each of the three alarm switches is an on/off pair of TextViews, restyled by
 * a shared helper both when the presenter reports a state and when the user confirms a change. The
 * language dialog stores the choice in the app's private preferences under "language" and restarts
 * Iht2pbActivity in a cleared task.
 */
package com.valbenia.bbqlink.iht2pb.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.base.base.utils.LanguageUtil;
import com.valbenia.bbqlink.bbq4tbw.adapter.LanguageAdapter;
import com.valbenia.bbqlink.bbq4tbw.bean.LanguageBean;
import com.valbenia.bbqlink.iht2pb.activity.activity.Iht2pbActivity;
import com.valbenia.bbqlink.iht2pb.activity.activity.SupportActivity;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.presenter.IhtAppSetPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IhtAppSetFragment extends Fragment implements IIhtAppSetView, View.OnClickListener {

    private String TAG = "IhtAppSetFragment";
    private IhtAppSetPresenter presenter;
    private RelativeLayout language,userFeedback;
    /**
     * Three on/off pairs map to the alarm index used by showDialogSwitchDialog: pM pair is 0, p1
     * pair is 1, p2 pair is 2. et_renameDevice is a TextView that shows the current name and opens
     * the rename dialog when tapped.
     */
    private TextView pDialogOn,
            pDialogOff,
            exp1DialogOn,
            exp1DialogOff,
            exp2DialogOn,
            exp2DialogOff,
            et_renameDevice,
            tv_rom,
            tv_version;
    private Button btn_removeDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the presenter is created, so any callback it makes on this view
        // finds the fields already set.
        View view = inflater.inflate(R.layout.fragment_iht_app_set, container, false);
        initView(view);
        initPresenter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the fragment's destruction on to the presenter; presenter is set only in
        // onCreateView.
        presenter.onDestroy();
    }

    private void initView(View view) {
        pDialogOn = view.findViewById(R.id.appSet_pM_notify_on);
        pDialogOff = view.findViewById(R.id.appSet_pM_notify_off);
        exp1DialogOn = view.findViewById(R.id.appSet_p1_notify_on);
        exp1DialogOff = view.findViewById(R.id.appSet_p1_notify_off);
        exp2DialogOn = view.findViewById(R.id.appSet_p2_notify_on);
        exp2DialogOff = view.findViewById(R.id.appSet_p2_notify_off);
        et_renameDevice = view.findViewById(R.id.appSet_renameDevice);
        btn_removeDevice = view.findViewById(R.id.appSet_removeDevice);
        tv_rom = view.findViewById(R.id.appSet_rom);
        tv_version = view.findViewById(R.id.appSet_version);
        userFeedback = view.findViewById(R.id.appSet_user_feedback);

        // All these share the id switch in onClick; the language row uses its own lambda instead.
        pDialogOn.setOnClickListener(this);
        pDialogOff.setOnClickListener(this);
        exp1DialogOn.setOnClickListener(this);
        exp1DialogOff.setOnClickListener(this);
        exp2DialogOn.setOnClickListener(this);
        exp2DialogOff.setOnClickListener(this);
        btn_removeDevice.setOnClickListener(this);
        userFeedback.setOnClickListener(this);
        et_renameDevice.setOnClickListener(this);
        (language = view.findViewById(R.id.appSet_language)).setOnClickListener(v -> showSetLanguageDialog());
    }

    private void initPresenter() {
        presenter = new IhtAppSetPresenter(getActivity(), this);
    }

    @Override
    public void initProbeNotifySwitch(boolean on) {
        // Reuses the same style helper as the dialog confirm path, so the state reported by the
        // presenter and the state the user picks look identical.
        probeAlarmStyle(on);
    }

    @Override
    public void initExp1NotifySwitch(boolean on) {
        exp1AlarmStyle(on);
    }

    @Override
    public void initExp2NotifySwitch(boolean on) {
        exp2AlarmStyle(on);
    }

    @Override
    public void initDeviceName(String name) {
        et_renameDevice.setText(name);
    }

    @Override
    public void initMacAddress(String mac) {
        tv_rom.setText(mac);
    }

    @Override
    public void initVersion() {
        try {
            // Reads the versionName of this app's own package and prefixes it with a fixed label;
            // if lookup fails the stack trace is printed and the version text is left unchanged.
            PackageInfo packageInfo = getActivity().getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            tv_version.setText("BBQgo Pro "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each toggle to an alarm index and the wanted state; the dialog is shown even when
        // the tapped side is already selected.
        switch (v.getId()) {
            case R.id.appSet_p1_notify_off:
                showDialogSwitchDialog(1, false);
                break;
            case R.id.appSet_p1_notify_on:
                showDialogSwitchDialog(1, true);
                break;
            case R.id.appSet_p2_notify_off:
                showDialogSwitchDialog(2, false);
                break;
            case R.id.appSet_p2_notify_on:
                showDialogSwitchDialog(2, true);
                break;
            case R.id.appSet_pM_notify_off:
                showDialogSwitchDialog(0, false);
                break;
            case R.id.appSet_pM_notify_on:
                showDialogSwitchDialog(0, true);
                break;
            case R.id.appSet_removeDevice:
                showRemoveDialog();
                break;
            case R.id.appSet_renameDevice:
                // Renaming is offered only when the device's BLE status equals 2; in any other
                // status the tap does nothing and gives no message.
                if (Iht2pbBean.getDeviceBean().getBleStatus()==2){
                    showChangeDeviceNameDialog(et_renameDevice.getText().toString());
                }
                break;
            case R.id.appSet_user_feedback:
                // Opens the feedback form; this fragment gets no result back from it.
                Intent intent=new Intent(getActivity(), SupportActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * 修改或添加设备名称
     */
    public void showChangeDeviceNameDialog(String name) {
        // Width is forced to match the screen; setLayout is applied before show.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(View.inflate(getActivity(), R.layout.dialog_change_2pb_device_name, null));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        EditText et_name=(EditText)dialog.findViewById(R.id.et_new_name);
        et_name.requestFocus();
        et_name.setSelection(et_name.getText().length());
        et_name.setText(name);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed, so "  Grill " is sent as "Grill"; a blank or
                // whitespace-only entry only shows a toast and leaves the dialog open. The outcome
                // of deviceReName comes back later through reNameSuccess or reNameFail.
                String newName=et_name.getText().toString().trim();
                if (newName==null||"".equals(newName)){
                    Toast.makeText(getActivity(),R.string.iht2pb_setting_app_rename_empty_tip,Toast.LENGTH_SHORT).show();
                }else {
                    presenter.deviceReName(newName);
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * 移除设备弹窗
     */
    public void showRemoveDialog() {
        // Confirmation for removing the device; the presenter reports success through
        // removeSuccess.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(View.inflate(getActivity(), R.layout.dialog_2pb_tip, null));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tipText = dialog.findViewById(R.id.dialog_2pb_tip);
        tipText.setText(getActivity().getResources().getString(R.string.iht2pb_setting_app_remove_device));
        dialog.findViewById(R.id.dialog_2pb_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_2pb_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the presenter call, so it is gone whatever
                // removeDevice does next.
                dialog.dismiss();
                presenter.removeDevice();
            }
        });
    }

    /**
     * 报警弹窗
     */
    public void showDialogSwitchDialog(final int probe, final boolean dialogEnable) {
        // Same tip layout as the remove dialog with different text; probe picks which alarm
        // changes, and any value other than 0, 1 or 2 only closes the dialog.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(View.inflate(getActivity(), R.layout.dialog_2pb_tip, null));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tipText = dialog.findViewById(R.id.dialog_2pb_tip);
        tipText.setText(getActivity().getResources().getString(R.string.iht2pb_setting_app_switch_dialog));
        dialog.findViewById(R.id.dialog_2pb_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_2pb_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The presenter is told first, then the pair is restyled at once; the style does
                // not wait for any confirmation from the presenter.
                if (probe == 0) {
                    presenter.changeProbeDialogSwitch(dialogEnable);
                    probeAlarmStyle(dialogEnable);
                } else if (probe == 1) {
                    presenter.changeExp1DialogSwitch(dialogEnable);
                    exp1AlarmStyle(dialogEnable);
                } else if (probe == 2) {
                    presenter.changeExp2DialogSwitch(dialogEnable);
                    exp2AlarmStyle(dialogEnable);
                }

            }
        });
    }

    @Override
    public void removeSuccess() {
        // NEW_TASK together with CLEAR_TASK ends every activity in the current task, so Back
        // cannot return to settings for the removed device.
        Intent intent = new Intent(getActivity(), EmptyDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void reNameSuccess(String newName) {
        // The shown name is replaced with the value the presenter confirmed, not re-read from the
        // dialog.
        et_renameDevice.setText(newName);
        Toast.makeText(getActivity(),R.string.iht2pb_setting_app_rename_success_tip,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void reNameFail() {
        Toast.makeText(getActivity(),R.string.iht2pb_setting_app_rename_fail_tip,Toast.LENGTH_SHORT).show();
    }

    /**
     * 通知样式切换
     */
    private void probeAlarmStyle(boolean on) {
        // The selected side gets the checked background and white text, the other side the normal
        // background and overlay text colour; exp1AlarmStyle and exp2AlarmStyle do the same for
        // their own pairs.
        if (on) {
            pDialogOn.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            pDialogOn.setTextColor(getResources().getColor(R.color.normalWhite));
            pDialogOff.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            pDialogOff.setTextColor(getResources().getColor(R.color.black_overlay));
        } else {
            pDialogOff.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            pDialogOff.setTextColor(getResources().getColor(R.color.normalWhite));
            pDialogOn.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            pDialogOn.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }

    private void exp1AlarmStyle(boolean on) {
        if (on) {
            exp1DialogOn.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            exp1DialogOn.setTextColor(getResources().getColor(R.color.normalWhite));
            exp1DialogOff.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            exp1DialogOff.setTextColor(getResources().getColor(R.color.black_overlay));
        } else {
            exp1DialogOff.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            exp1DialogOff.setTextColor(getResources().getColor(R.color.normalWhite));
            exp1DialogOn.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            exp1DialogOn.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }

    private void exp2AlarmStyle(boolean on) {
        if (on) {
            exp2DialogOn.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            exp2DialogOn.setTextColor(getResources().getColor(R.color.normalWhite));
            exp2DialogOff.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            exp2DialogOff.setTextColor(getResources().getColor(R.color.black_overlay));
        } else {
            exp2DialogOff.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            exp2DialogOff.setTextColor(getResources().getColor(R.color.normalWhite));
            exp2DialogOn.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            exp2DialogOn.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }

    /**
     * 更改app语言
     */
    public void showSetLanguageDialog() {
        // The dialog is sized from the screen metrics: on a 1080 x 1920 screen it becomes 864 x
        // 1152 pixels (80% of width, 60% of height).
        final Dialog dialog = new Dialog(getActivity(), R.style.NormalDialog);
        dialog.setContentView(View.inflate(getActivity(), R.layout.dialog_bbq_setting, null));
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽
        int height = dm.heightPixels; // 屏幕高
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (width * 0.8); // 宽度
        lp.height = (int) (height * 0.6); // 高度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        // Nine fixed language codes, listed in this order and all unchecked until matched below.
        final List<LanguageBean> languageBeans = new ArrayList<>();
        languageBeans.add(new LanguageBean("en", false));
        languageBeans.add(new LanguageBean("fr", false));
        languageBeans.add(new LanguageBean("it", false));
        languageBeans.add(new LanguageBean("ru", false));
        languageBeans.add(new LanguageBean("ja", false));
        languageBeans.add(new LanguageBean("es", false));
        languageBeans.add(new LanguageBean("de", false));
        languageBeans.add(new LanguageBean("zh", false));
        languageBeans.add(new LanguageBean("nl", false));
        // Null means the user never picked a language; the system locale's language is then used,
        // from the first entry of LocaleList on Android N and above.
        String deviceLanguage = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("language", null);
        if (deviceLanguage==null){
            //系统语言
            String lang = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang = LocaleList.getDefault().get(0).getLanguage();
            } else {
                lang = Locale.getDefault().getLanguage();
            }
            deviceLanguage=lang;
        }
        // Exact string match; if the system language is not one of the nine codes (for example
        // "pt"), no row is checked.
        for (int i = 0; i < languageBeans.size(); i++) {
            if (languageBeans.get(i).getLanguage().equals(deviceLanguage)) {
                languageBeans.get(i).setCheck(true);
            }
        }
        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);
        listView.setAdapter(new LanguageAdapter(getActivity(), languageBeans));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                //把选中的语言存入Preferences
                SharedPreferences.Editor spEditor =
                        getActivity().getSharedPreferences(getActivity().getPackageName(),
                                Context.MODE_PRIVATE).edit();
                // commit writes synchronously, so the preference is stored before the restart
                // below recreates the screens.
                spEditor.putString("language", languageBeans.get(i).getLanguage());
                spEditor.commit();
                //适配android7.0
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N){
                    LanguageUtil.changeAppLanguage(getActivity().getApplicationContext(), languageBeans.get(i).getLanguage());

                }
                // Restarting Iht2pbActivity in a cleared task recreates every screen from scratch
                // after the preference change.
                Intent intent = new Intent(getActivity(), Iht2pbActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
