/*
 * Runs a blood pressure measurement with a Bluetooth meter and saves the result through data
 * manager 47. The start button makes sure a BluetoothChatService exists. If that service is
 * neither connected nor connecting, the button starts ScaneBluetoothService. Found devices arrive
 * in HandleMsg, and those with one of three names are connected. When mHandler sees the connected
 * state it sends the start command. From then on it shows live pressure, errors and device
 * messages, and finally the systolic, diastolic and pulse values decoded from the reply frames.
 * The Save button shows only after a result, hides while saving and shows again when manager 47
 * reports a failed save.
 */
package com.evnetec.cn.smarthomeclient;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.btdg.calss.Data;
import com.ralreria.btdg.calss.Head;
import com.ralreria.btdg.calss.Msg;
import com.ralreria.btdg.calss.Pressure;
import com.ralreria.btdg.tools.BleTool;
import com.ralreria.btdg.tools.CodeFormat;
import com.example.android.BluetoothChat.BluetoothChatService;
import com.example.android.BluetoothChat.ScaneBluetoothService;

public class frg_blood_pressure extends clsMyFragment {

	/**
	 * Replies go to onUpdateData. It is destroyed with the view.
	 */
	clsDataManager dm47_SaveBlood;
	
	BleTool b;

	TextView tvResultSys, tvResultDia, tvResultPulse, tvStatus, tvCurrentPulse, btntSave;
	LinearLayout llCurrent, llResult;
	/**
	 * These hold the last decoded reading, and SaveData sends whatever they hold.
	 */
	int Systolic = 1, Diastolic = 2, Pulse = 3;

	// BluetoothService Object
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothChatService mChatService = null;

	// Request code for enabling bluetooth
	private static final int REQUEST_ENABLE_BT = 1;

	public frg_blood_pressure() {

	}

	@Override
	public void onDestroyView() {
		if (dm47_SaveBlood != null)
			dm47_SaveBlood.Destroy();
		// Stopping the chat service ends any Bluetooth connection when the screen goes.
		if (mChatService != null) {
			mChatService.stop();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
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
		tv.setText(clsGlobal.Kamus("Blood Pressure"));

		View Parent = clsGlobal.Inflate(R.layout.frg_blood_pressure, container,
				false);

		// Init DataManager
		dm47_SaveBlood = new clsDataManager((short) 47);
		dm47_SaveBlood.SetOnUpdateDataListener(onUpdateData);

		// Scan button
		Parent.findViewById(R.id.blood_pressure_btnt_start)
				.setOnClickListener(onClick);

		// save button
		btntSave = (TextView) Parent.findViewById(R.id.blood_pressure_btnt_save);
		btntSave.setOnClickListener(onClick);
		
		Parent.findViewById(R.id.blood_pressure_btnt_history)
				.setOnClickListener(onClick);

		llCurrent = (LinearLayout) Parent
				.findViewById(R.id.blood_pressure_ll_current);
		llResult = (LinearLayout) Parent
				.findViewById(R.id.blood_pressure_ll_result);

		tvCurrentPulse = (TextView) Parent
				.findViewById(R.id.blood_pressure_txt_current_pulse);
		tvResultSys = (TextView) Parent
				.findViewById(R.id.blood_pressure_txt_result_sys);
		tvResultDia = (TextView) Parent
				.findViewById(R.id.blood_pressure_txt_result_dia);
		tvResultPulse = (TextView) Parent
				.findViewById(R.id.blood_pressure_txt_result_pulse);

		tvStatus = (TextView) Parent
				.findViewById(R.id.blood_pressure_txt_status);
		// Get device adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth, so the screen is left at once.
		if (mBluetoothAdapter == null) {
			GoBack();
		} else if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			clsGlobal.IsBackToWifiSelection = false;
			// Creation goes on without waiting for the user's answer.
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		// Save stays hidden until a full reading has arrived in mHandler.
		btntSave.setVisibility(View.INVISIBLE);
		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		// Layout buttons and the action bar's back controls share one listener, so the id picks
		// the action.
		switch (v.getId()) {
		case R.id.blood_pressure_btnt_save:
			SaveData();
			break;

		case R.id.blood_pressure_btnt_start:
			StartScan();
			break;

		case R.id.blood_pressure_btnt_history:
			clsMyFragment f = new frg_blood_pressure_history();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f,
					2);
			break;

		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		}
	}

	/***************************************************************************************
	 * METHODE : HandleMsg
	 * PARAMETER : Msg
	 * KETERANGAN : Handles Data from OtherThreads(non-UI)
	 * *************************************************************************************/
	public void HandleMsg(Message msg){
		switch (msg.what) {
		case 47:
			// Replies with arg1 Upd_UnsetAll are not read as a data table.
			if(msg.arg1 != clsMsgComp.Upd_UnsetAll){
				clsDataTable dt = (clsDataTable)msg.obj;
				// Only "Y" in SuccessFlag of row 0 counts as success, and any other value is a
				// failure.
				if (!dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {//Not Success
					// Save shows again so the same reading can be sent once more.
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
					btntSave.setVisibility(View.VISIBLE);
				}
			}
			break;
		case clsMsgComp.Msg_BT_ACTION_FOUND: // bluetooth device found: "name'_'/address"

			// For example, "Bluetooth BP'_'/AA:BB:CC:DD:EE:FF" gives the name "Bluetooth BP" and
			// the address after the separator.
			String[] s = ((String) msg.obj).split("'_'/");
			String Name = s[0];
			String Address = s[1];
			// Only these three names lead to a connection, and every other device found is
			// ignored.
			if(Name.equals("Dual-SPP")){
				connectDevice(Address);
			}
			if(Name.equals("Bluetooth BP")){
				connectDevice(Address);
			}
			if(Name.equals("SPP-CA")){
				connectDevice(Address);
			}
			break;
		}
	}

	private final void setStatus(String Status) {
		tvStatus.setText(Status);
	}
	
	/***************************************************************************************
	 * METHODE : SaveData
	 * PARAMETER : -
	 * KETERANGAN : Saving data through DataManager
	 * *************************************************************************************/
	void SaveData(){
		// Hiding Save before sending keeps repeated taps from sending the same reading again.
		btntSave.setVisibility(View.INVISIBLE);
		// One row is sent, wrapped in the outer array: the user id, then systolic, diastolic and
		// pulse.
		dm47_SaveBlood.Set(new Object[] { new Object[] { clsGlobal.UserId, Systolic, Diastolic, Pulse}});
	}
	
	/***************************************************************************************
	 * METHODE : setupChat
	 * PARAMETER : -
	 * KETERANGAN : Initializing the Chat Service instance
	 * *************************************************************************************/
	private void setupChat() {
		// Created once and reused. mHandler receives its state changes and the bytes it reads.
		if (mChatService == null) {
			// Initialize the BluetoothChatService to perform bluetooth
			// connections
			mChatService = new BluetoothChatService(clsGlobal.actMain, mHandler,
					true);
		}
	}

	/***************************************************************************************
	 * METHODE : StartScan
	 * PARAMETER : -
	 * KETERANGAN : Scanning blood pressure through Scan Bluetooth service
	 * *************************************************************************************/
	private void StartScan() {
		setupChat();
		btntSave.setVisibility(View.INVISIBLE);
		// When already connected, the measurement starts at once. Otherwise mHandler starts it
		// when the connected state arrives.
		if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
			StartBloodPressure();
		}
		// While a connection is pending nothing new starts, because the coming connected state
		// will start the measurement.
		if ((mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
				&& (mChatService.getState() != BluetoothChatService.STATE_CONNECTING)) { // neither connected nor connecting
			Intent ScanService = new Intent(clsGlobal.actMain,
					ScaneBluetoothService.class);
			clsGlobal.actMain.startService(ScanService);
		}
	}

	/***************************************************************************************
	 * METHODE : connectDevice
	 * PARAMETER : address
	 * KETERANGAN : connecting device through chatservice
	 * *************************************************************************************/
	private void connectDevice(String address) {
		// Get the device object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Call the chat service to connect the device
		mChatService.connect(device);
	}
	
	/***************************************************************************************
	 * METHODE : sendCommand
	 * PARAMETER : message
	 * KETERANGAN : Sending command to device through Bluetooth
	 * *************************************************************************************/
	private void sendCommand(byte[] message) {
		// Commands are dropped without notice when not connected.
		if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
			mChatService.write(message);
		}
	}

	void StartBloodPressure(){
		btntSave.setVisibility(View.INVISIBLE);
		
		// The readouts are reset before the command is sent so that values from an earlier run are
		// not mixed in.
		tvCurrentPulse.setText("0 mmHg");
		tvResultSys.setText("");
		tvResultPulse.setText("");
		tvResultDia.setText("");
		// The byte casts are needed for values above 127, which do not fit a signed byte literal.
		sendCommand(new byte[]{(byte)253,(byte)253, (byte)250, 5, 13, 10});
	}
	
	void StopBloodPressure(){
		
	}
	
	/***************************************************************************************
	 * METHODE : mHandler
	 * PARAMETER : -
	 * KETERANGAN : handle the chat bluetooth message
	 * *************************************************************************************/
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothChatService.MESSAGE_READ: {
				// arg1 gives the number of valid bytes in the buffer, and only those are copied.
				byte[] readBuf = (byte[]) msg.obj;
				// copy the valid bytes from the buffer
				byte[] read = new byte[msg.arg1];
				if (read != null) {
					for (int i = 0; i < read.length; i++) {
						read[i] = readBuf[i];
					}
				}
				Head head = new Head();
				// CodeFormat turns the bytes into an int array, and Head reads the frame type from
				// it. Each branch below parses the same array into its own class and attaches the
				// head. None returns early, so a type that matches no branch is ignored.
				int f[] = CodeFormat.bytesToHexStringTwo(read, 6);
				head.analysis(f);
				// error message
				if (head.getType() == 253) {
					com.ralreria.btdg.calss.Error error = new com.ralreria.btdg.calss.Error();
					error.analysis(f);
					error.setHead(head);
					clsGlobal.Toast(clsGlobal.Kamus("Error") + " " + error.getError_code());
				}

				// Displays the result of the blood pressure test
				if (head.getType() == 252) {
					Data data = new Data();
					data.analysis(f);
					data.setHead(head);
					// Save is shown only here, once a complete result has been decoded.
					btntSave.setVisibility(View.VISIBLE);
					Systolic = data.getSys();
					Diastolic = data.getDia();
					Pulse = data.getPul();
					tvResultSys.setText(Systolic + " mmHg");
					tvResultDia.setText(Diastolic + " mmHg");
					tvResultPulse.setText(Pulse + "/min");
				}

				// device message
				if (head.getType() == 6) {
					Msg deviceMsg = new Msg();
					deviceMsg.analysis(f);
					deviceMsg.setHead(head);
					// Only message code 1 is shown to the user; other codes are ignored.
					switch (deviceMsg.getMsg_code()) {
					case 1: // measurement failed
						clsGlobal.Toast(clsGlobal.Kamus("Info00062"));
						break;
					default:
						break;
					}
				}

				// Display the live pressure of the current blood pressure test
				if (head.getType() == 251) {
					Pressure pressure = new Pressure();
					pressure.analysis(f);
					pressure.setHead(head);

					tvCurrentPulse
							.setText(String.valueOf(pressure.getPressure())
									+ " mmHg");
				}
				break;
			}
			case BluetoothChatService.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				// Reaching the connected state starts the measurement straight away, so the user
				// does not press start again.
				case BluetoothChatService.STATE_CONNECTED:
					StartBloodPressure();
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
			case BluetoothChatService.MESSAGE_TOAST:
				// The toast text is read from the message's data bundle under the key "toast".
				clsGlobal.ToastShort(msg.getData().getString("toast"));
				break;
			}
		}
	};
	
	/***************************************************************************************
	 * METHODE : OnActionBarBack
	 * PARAMETER : -
	 * KETERANGAN : Shows the IR Menu
	 * *************************************************************************************/
	public void OnActionBarBack(){
		GoBack();
	}
	
	/***************************************************************************************
	 * METHODE : GoBack
	 * PARAMETER : -
	 * KETERANGAN : Shows the IR Menu
	 * *************************************************************************************/
	void GoBack(){
		// A fresh IR menu is built and given the menu type "Q".
		clsMyFragment f = new frg_menu_ir();
		f.bunArgs.putString("MenuType", "Q");
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
