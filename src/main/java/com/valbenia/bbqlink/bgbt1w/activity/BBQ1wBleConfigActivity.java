/*
 * Lists nearby Bluetooth LE devices found by the shared SimpleBluetoothManager scan, leaving out
 * any address already held among the probes of BbqBt1wBean's device bean. The activity registers
 * as the data listener and starts scanning in onCreate, then unregisters in onDestroy. Each scan
 * update rebuilds the list and refreshes the adapter. Tapping a device saves it to shared
 * preferences and opens BBQ1wActivity as a fresh task.
 */
package com.valbenia.bbqlink.bgbt1w.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.bgbt1w.adapter.Bbq1wConfigAdapter;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wConfigBean;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleBluetoothManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BBQ1wBleConfigActivity extends BaseActivity implements SimpleBluetoothManager.BluetoothDataListener, Bbq1wConfigAdapter.Bbq1wConfigCallBack {

	private RecyclerView		recyclerView;
	private Bbq1wConfigAdapter	adapter;
	private ImageView			searchImage;

	/**
	 * The adapter holds this same list object, so it is always cleared and refilled in place and
	 * never reassigned.
	 */
	private List<Bbq1wConfigBean>	configBeans = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbq1w_config);

		searchImage = findViewById(R.id.iv_search_icon);
		Glide.with(this).load(R.mipmap.icon_bbq_1w_search).into(searchImage);
		recyclerView = findViewById(R.id.rv_search_device);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new Bbq1wConfigAdapter(this, configBeans, this);
		recyclerView.setAdapter(adapter);

		// The listener is registered before the scan starts, so updates from that scan reach this
		// screen.
		SimpleBluetoothManager.getInstance().registerBluetoothDataListener(this);
		SimpleBluetoothManager.getInstance().startBLE(this);
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SimpleBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
	}

	@Override
	public void clickItem(Bbq1wConfigBean bbq1wConfigBean) {
		SharedPreferences settings = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		// The stored set is copied into a new TreeSet before being changed, since Android forbids
		// changing a set returned by getStringSet. Up to four addresses are kept: with three
		// stored a fourth is added, and with four a toast is shown. A duplicate address leaves the
		// set's size unchanged.
		Set<String> addressArray = settings.getStringSet("addresses", new TreeSet<>());
		if (addressArray.size() < 4) {
			Set<String> addressArray2 = new TreeSet<>(addressArray);
			addressArray2.add(bbq1wConfigBean.getAddress());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("devType", "BG-BT1W");
			editor.putInt("probeSum", 1);
			editor.putString("devName", bbq1wConfigBean.getName());
			editor.putStringSet("addresses", addressArray2);
			editor.apply();
			Intent intent = new Intent(this, BBQ1wActivity.class);
			// Clearing the task removes this screen and the back stack, so pressing back from
			// BBQ1wActivity does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			Toast.makeText(this, getString(R.string.device_bbq_preset_custom_limit), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLeScanDataUpdate() {
		configBeans.clear();
		// Each update starts from scratch. Each removal passes the same instance that was just
		// copied from scanDevice, so it is found in the list.
		configBeans.addAll(SimpleBluetoothManager.getInstance().scanDevice.values());
		// A null probe map means nothing is filtered out.
		if (BbqBt1wBean.getDeviceBean().getProbeBeans() != null) {
			for (ProbeBean probeBean : BbqBt1wBean.getDeviceBean().getProbeBeans().values()) {
				if (SimpleBluetoothManager.getInstance().scanDevice.containsKey(probeBean.getAddress())) {
					configBeans.remove(SimpleBluetoothManager.getInstance().scanDevice.get(probeBean.getAddress()));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The connection and characteristic callbacks are left empty; this screen reacts only to scan
	 * updates.
	 */
	@Override
	public void onConnectedStatusChanged(String macAddress, boolean isConnected) {

	}

	@Override
	public void onCharacteristicWrite(String macAddress, String uuid, String value) {

	}

	@Override
	public void onCharacteristicRead(String macAddress, String uuid, String value) {

	}
}
