/*
 * Shows a live panel for one selected probe out of a list of probes, fed by a presenter that calls
 * back through the view methods such as changedProbe, updateBbqData, updateTimer and
 * showAlertDialog. onCreate builds the views and the horizontal probe-number list, then creates
 * the presenter. Each onResume first checks location permission and the location service, and only
 * then asks the presenter to start Bluetooth; it also asks the presenter to check alerts. Taps on
 * the list and on the unit, timer, chart and preset controls go to the presenter. The rename,
 * alarm-clock and location dialogs are built here, and onDestroy dismisses any that are still
 * tracked.
 */
package com.valbenia.bbqlink.bgbt1w.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bgbt1w.adapter.Bbq1wNumberAdapter;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.presenter.BBQ1wPresenter;
import com.valbenia.bbqlink.bgbt1w.utils.BBQ1wPresetHelper;
import com.valbenia.bbqlink.bgbt1w.view.BBQ1wView;
import com.valbenia.bbqlink.bgbt1w.widget.Bbq1wAlertDialog;
import com.valbenia.bbqlink.bgbt1w.widget.TempCenterView;

import java.util.List;

public class BBQ1wActivity extends BaseActivity implements BBQ1wView, Bbq1wNumberAdapter.Bbq1wNumberCallBack {

	/**
	 * Created in initPresenter, after initViews. The click lambdas read this field only when
	 * tapped, but onResume uses it directly, so it relies on onCreate having already run.
	 */
	private BBQ1wPresenter	mPresenter;

	private TextView		nameText;
	private TextView		unitText;
	private TempCenterView	centerView;
	private TextView		stoveText;
	private TextView		stoveUnitText;
	private TextView		lowText;
	private TextView		lowUnitText;
	private TextView		highText;
	private TextView		highUnitText;
	private TextView		degreeText;
	private TextView		timerText;
	private LinearLayout	batteryLayout;
	private LinearLayout	stoveLayout;
	private LinearLayout	targetLayout;
	private ImageView		arrowImage;
	private ImageView		editImage;
	private ImageView		stoveImage;
	private ImageView		moreImage;
	private ImageView		chartImage;
	private ImageView		timerImage;
	private ImageView		presetImage;
	private ImageView		timerArrow;
	private ProgressBar		timerPb;

	private RecyclerView			numberRv;
	private Bbq1wNumberAdapter		adapter;
	private Bbq1wAlertDialog		alertDialog;
	private Dialog					locationDialog;
	private Dialog					clockDialog;
	/**
	 * True between onResume and onPause. It is handed to the alert dialog through setResume each
	 * time that dialog is shown from showAlertDialog.
	 */
	private boolean					isResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbq1w);

		// The views come first because the presenter receives this view in its constructor. If it
		// calls back at once, every field it touches must already be set.
		initViews();
		initPresenter();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Set before checkAlert, so any alert dialog opened from that call is shown with the
		// resumed flag.
		isResume = true;
		// Runs on every resume. Coming back from the permission prompt or the settings screen
		// therefore repeats the check, and it can start Bluetooth again once both conditions pass.
		checkLocationPermissions();
		mPresenter.checkAlert();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is stopped before the dialogs are dismissed. The clock dialog's dismiss
		// listener still releases its media player.
		mPresenter.onDestroy();
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (clockDialog != null && clockDialog.isShowing()) {
			clockDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The presenter is also stopped from onDestroy. System.exit(0) then ends the whole
		// process, not just this screen.
		mPresenter.onDestroy();
		System.exit(0);
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded without filtering, so the presenter decides which request
		// codes it acts on.
		mPresenter.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		nameText = findViewById(R.id.tv_probe_name);
		unitText = findViewById(R.id.tv_unit_btn);
		centerView = findViewById(R.id.tcv_bbq);
		stoveText = findViewById(R.id.tv_stove_temp);
		stoveUnitText = findViewById(R.id.tv_stove_temp_unit);
		lowText = findViewById(R.id.tv_low_temp);
		lowUnitText = findViewById(R.id.tv_low_temp_unit);
		highText = findViewById(R.id.tv_high_temp);
		highUnitText = findViewById(R.id.tv_high_temp_unit);
		degreeText = findViewById(R.id.tv_target_degree);
		timerText = findViewById(R.id.tv_device_timer);
		batteryLayout = findViewById(R.id.ll_battery_white);
		stoveLayout = findViewById(R.id.ll_stove_layout);
		targetLayout = findViewById(R.id.ll_target_layout);
		arrowImage = findViewById(R.id.iv_target_arrow);
		editImage = findViewById(R.id.iv_bbq_name_edit);
		stoveImage = findViewById(R.id.iv_stove_icon);
		moreImage = findViewById(R.id.iv_bbq_1w_more);
		chartImage = findViewById(R.id.iv_device_chart);
		timerImage = findViewById(R.id.iv_device_timer);
		presetImage = findViewById(R.id.iv_device_preset);
		timerArrow = findViewById(R.id.iv_timer_arrow);
		timerPb = findViewById(R.id.pb_device_timer);
		numberRv = findViewById(R.id.rv_device_number);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		numberRv.setLayoutManager(layoutManager);
		// This activity is passed twice, as the context and as the Bbq1wNumberCallBack that
		// receives clickNumberItem.
		adapter = new Bbq1wNumberAdapter(this, this);
		numberRv.setAdapter(adapter);

		moreImage.setOnClickListener((view) ->
				startActivity(new Intent(this, BBQ1wSettingsActivity.class)));
		unitText.setOnClickListener((view) -> mPresenter.changeUnit());
		// The timer text and the timer icon both start the timer flow. updateTimer shows only one
		// of them at a time, depending on whether a countdown is running.
		timerText.setOnClickListener((view) -> mPresenter.clickTimerBtn());
		editImage.setOnClickListener((view) -> showRenameDialog());
		chartImage.setOnClickListener((view) -> mPresenter.clickChartBtn());
		timerImage.setOnClickListener((view) -> mPresenter.clickTimerBtn());
		presetImage.setOnClickListener((view) -> mPresenter.clickPresetBtn());
	}

	private void initPresenter() {
		mPresenter = new BBQ1wPresenter(this, this);
	}

	@Override
	public void clickNumberItem(String macAddress) {
		// Only the presenter is told about the new selection here. The adapter highlight changes
		// only when changedProbe calls adapter.setCurAddress.
		mPresenter.changedCurAddress(macAddress);
	}

	@Override
	public void deviceEmpty(boolean isEmpty) {
		// A false value does nothing. A true value opens EmptyDeviceActivity and finishes this
		// screen, so pressing back will not return to it.
		if (isEmpty) {
			startActivity(new Intent(this, EmptyDeviceActivity.class));
			finish();
		}
	}

	@Override
	public void setProbeName(String name) {
		nameText.setText(name);
	}

	@Override
	public void initAdapter(String curAddress, List<ProbeBean> probeBeans) {
		adapter.setProbeBeans(curAddress, probeBeans);
	}

	@Override
	public void initUnitView(String normalUnit) {
		// One unit string labels the header, the centre gauge and the stove, low and high
		// readings. initPresetView and updateBbqData compare this same string with "℃" or "℉" to
		// decide whether to convert.
		unitText.setText(normalUnit);
		centerView.setUnit(normalUnit);
		stoveUnitText.setText(normalUnit);
		lowUnitText.setText(normalUnit);
		highUnitText.setText(normalUnit);
	}

	@Override
	public void initPresetView(ProbeBean probeBean, String normalUnit) {
		// An icon index past the end of foodImages falls back to the last image. For example, with
		// 10 images, index 12 uses foodImages[9].
		int imageId = BBQ1wPresetHelper.foodImages.length  > probeBean.getIconIndex() ?
				BBQ1wPresetHelper.foodImages[probeBean.getIconIndex()] :
				BBQ1wPresetHelper.foodImages[BBQ1wPresetHelper.foodImages.length - 1];
		centerView.setTarget(
				probeBean.getMode(), probeBean.getHighTemp(), probeBean.getLowTemp(), imageId);
		// Mode 0 hides the target row. Mode 1 shows only the high value. Any other mode shows the
		// low value, the arrow and the high value as a range.
		if (probeBean.getMode() == 0) {
			targetLayout.setVisibility(View.GONE);
		} else {
			targetLayout.setVisibility(View.VISIBLE);
			if (probeBean.getMode() == 1) {
				lowText.setVisibility(View.GONE);
				lowUnitText.setVisibility(View.GONE);
				arrowImage.setVisibility(View.GONE);
				if (normalUnit.equals("℃")) {
					// Targets are held in ℉ and converted for ℃ with (F − 32) / 1.8, plus 0.5,
					// then cast to int. For example, 165℉ gives 73.89 + 0.5 = 74.39, shown as 74.
					highText.setText(String.valueOf((int)((probeBean.getHighTemp() - 32) / 1.8 + 0.5)));
				} else {
					highText.setText(String.valueOf(probeBean.getHighTemp()));
				}
			} else {
				lowText.setVisibility(View.VISIBLE);
				lowUnitText.setVisibility(View.VISIBLE);
				arrowImage.setVisibility(View.VISIBLE);
				if (normalUnit.equals("℃")) {
					highText.setText(String.valueOf((int)((probeBean.getHighTemp() - 32) / 1.8 + 0.5)));
					lowText.setText(String.valueOf((int)((probeBean.getLowTemp() - 32) / 1.8 + 0.5)));
				} else {
					highText.setText(String.valueOf(probeBean.getHighTemp()));
					lowText.setText(String.valueOf(probeBean.getLowTemp()));
				}
			}
			// degreeIndex indexes degreeText directly, so it must lie within that array.
			degreeText.setText(BBQ1wPresetHelper.degreeText[probeBean.getDegreeIndex()]);
		}
	}

	@Override
	public void updateTimer(ProbeBean probeBean) {
		// getTimer is an absolute deadline in epoch milliseconds. The countdown shows only while
		// that deadline is still ahead and the probe is connected.
		if (probeBean.getTimer() > System.currentTimeMillis()
				&& probeBean.getBleStatus() == BluetoothProfile.STATE_CONNECTED) {
			// 定时器未到时间
			long allTime = (int)((probeBean.getTimer() - System.currentTimeMillis()) / 1000);
			// Adding 60 seconds rounds the HH:MM display up to the next minute. 90 s left becomes
			// 150, shown as 00:02; 30 s becomes 90, shown as 00:01. A running timer therefore
			// never shows 00:00.
			allTime += 60;
			int h = (int)(allTime / 3600);
			int m = (int)(allTime / 60 % 60);
			String time = StringUtils.intToLen(h,2) + ":" + StringUtils.intToLen(m,2);
			timerText.setText(time);
			// 计算进度
			int progress = (int)((probeBean.getTimer() - System.currentTimeMillis()) * 100
					/ probeBean.getTimerInterval());
			// Progress is the share of timerInterval still left, in percent, so the bar shrinks
			// over time. For example, 15 minutes left of a 60-minute interval gives 900000 × 100 /
			// 3600000 = 25.
			timerPb.setProgress(progress);
			timerText.setVisibility(View.VISIBLE);
			timerArrow.setVisibility(View.VISIBLE);
			timerPb.setVisibility(View.VISIBLE);
			timerImage.setVisibility(View.GONE);
		} else {
			timerText.setVisibility(View.GONE);
			timerArrow.setVisibility(View.INVISIBLE);
			timerPb.setVisibility(View.INVISIBLE);
			timerImage.setVisibility(View.VISIBLE);
			// All three values at zero or null means no timer was set, so nothing more happens.
			// Otherwise the timer is cleared here, whether it expired or the probe is
			// disconnected. The alarm dialog appears only in the connected case.
			if (probeBean.getTimer() == 0 && probeBean.getTimerInterval() == 0
					&& probeBean.getTimerContent() == null) {
			} else {
				// 闹钟任务完成
				if (probeBean.getBleStatus() == BluetoothProfile.STATE_CONNECTED) {
					showClockAlarm(probeBean.getProbeName(), probeBean.getTimerContent());
				}
				// Resetting the bean makes the alarm fire once. The next updateTimer call finds
				// the empty state and skips it.
				probeBean.setTimer(0);
				probeBean.setTimerInterval(0);
				probeBean.setTimerContent(null);
			}
		}
	}

	@Override
	public void connectedBle() {
		// Only the online styling changes here. disconnectedBle also blanks the stove reading and
		// hides the target row.
		centerView.setOnline(true);
		stoveLayout.setBackgroundResource(R.drawable.bg_bbq_1w_stove_temp_enable);
		stoveImage.setImageResource(R.mipmap.icon_bbq_1w_stove_enable);
	}

	@Override
	public void disconnectedBle() {
		centerView.setOnline(false);
		stoveLayout.setBackgroundResource(R.drawable.bg_bbq_1w_stove_temp_disable);
		stoveImage.setImageResource(R.mipmap.icon_bbq_1w_stove_disable);
		stoveText.setText("---");
		targetLayout.setVisibility(View.GONE);
	}

	@Override
	public void updateBbqData(ProbeBean probeBean, String normalUnit) {
		centerView.setTemp(probeBean.getFoodTemp());
		if (normalUnit.equals("℉")) {
			// Here the stove temperature is stored in ℃ and converted only for ℉, rounded to the
			// nearest degree: 24℃ gives 43.2 + 32 = 75.2, shown as 75.
			stoveText.setText(String.valueOf(Math.round(probeBean.getStoveTemp() * 1.8 + 32)));
		} else {
			stoveText.setText(String.valueOf(probeBean.getStoveTemp()));
		}

		// The bar is (100 − battery) × 0.18 dp wide and is aligned right, so it covers the empty
		// part of the battery icon. At 40% it is 10.8 dp wide; at 100% it is 0 dp.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				StringUtils.dpToPx(this,
						(100 - probeBean.getBattery()) * 0.18),
				StringUtils.dpToPx(this, 12.0));
		params.leftMargin = StringUtils.dpToPx(this, 2.8);
		params.rightMargin = StringUtils.dpToPx(this, 2.8);
		params.topMargin = StringUtils.dpToPx(this, 1.8);
		params.bottomMargin = StringUtils.dpToPx(this, 1.8);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		batteryLayout.setLayoutParams(params);
	}

	@Override
	public void changedProbe(String curAddress, ProbeBean probeBean, String normalUnit) {
		// The connection state is applied last. This lets disconnectedBle hide a target row that
		// initPresetView just made visible, and blank the stove value updateBbqData just set.
		adapter.setCurAddress(curAddress);
		setProbeName(probeBean.getProbeName());
		updateBbqData(probeBean, normalUnit);
		initPresetView(probeBean, normalUnit);
		updateTimer(probeBean);
		if (probeBean.getBleStatus() != BluetoothProfile.STATE_CONNECTED) {
			disconnectedBle();
		} else {
			connectedBle();
		}
	}

	@Override
	public void showAlertDialog(List<ProbeBean> alertBeans, boolean isChange) {
		// A null or empty list dismisses the dialog. A new dialog is created only when isChange is
		// true. An existing dialog that is hidden reopens only when isChange is true, but its list
		// is refreshed either way. One instance is reused.
		if (alertBeans != null && alertBeans.size() > 0) {
			if (alertDialog == null) {
				if (isChange) {
					alertDialog = new Bbq1wAlertDialog(this, R.style.NormalDialog, alertBeans);
					alertDialog.setResume(isResume);
					alertDialog.show();
				}
			} else {
				if (!alertDialog.isShowing() && isChange) {
					alertDialog.setResume(isResume);
					alertDialog.show();
				}
				alertDialog.initDataList(alertBeans);
			}
		} else {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
	}

	private void showRenameDialog() {
		final Dialog dialog = new Dialog(this);
		View view = View.inflate(this,R.layout.dialog_room_change_name ,null);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		EditText editText = dialog.findViewById(R.id.room_rename_edittext);
		// The field is prefilled with the current name and the cursor is placed at its end.
		editText.setText(nameText.getText());
		editText.setSelection(editText.getText().length());
		dialog.findViewById(R.id.room_rename_cancel).setOnClickListener(v -> dialog.dismiss());
		dialog.findViewById(R.id.room_rename_confirm).setOnClickListener(v -> {
			dialog.dismiss();
			String name = editText.getText().toString();
			// The dialog closes before validation. An empty name or one over 20 characters only
			// shows a toast. A valid name updates the label first, then goes to the presenter.
			if(TextUtils.isEmpty(name)){
				Toast.makeText(this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
				return;
			}
			if(((name.length())) > 20){
				Toast.makeText(this,getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
				return;
			}
			nameText.setText(name);
			mPresenter.changeName(name);
		});
	}

	private void showClockAlarm(String name, String content) {
		Dialog dialog = new Dialog(this, R.style.NormalDialog);
		// Only the most recent alarm dialog is tracked for dismissal in onDestroy.
		clockDialog = dialog;
		View view = View.inflate(this, R.layout.dialog_bbq_1w_alarm_clock, null);
		dialog.setContentView(view);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics d = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(d);
		int screenWidth = d.widthPixels;
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// 宽度设置为屏幕宽度的80%
		p.width = (int) (screenWidth * 0.8);
		dialog.getWindow().setAttributes(p);
		dialog.show();
		TextView nameText = dialog.findViewById(R.id.tv_probe_name);
		nameText.setText(name);
		TextView tv = dialog.findViewById(R.id.tv_bbq_alarm_clock_content);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv.setText(content);
		MediaPlayer mediaPlayer = null;
		// The beep plays only while the app is in the foreground. If MediaPlayer.create returns
		// null, start throws, the exception is caught, and the variable stays null, so the dismiss
		// listener has nothing to release.
		if (Utils.isAppForeground(this)) {
			try {
				mediaPlayer = MediaPlayer.create(this, R.raw.beep_1);
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MediaPlayer finalMediaPlayer = mediaPlayer;
		dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener((v) -> {
			dialog.dismiss();
		});

		// Every way of closing the dialog ends here: the cancel icon, a back press, or the dismiss
		// in onDestroy. The player is stopped and released each time.
		dialog.setOnDismissListener(d1 -> {
			if (finalMediaPlayer != null) {
				try {
					if (finalMediaPlayer.isPlaying()) {
						finalMediaPlayer.stop();
					}
					finalMediaPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * With isGetScan true, confirm requests location permissions with RQEUEST_LOCATION_PERMISSION, which
	 * onRequestPermissionsResult matches. Otherwise confirm opens the location settings, but only
	 * if the service is still off.
	 */
	private void showLocationTipDialog(boolean isGetScan) {
		// Only one location dialog is kept. An open one is dismissed before the field is replaced.
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
		locationDialog = new Dialog(this, R.style.NormalDialog);
		View view = View.inflate(this, R.layout.dialog_config_wifi_location, null);
		locationDialog.setContentView(view);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics d = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(d);
		int screenWidth = d.widthPixels;
		WindowManager.LayoutParams p = locationDialog.getWindow().getAttributes();
		// 宽度设置为屏幕宽度的80%
		p.width = (int) (screenWidth * 0.8);
		locationDialog.getWindow().setAttributes(p);
		locationDialog.show();
		locationDialog.findViewById(R.id.wifi_location_cancel).setOnClickListener((v) ->
				locationDialog.dismiss());
		locationDialog.findViewById(R.id.wifi_location_confirm).setOnClickListener((v) -> {
			locationDialog.dismiss();
			if (isGetScan) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION
					}, RequestCode.RQEUEST_LOCATION_PERMISSION);
				}
			} else {
				if (!Utils.isLocServiceEnable(this)) {
					goGoSetLocService();
				}
			}
		});
	}

	private void checkLocationPermissions() {
		// Coarse and fine location are both required. requestPermission treats any one missing as
		// not granted.
		requestPermission(new String[]{
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION});
	}

	/**
	 * If nothing handles the location settings screen, the general settings screen is opened
	 * instead. A second failure is only logged.
	 */
	private void goGoSetLocService() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void requestPermission(String[] permissions) {
		// Below Android M, permissions are granted at install time, so only the location service
		// is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean isAllGranted = true;
			// 判断是否所有的权限都已经授予了
			for (int i = 0; i < permissions.length; i++) {
				if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}
			// Missing permission leads to the request dialog, and a disabled service leads to the
			// settings dialog. initBluetooth runs only when both checks pass.
			if (isAllGranted) {
				// 如果所有的权限都授予了， 判断定位服务是否开启
				if (!Utils.isLocServiceEnable(this)) {
					showLocationTipDialog(false);
					return;
				}
				mPresenter.initBluetooth();
			} else {
				showLocationTipDialog(true);
			}
		} else {
			if (!Utils.isLocServiceEnable(this)) {
				showLocationTipDialog(false);
			} else {
				mPresenter.initBluetooth();
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// RQEUEST_LOCATION_PERMISSION is the request made in showLocationTipDialog. A grant result of 0 is
		// PERMISSION_GRANTED, and an empty result means the request was interrupted. Bluetooth is
		// not started here; the following onResume re-runs the check.
		if (requestCode == RequestCode.RQEUEST_LOCATION_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (grantResults.length > 0) {
				boolean isGranted = true;
				for (int i : grantResults) {
					if (i != 0) {
						isGranted = false;
						break;
					}
				}
				// If permission is granted but the service is off, settings open directly with no
				// dialog. A denial does nothing here, and the next onResume shows the request
				// dialog again.
				if (isGranted) {
					if (!Utils.isLocServiceEnable(this)) {
						goGoSetLocService();
					}
				}
			}
		}
	}

}
