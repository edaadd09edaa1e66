/*
 * Shows a grid of supported device models and sends a tap to the setup screen for that model.
 * onCreate fills a fixed list of model and probe-count pairs. DeviceTypeAdapter renders the list
 * and reports taps back through the onItemClickListener callbacks that this activity implements.
 * Most models open BleBBQConfigNoticeActivity and BG-BT1W opens BBQ1wBleConfigActivity, each with
 * devType and probeSum extras. BBQ-4BW first opens a dialog that offers Wi-Fi or Bluetooth setup;
 * the Wi-Fi path needs a logged-in Tuya user and a home, and it shares loadingDialog with
 * onDestroy.
 */
package com.valbenia.bbqlink.base.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.adapter.DeviceTypeAdapter;
import com.valbenia.bbqlink.base.base.bean.BleDeviceTypeBean;
import com.valbenia.bbqlink.base.base.widget.LoadingDialog;
import com.valbenia.bbqlink.base.login.LoginActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.config.BBQConfigNoticeActivity;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wBleConfigActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeActivity extends BaseActivity implements
    DeviceTypeAdapter.onItemClickListener {
  private GridView typeList;
  private DeviceTypeAdapter adapter;
  /**
   * Backing list handed to the adapter by reference in onCreate; its order is the grid order, and
   * each int is the probe count later forwarded as probeSum.
   */
  private List<BleDeviceTypeBean> list = new ArrayList<>();
  /**
   * Spinner shown only while the Wi-Fi setup path waits on the Tuya SDK.
   */
  private LoadingDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_type);
    loadingDialog = new LoadingDialog(this);
    typeList = findViewById(R.id.device_type_list);
    // Each model string must match a branch in DeviceTypeAdapter's click dispatch and a callback
    // here, or tapping that entry does nothing.
    list.add(new BleDeviceTypeBean("BG-BT1X", 1));
    list.add(new BleDeviceTypeBean("BBQ-4BW", 4));
    list.add(new BleDeviceTypeBean("IBT-4RT", 4));
    list.add(new BleDeviceTypeBean("IHT-2PB", 3));
    list.add(new BleDeviceTypeBean("BG-BT1W", 1));
    list.add(new BleDeviceTypeBean("IBT-24S", 4));

    adapter = new DeviceTypeAdapter(this, list, this);
    typeList.setAdapter(adapter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closes a spinner that may still be showing from bbq4tBwGoWifiConfig when the activity goes
    // away.
    loadingDialog.dismiss();
  }

  public void goBack(View view) {
    finish();
  }

  @Override
  public void bgBt1xOnClick(String devType, int probeSum) {
    // Opens the shared BLE setup notice with the model and probe count, then finishes so that Back
    // from setup does not return to this list.
    Intent intent = new Intent(this, BleBBQConfigNoticeActivity.class);
    intent.putExtra("devType", devType);
    intent.putExtra("probeSum", probeSum);
    startActivity(intent);
    finish();
  }

  @Override
  public void bbq4tBwOnClick(String devType, int probeSum) {
    // BBQ-4BW supports two setup modes, so no navigation happens until the dialog choice is made.
    showBbq4tBwSelectConfigMode(devType, probeSum);
  }

  @Override
  public void ibt4rOnClick(String devType, int probeSum) {
    Intent intent = new Intent(this, BleBBQConfigNoticeActivity.class);
    intent.putExtra("devType", devType);
    intent.putExtra("probeSum", probeSum);
    startActivity(intent);
    finish();
  }

  @Override
  public void iht2pbOnClick(String devType, int probeSum) {
    Intent intent = new Intent(this, BleBBQConfigNoticeActivity.class);
    intent.putExtra("devType", devType);
    intent.putExtra("probeSum", probeSum);
    startActivity(intent);
    finish();
  }

  @Override
  public void bgBt1wOnClick(String devType, int probeSum) {
    // BG-BT1W uses its own BLE setup screen instead of the shared notice.
    Intent intent = new Intent(this, BBQ1wBleConfigActivity.class);
    intent.putExtra("devType", devType);
    intent.putExtra("probeSum", probeSum);
    startActivity(intent);
    finish();
  }

  @Override
  public void ibt24sOnClick(String devType, int probeSum) {
    Intent intent = new Intent(this, BleBBQConfigNoticeActivity.class);
    intent.putExtra("devType", devType);
    intent.putExtra("probeSum", probeSum);
    startActivity(intent);
    finish();
  }

  /**
   * Builds a dialog at 60% of the screen width with Wi-Fi, Bluetooth and cancel controls; each
   * control dismisses the dialog before any navigation starts.
   */
  private void showBbq4tBwSelectConfigMode(String devType, int probeSum) {
    final Dialog dialog = new Dialog(this, R.style.NormalDialog);
    final View dialogView = View.inflate(this, R.layout.dialog_bbq_4t_bw_select_config_mode, null);
    dialog.setContentView(dialogView);

    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(outMetrics);
    int width = outMetrics.widthPixels;
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.width = (int) (width * 0.6); //宽度为屏幕宽度的60%
    dialog.getWindow().setAttributes(lp);//设置宽高

    dialog.show();
    View wifiLayout = dialog.findViewById(R.id.rl_wifi_layout);
    View bleLayout = dialog.findViewById(R.id.rl_ble_layout);
    View cancel = dialog.findViewById(R.id.iv_bbq_dialog_cancel);
    wifiLayout.setOnClickListener(v -> {
      dialog.dismiss();
      bbq4tBwGoWifiConfig();
    });
    bleLayout.setOnClickListener(v -> {
      dialog.dismiss();
      bbq4tBwGoBleConfig(devType, probeSum);
    });
    cancel.setOnClickListener(v -> dialog.dismiss());
  }

  /**
   * Requires a logged-in Tuya user; if there is none, it goes to LoginActivity. Otherwise it
   * queries the user's homes and passes a home id to BBQConfigNoticeActivity as homeId. Every exit
   * path, success or error, dismisses the spinner, and errors show the SDK message as a toast.
   */
  private void bbq4tBwGoWifiConfig() {
    loadingDialog.show();
    if (TuyaHomeSdk.getUserInstance().isLogin()) {
      TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
        @Override
        public void onSuccess(List<HomeBean> list) {
          // With no homes, it creates one named "home" with zero numeric arguments, no geo name
          // and an empty room list, and uses the new id; with one or more homes it uses the first.
          if (list.size() == 0) {
            TuyaHomeSdk.getHomeManagerInstance().createHome("home", 0, 0, null,
                new ArrayList<>(), new ITuyaHomeResultCallback() {
                  @Override
                  public void onSuccess(HomeBean bean) {
                    loadingDialog.dismiss();
                    Intent intent = new Intent(DeviceTypeActivity.this,
                        BBQConfigNoticeActivity.class);
                    intent.putExtra("homeId", bean.getHomeId());
                    startActivity(intent);
                  }

                  @Override
                  public void onError(String errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    Toast.makeText(DeviceTypeActivity.this, errorMsg, Toast.LENGTH_SHORT)
                        .show();
                  }
                });
          } else {
            loadingDialog.dismiss();
            Intent intent = new Intent(DeviceTypeActivity.this, BBQConfigNoticeActivity.class);
            intent.putExtra("homeId", list.get(0).getHomeId());
            startActivity(intent);
          }
        }

        @Override
        public void onError(String errorCode, String error) {
          loadingDialog.dismiss();
          Toast.makeText(DeviceTypeActivity.this, error, Toast.LENGTH_SHORT)
              .show();
        }
      });
    } else {
      loadingDialog.dismiss();
      startActivity(new Intent(this, LoginActivity.class));
    }
  }

  /**
   * Sends the same extras as the other BLE routes, but this activity stays open, so Back from
   * setup returns to the grid.
   */
  private void bbq4tBwGoBleConfig(String devType, int probeSum) {
    Intent intent = new Intent(this, BleBBQConfigNoticeActivity.class);
    intent.putExtra("devType", devType);
    intent.putExtra("probeSum", probeSum);
    startActivity(intent);
  }
}
