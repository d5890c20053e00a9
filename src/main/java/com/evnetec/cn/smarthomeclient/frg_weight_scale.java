/*
 * Runs a weigh-in on a Bluetooth body scale and saves it. Creating the view loads the user's
 * profile through data manager 50 and sets up a BluetoothChatService whose events reach mHandler.
 * Start either sends the profile command over an open link or starts a scan service, and HandleMsg
 * connects when a found device is named "Electronic Scale". A "cf" reading is parsed into the int
 * fields and shown, and Save posts those fields through data manager 45. The profile row must be
 * loaded before readings arrive, since the command and the parsing both read it.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.BluetoothChat.BluetoothChatService;
import com.example.android.BluetoothChat.ScaneBluetoothService;
import com.example.android.BluetoothChat.StringUtils;

public class frg_weight_scale extends clsMyFragment {
	/**
	 * Request 45 posts a reading; request 50 returns the profile whose first row feeds
	 * ConstructMsg and ParseMessage. Both report through onUpdateData, and HandleMsg switches on
	 * these two numbers.
	 */
	clsDataManager dm45_SaveWeight;
	clsDataManager dm50_GetUserProfile;

	TextView btntSave;
	TextView tvStatus;
	TextView tvWeight;

	private String mConnectedDeviceName = null;

	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothChatService mChatService = null;

	/**
	 * Holds the last reading parsed by ParseMessage, mixing scale values with profile values. Save
	 * sends them as they stand, so they keep the previous reading until a new one is parsed.
	 */
	int BMR;
	int Age;
	int BodyWater;
	int Bone;
	int Device;
	int Fat;
	int Height;
	int Level;
	int MuscleMass;
	int Sex;
	int UserType;
	int VisceralFat;
	int Weight;

	/**
	 * Request code matched in onActivityResult to learn whether the user turned Bluetooth on.
	 */
	private static final int REQUEST_ENABLE_BT = 3;

	/**
	 * Stopping the chat service here keeps the Bluetooth link from outliving the view; both data
	 * managers are released too.
	 */
	@Override
	public void onDestroyView() {
		if (dm45_SaveWeight != null)
			dm45_SaveWeight.Destroy();
		if (dm50_GetUserProfile != null)
			dm50_GetUserProfile.Destroy();
		if (mChatService != null)
			mChatService.stop();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// action bar
		clsGlobal.actMain.getActionBar().setCustomView(
				R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back)
				.setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back)
				.setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView
				.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Weight"));

		// main
		View Parent = clsGlobal.Inflate(R.layout.frg_weight_scale, container,
				false);

		dm45_SaveWeight = new clsDataManager((short) 45);
		dm45_SaveWeight.SetOnUpdateDataListener(onUpdateData);
		dm50_GetUserProfile = new clsDataManager((short) 50);
		dm50_GetUserProfile.SetOnUpdateDataListener(onUpdateData);

		Parent.findViewById(R.id.weight_scale_btnt_start).setOnClickListener(
				onClick);
		btntSave = (TextView) Parent
				.findViewById(R.id.weight_scale_btnt_save);
		btntSave.setOnClickListener(onClick);
		Parent.findViewById(R.id.weight_scale_btnt_history)
				.setOnClickListener(onClick);

		tvStatus = (TextView) Parent.findViewById(R.id.weight_scale_txt_status);
		tvWeight = (TextView) Parent.findViewById(R.id.weight_scale_txt_weight);

		// With no adapter the fragment navigates away at once. If Bluetooth is off, the chat
		// service is built only after the enable request returns OK in onActivityResult, and
		// onResume then starts it.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			GoBack();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);

				clsGlobal.IsBackToWifiSelection = false;
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				// Otherwise, setup the session
			} else {
				if (mChatService == null)
					setupChat();
			}
		}

		// The profile request goes out whatever the Bluetooth state; StartScan and the handler
		// send nothing to the scale until its row is in dtData.
		dm50_GetUserProfile.Set(new Object[] { clsGlobal.UserId });

		// Save stays hidden until a full reading has been parsed.
		btntSave.setVisibility(View.INVISIBLE);

		return Parent;
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		// Covers the case in which BT was not enabled when the view was
		// created, so we were paused to enable it.
		if (mChatService != null) {
			// Only if the state is STATE_NONE (0), do we know that we haven't
			// started already
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	/**
	 * Creates the service only once, so StartScan can call this on every press. Passing mHandler
	 * routes every service event to the handler below.
	 */
	private void setupChat() {
		// Initialize the BluetoothChatService to perform bluetooth connections
		if (mChatService == null)
			mChatService = new BluetoothChatService(clsGlobal.actMain, mHandler);
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.weight_scale_btnt_start:
			StartScan();
			break;
		case R.id.weight_scale_btnt_history:
			clsMyFragment f = new frg_weight_scale_history();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
			break;
		case R.id.weight_scale_btnt_save:
			// Sends the fields from the last parsed reading, not values read at click time.
			SaveData(BMR, Age, BodyWater, Bone, Device, Fat, Height, Level,
					MuscleMass, Sex, UserType, VisceralFat, Weight);
			break;
		}
	}

	void SaveData(int BMR, int Age, int BodyWater, int Bone, int Device,
			int Fat, int Height, int Level, int MuscleMass, int Sex,
			int UserType, int VisceralFat, int Weight) {
		// Hiding Save first blocks a second post of the same reading; HandleMsg shows it again
		// only if the save fails.
		btntSave.setVisibility(View.INVISIBLE);
		// The payload is one nested array: the user id followed by the thirteen values, in this
		// fixed order.
		dm45_SaveWeight.Set(new Object[] { new Object[] {
				clsGlobal.UserId,
				BMR,
				Age,
				BodyWater,
				Bone,
				Device,
				Fat,
				Height,
				Level,
				MuscleMass,
				Sex,
				UserType,
				VisceralFat,
				Weight
				
				} });
	}

	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			
			clsGlobal.IsBackToWifiSelection = false;
			startActivity(discoverableIntent);
		}
	}

	/**
	 * Writes only over an established link; in any other state the command is dropped without
	 * notice, which is why the handler resends it on connect.
	 */
	private void sendCommand(byte[] message) {
		// Check that we're actually connected (state 3) before trying anything
		if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED){
			mChatService.write(message);
		}
	}

	/**
	 * Builds the frame as a hex string, then converts it to bytes. The body is "01", Gender and
	 * Level as two decimal digits each, height and age as two hex digits each, then "01". "FE"
	 * goes in front and the body's BCC goes after it. For Gender 1, Level 0, height 170 and age
	 * 30, the body is "010100aa1e01", so the frame is "FE010100aa1e01" plus the BCC.
	 */
	private byte[] ConstructMsg(int Gender, int Level, int height, int age) {
		StringBuffer sb = new StringBuffer();
		sb.append("01");

		sb.append(String.format("%02d", Gender));
		sb.append(String.format("%02d", Level));
		// Values 0 to 15 give one hex digit, so a zero is added to keep the string byte-aligned,
		// e.g. height 9 becomes "09".
		if (height > 15)
			sb.append(Integer.toHexString(height));
		else
			sb.append("0" + Integer.toHexString(height));
		if (age > 15) {
			sb.append(Integer.toHexString(age));
		} else
			sb.append("0" + Integer.toHexString(age));
		sb.append("01");
		// The checksum covers only the body, not the "FE" prefix.
		String bcc = StringUtils.getBCC(StringUtils.hexStringToByteArray(sb
				.toString()));
		String out = "FE" + sb.toString() + bcc;
		return StringUtils.hexStringToByteArray(out);
	}

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothChatService.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothChatService.STATE_CONNECTED:
					// On connect, the profile command is sent straight away if the profile row has
					// already loaded.
					if (dm50_GetUserProfile.dtData.Count() > 0) {
						clsDataTable.DataRow dr = dm50_GetUserProfile.dtData
								.GetDataRows(0);
						byte[] cmd = ConstructMsg((Integer) dr.GetData("Sex"),
								(Integer) dr.GetData("Level"),
								(Integer) dr.GetData("Height"),
								(Integer) dr.GetData("Age"));
						sendCommand(cmd);
					}
					setStatus(clsGlobal.Kamus("Connected"));
					break;
				case BluetoothChatService.STATE_CONNECTING:
					setStatus(clsGlobal.Kamus("Info00020"));
					break;
				case BluetoothChatService.STATE_LISTEN:
				case BluetoothChatService.STATE_NONE:
					setStatus(clsGlobal.Kamus("Disconnected"));
					break;
				}
				break;
			case BluetoothChatService.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				byte[] read = new byte[msg.arg1];
				if (read != null) {
					for (int i = 0; i < read.length; i++) {
						read[i] = readBuf[i];
					}
				}
				String readMessage = StringUtils.bytes2HexString(read);
				// The device is told to close as soon as a reading arrives. Save only becomes
				// visible after the reading has been parsed into the fields.
				// A reading is 16 bytes; a shorter one shows the error below.
				if (readMessage.startsWith("cf") && readMessage.length() >= 32) {
					sendClose2Device();
					ParseMessage(readMessage);
					// The raw weight is divided by ten for display: a raw 700 shows as "70.0 Kg".
					Double weightd = Weight * 1.0 / 10;
					tvWeight.setText(weightd.toString() + " Kg");
					btntSave.setVisibility(View.VISIBLE);
				} else if (readMessage.startsWith("fd031")) {
					if (dm50_GetUserProfile.dtData.Count() > 0) {
						clsDataTable.DataRow dr = dm50_GetUserProfile.dtData
								.GetDataRows(0);
						byte[] cmd = ConstructMsg((Integer) dr.GetData("Sex"),
								(Integer) dr.GetData("Level"),
								(Integer) dr.GetData("Height"),
								(Integer) dr.GetData("Age"));
						sendCommand(cmd);
					}
				} else {
					tvWeight.setText(clsGlobal.Kamus("Error"));
					sendClose2Device();
				}
				break;
			case BluetoothChatService.MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(
						"device_name");
				break;
			case BluetoothChatService.MESSAGE_TOAST:
				clsGlobal.ToastShort(msg.getData().getString("toast"));
				break;
			}
		}
	};

	@Override
	public void HandleMsg(Message msg) {
		clsDataTable dt;
		switch (msg.what) {
		case 45:
			// Upd_UnsetAll notices are skipped; any other notice is cast to the result table.
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				dt = (clsDataTable) msg.obj;
				// Only the first row's SuccessFlag is checked. A failed save shows an error, and
				// Save shows again so the same reading can be sent once more.
				if (!dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
					btntSave.setVisibility(View.VISIBLE);
				}
			}
			break;
		case clsMsgComp.Msg_BT_ACTION_FOUND:
			// The found-device text is split into name then address on "'_'/". split takes a
			// regex, but this separator holds no special characters, so it matches literally.
			String[] s = ((String) msg.obj).split("'_'/");
			String Name = s[0];
			String Address = s[1];
			// Only a device with exactly this name is connected; all others are ignored.
			if (Name.equals("Electronic Scale")) {
				clsGlobal.IsBackToWifiSelection = false;
				connectDevice(Address);
			}
			break;
		case 50:
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				// Loads the profile into dtData, which StartScan, the handler and ParseMessage all
				// read from row 0.
				dm50_GetUserProfile.ProcessPacketData(msg.obj,
						dm50_GetUserProfile.iViewId, msg.arg1);
				// A Sex of -1 sends the user to the profile screen, with the "frg_weight_scale"
				// flag set. The OK button only dismisses the dialog, and the dismiss listener does
				// the navigation, so any dismissal leads there.
				if ((Integer) dm50_GetUserProfile.dtData.GetDataRows(0)
						.GetData("Sex") == -1) {
					View.OnClickListener onConfirmationClick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clsGlobal.dlgConfirmation.dismiss();
						}
					};
					clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Information"),
							clsGlobal.Kamus("Info00064"),
							onConfirmationClick, clsGlobal.Kamus("Ok"), "",
							false);
					clsGlobal.dlgConfirmation
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									clsMyFragment f = new frg_user_profile();
									f.bunArgs.putBoolean("frg_weight_scale",
											true);
									clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
								}
							});

				}
			}
			break;
		}

		// Every message, handled above or not, is also passed to the base class.
		super.HandleMsg(msg);
	}

	/**
	 * Reads fixed hex-character offsets of the reading, two characters per byte. Weight is at
	 * 8–12, fat at 12–16, bone at 16–18, muscle mass at 18–22, visceral fat at 22–24, body water
	 * at 24–28 and BMR at 28–32, hence the caller's 32-character minimum. Age, height, level and
	 * sex come from the profile row, and UserType is fixed at 1.
	 */
	void ParseMessage(String msg) {

		clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);

		// the scale's type byte ("cf", a body-fat scale) tells which device weighed
		Device = StringUtils.hexToTen(msg.substring(0, 2));

		BMR = StringUtils.hexToTen(msg.substring(28, 32));

		Age = (Integer) dr.GetData("Age");

		BodyWater = StringUtils.hexToTen(msg.substring(24, 28));

		Bone = StringUtils.hexToTen(msg.substring(16, 18));

		Fat = StringUtils.hexToTen(msg.substring(12, 16));

		Height = (Integer) dr.GetData("Height");

		Level = (Integer) dr.GetData("Level");

		MuscleMass = StringUtils.hexToTen(msg.substring(18, 22));

		Sex = (Integer) dr.GetData("Sex");

		UserType = 1;

		VisceralFat = StringUtils.hexToTen(msg.substring(22, 24));

		// For example, the characters "02bc" at 8–12 give a Weight of 700.
		Weight = StringUtils.hexToTen(msg.substring(8, 12));
	}

	// 设置状态
	private final void setStatus(String Status) {
		tvStatus.setText(Status);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the user refuses, mChatService stays null; StartScan's call to setupChat creates it
		// later.
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				setupChat();
			}
			break;
		}
	}

	/**
	 * Needs mChatService to exist; StartScan calls setupChat before any scan, and a connection
	 * only follows from a scan.
	 */
	private void connectDevice(String address) {
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		mChatService.connect(device);
	}

	/**
	 * Resets the display on every press, then stops if the profile has not loaded, since the
	 * command needs it.
	 */
	private void StartScan() {
		setupChat();
		btntSave.setVisibility(View.INVISIBLE);
		tvWeight.setText("0 Kg");
		if (dm50_GetUserProfile.dtData.Count() == 0) {
			return;
		}

		// 3 = connected, 2 = connecting
		if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
			if (dm50_GetUserProfile.dtData.Count() > 0) {
				clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
				byte[] cmd = ConstructMsg((Integer) dr.GetData("Sex"),
						(Integer) dr.GetData("Level"),
						(Integer) dr.GetData("Height"),
						(Integer) dr.GetData("Age"));
				sendCommand(cmd);
			}
		}
		// The scan service starts only when the link is neither connected nor connecting, so no
		// second scan begins while a connection is under way.
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED
				&& mChatService.getState() != BluetoothChatService.STATE_CONNECTING) {
			Intent ScanService = new Intent(clsGlobal.actMain,
					ScaneBluetoothService.class);
			clsGlobal.actMain.startService(ScanService);
		}
	}

	/**
	 * Unlike sendCommand, this writes the fixed close frame without checking the connection state,
	 * only that the service exists.
	 */
	private void sendClose2Device() {
		// 写入数据
		if (mChatService != null) {
			String out = "fd35000000000035";
			Log.e("test", "\u5199\u5165\u6570\ufffd?\ufffd\uff1a" + out);
			byte[] dataArray = StringUtils.hexStringToByteArray(out);
			mChatService.write(dataArray);
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * Back always leads to the menu fragment with MenuType "Q", whether it comes from the action
	 * bar or from a missing adapter.
	 */
	void GoBack() {
		clsMyFragment f = new frg_menu_ir();
		f.bunArgs.putString("MenuType", "Q");
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
