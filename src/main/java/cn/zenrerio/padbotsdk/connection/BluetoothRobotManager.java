/*
 * Scans for robots over Bluetooth LE, connects to one by serial number and writes commands to it,
 * as the Bluetooth form of RobotManager reached through a lazy singleton. init must run first,
 * because it stores the Application and builds the Handler that every event passes through.
 * startScan clears the device list, starts an LE scan and schedules ScanTimeoutTask to stop it,
 * while onLeScan keeps robots by name prefix and posts what=1 messages. reportConnectResult finds
 * the address in that list and opens a GATT link. RobotGattCallback turns that link's events into
 * messages 3 to 6 on the same Handler, and send writes to the characteristic that callback stored.
 */
package cn.zenrerio.padbotsdk.connection;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zenrerio.padbotsdk.constant.RobotDisconnectType;
import cn.zenrerio.padbotsdk.callback.ConnectionCallback;
import cn.zenrerio.padbotsdk.model2.RobotDevice;
import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 机器人搜索、连接管理
 * 
 */
public final class BluetoothRobotManager extends RobotManager implements BluetoothAdapter.LeScanCallback, Handler.Callback {
	

	/** 蓝牙适配器 */
	private BluetoothAdapter bluetoothAdapter;

	/** 应用上下文实例 */
	private Application application;

	/** 机器人搜索、连接回调接口 */
	private ConnectionCallback callback;

	/** 扫描机器人任务 */
	private TimerTask scanTask;

	/** 任务定时器 */
	private Timer scanTimer = new Timer();

	/** 消息处理 */
	Handler handler;

	/**
	 * Robots found in the current scan. Cleared at each startScan and searched by serial in
	 * reportConnectResult.
	 */
	private List<RobotDevice> devices;
	
	/**
	 * Writes this manager's package-visible fields (connecting, connected, gatt, service, both
	 * characteristics and serialNumber) and posts its messages to handler.
	 */
	private BluetoothGattCallback gattCallback = new RobotGattCallback(this);

	// 发送的特征
	BluetoothGattCharacteristic writeCharacteristic;
	BluetoothGattCharacteristic notifyCharacteristic;
	/**
	 * connecting stops reportConnectResult from starting a second connectGatt, and
	 * RobotGattCallback clears it on any state change or discovery. connected is set only after
	 * the expected service is found.
	 */
	boolean connecting, connected; // 标记正在连接、已连接
	/**
	 * Name of the connected device, set when discovery succeeds and cleared on disconnect.
	 * disconnect reports it when no gatt exists.
	 */
	String serialNumber;

	// 连接的Gatt 对象
	BluetoothGatt gatt;
	// GATT服务实例
	BluetoothGattService service;
	
	private static BluetoothRobotManager instance = null;
	
	/**
	 * Creates the single manager on the first call. The second null check inside the class lock
	 * stops two threads from each creating one.
	 */
	public static BluetoothRobotManager getInstance() {
		if (instance == null) {
			synchronized (BluetoothRobotManager.class) {
				if (instance == null) {
					instance = new BluetoothRobotManager();
				}
			}
		}
		return instance;
	}
	
	private BluetoothRobotManager() {}
	
	/**
	 * 初始化.
	 * 
	 * @param application
	 *            应用程序上下文对象
	 */
	@Override
	public final void init(Application application) {
		this.application = application;
		// Handler(this) binds to the calling thread's Looper, so init must be called on a thread
		// that has one, and every ConnectionCallback method then runs there.
		handler = new Handler(this);
	}
	
	/**
	 * 设置机器人搜索、连接回调接口.
	 * 
	 * @param callback
	 *            回调接口
	 */
	@Override
	public final void setCallback(ConnectionCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 开始扫描机器人.
	 * 
	 * @param scanDuration
	 *            扫描持续时间秒
	 */
	@Override
	public final void startScan(int scanDuration) {
		// A zero or negative duration becomes one second, so the timeout always fires. For
		// example, startScan(0) stops after 1000 ms.
		if (scanDuration <= 0) {
			scanDuration = 1;
		}

		if (this.devices == null) {
			this.devices = new ArrayList<RobotDevice>();
		} else {
			this.devices.clear();
		}

		boolean isBluetoothOpen = false;
		if (null != RobotIdValidator
				.getBluetoothAdapter(application)) {
			isBluetoothOpen = RobotIdValidator.getBluetoothAdapter(application)
					.isEnabled();
		}
		// If Bluetooth is off it asks the adapter to turn on but does not wait, and the scan below
		// is started straight away.
		if (!isBluetoothOpen) {
			if (null != RobotIdValidator
					.getBluetoothAdapter(application)) {
				RobotIdValidator.getBluetoothAdapter(application)
						.enable();
			}
		}

		// Cancels any earlier timeout and scan before a new one starts, so a stale ScanTimeoutTask
		// cannot end this scan early.
		this.reset();
		this.scanTask = new ScanTimeoutTask(this);

		if (this.bluetoothAdapter == null)
			this.bluetoothAdapter = RobotIdValidator.getBluetoothAdapter(application);
		// 打开监听
		if (this.bluetoothAdapter != null && !this.bluetoothAdapter.startLeScan(this)) {
			// 开启失败则停止扫描
			this.bluetoothAdapter.stopLeScan(this);
		}
		// Timer delays are in milliseconds, so a 10-second scan schedules the task at 10000 ms.
		this.scanTimer.schedule(scanTask, scanDuration * 1000);
	}
	
	/**
	 * 重置状态.
	 */
	@Override
	public final void reset() {
		if (this.scanTask != null) {
			this.scanTask.cancel();
			scanTask = null;
		}
		if (this.bluetoothAdapter != null)
			this.bluetoothAdapter.stopLeScan(this);
	}
	
	@Override
	public final void onLeScan(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		if (device != null) {
			// Devices with a blank name are ignored before any further check.
			if (RobotIdValidator.isBlank(device.getName())) {
				return ;
			}
			Log.d("padbot", "搜索到蓝牙设备 name="
					+ device.getName() + ",rssi==" + rssi);
		}
		// 判断是否为机器人
		boolean isRobot = this.isRobot(device, scanRecord);

		if (isRobot) {
			// Deduplicates by Bluetooth address so repeated sightings of one robot produce a
			// single onDeviceFound.
			for (RobotDevice robotDevice : this.devices) {
				if (device.getAddress().equals(robotDevice.getAddress())) {
					// 去除扫描过的设备
					return;
				}
			}

			Log.d("padbot", "find the robot, name="
					+ device.getName() + ",rssi==" + rssi);
			// 添加到列表中等待连接 保存设备
			this.devices.add(new RobotDevice(device.getName(), device
					.getAddress()));

			// Hands the event to handler as what=1 with the name and rssi in a Bundle, so
			// onDeviceFound runs on the Handler's thread.
			Message msg = Message.obtain();
			msg.what = 1;
			Bundle data = new Bundle();
			data.putString("serialNumber", device.getName());
			data.putInt("rssi", rssi);
			msg.setData(data);
			this.handler.sendMessage(msg);
		}
	}
	
	/**
	 * 判断搜索到的蓝牙设备是否为机器人.
	 * 
	 * @param device
	 *            蓝牙设备
	 * @param scanRecord
	 *            扫描记录
	 * @return true 是机器人
	 */
	private boolean isRobot(BluetoothDevice device, byte[] scanRecord) {
		if (device == null)
			return false;
		RobotIdValidator scanData = RobotIdValidator.parseScanRecord(scanRecord);
		String serialNumber = device.getName();
		if (RobotIdValidator.isBlank(serialNumber))
			serialNumber = scanData.getLocalName();

		// Robot names begin with PA, PT, PC or PX. For example, "PX12" passes and "XP12" does not.
		if (RobotIdValidator.isNotBlank(serialNumber))
			return (serialNumber.startsWith("PA")
					|| serialNumber.startsWith("PT")
					|| serialNumber.startsWith("PC")
					|| serialNumber.startsWith("PX"));
		
		return false;
	}
	
	@Override
	public final void connect() {}
	
	/**
	 * 连接机器人.
	 * 
	 * @param serialNumber
	 *            串号
	 */
	@Override
	public final void reportConnectResult(String serialNumber) {
		// Matches the serial number against names collected by the last scan. An unknown serial or
		// an empty list reports onConnectFailed at once.
		String address = null;
		if (this.devices != null && !this.devices.isEmpty()) {
			for (RobotDevice device : this.devices) {
				if (device.getName().equals(serialNumber)) {
					address = device.getAddress();
					break;
				}
			}
		}
		if (RobotIdValidator.isBlank(address)) {
			if (this.callback != null)
				this.callback.onConnectFailed(serialNumber);
			return;
		}

		BluetoothDevice bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(address);
		if (bluetoothDevice == null) {
			if (this.callback != null) {
				this.callback.onConnectFailed(serialNumber);
			}
			return;
		}

		// Starts connectGatt only when no attempt is pending, and autoConnect false asks for a
		// direct connection. The outcome arrives in RobotGattCallback.
		if (!this.connecting && bluetoothDevice != null) {
			connecting = true;
			this.gatt = bluetoothDevice.connectGatt(this.application, false, this.gattCallback);
			Log.d("padbot", "mBluetoothGatt:" + this.gatt.toString());
			// If connect() returns false the attempt is abandoned: connecting is cleared and the
			// gatt is closed so that a later call can try again.
			if (!this.gatt.connect()) {
				connecting = false;
				this.gatt.close();
				if (this.callback != null)
					this.callback.onConnectFailed(bluetoothDevice.getName());
			}
		} else if (bluetoothDevice != null && this.connected) { // 如果已经连接好了
			// When a link is already up, onConnected is called directly on the caller's thread
			// rather than through handler.
			this.callback.onConnected(bluetoothDevice.getName());
		}
	}
	
	/**
	 * 断开机器人连接.
	 */
	@Override
	public final void disconnect() {
		// connected is cleared first so that RobotGattCallback reports the coming
		// STATE_DISCONNECTED as MANUAL rather than SYSEM. Without a gatt, the MANUAL event is
		// posted here directly.
		this.connected = false;
		if (null != this.gatt) {
			this.gatt.disconnect();
		} else {
			Message msg = Message.obtain();
			msg.what = 5;
			Bundle data = new Bundle();
			data.putString("serialNumber", this.serialNumber);
			data.putInt("type", RobotDisconnectType.MANUAL.ordinal());
			msg.setData(data);
			this.handler.sendMessage(msg);
		}
	}
	
	/**
	 * Turns each message code into a callback: 1 device found, 2 scan finished, 3 connected, 4
	 * connect failed, 5 disconnected, 6 data received. Returning false leaves the message
	 * unconsumed.
	 */
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Bundle data = msg.getData();
			String serialNumber = data.getString("serialNumber");
			int rssi = data.getInt("rssi");
			
			if (this.callback != null) {
				this.callback.onDeviceFound(serialNumber, rssi);
			}
			break;
		case 2:
			if (this.callback != null) {
				this.callback.onScanFinished();
			}
			break;
		case 3:
			data = msg.getData();
			serialNumber = data.getString("serialNumber");
			
			if (this.callback != null) {
				this.callback.onConnected(serialNumber);
			}
			break;
		case 4:
			data = msg.getData();
			serialNumber = data.getString("serialNumber");
			
			if (this.callback != null) {
				this.callback.onConnectFailed(serialNumber);
			}
			break;
		case 5:
			data = msg.getData();
			serialNumber = data.getString("serialNumber");
			int type = data.getInt("type");
			
			if (this.callback != null) {
				// type is the enum ordinal packed by the sender, so reordering RobotDisconnectType
				// would change which value is reported.
				this.callback.onDisconnected(serialNumber, RobotDisconnectType.values()[type]);
			}
			break;
		case 6:
			data = msg.getData();
			String result = data.getString("value");
			if (this.callback != null) {
				this.callback.onReceive(result);
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * 发送控制指令
	 * 
	 * @param command
	 *            控制指令
	 */
	@Override
	public final void send(String command) {
		Log.d("padbot", "send command:" + command);
		// Commands are dropped until discovery has set the write characteristic.
		if (this.gatt != null && this.writeCharacteristic != null) {
			this.writeCharacteristic.setValue(command);
			// Writes without waiting for a response from the robot.
			this.writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			this.gatt.writeCharacteristic(this.writeCharacteristic);
		}
	}
}
