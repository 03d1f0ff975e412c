/*
 * Receives scan, connection, disconnection and incoming-data events from the robot manager.
 * BluetoothRobotManager delivers each one through its Handler, so implementations run on the
 * thread that owns that Handler.
 */
package cn.zenrerio.padbotsdk.callback;

import cn.zenrerio.padbotsdk.constant.RobotDisconnectType;

public interface ConnectionCallback {
	
	/**
	 * 
	 * 扫描完成后调用
	 */
	void onScanFinished();
	
	/**
	 * 当设备搜索到时调用.
	 * 
	 * @param serialNumber
	 *            机器人串号
	 */
	void onDeviceFound(String serialNumber, int rssi);

	/**
	 * 连接成功后调用
	 * 
	 * @param serialNumber
	 *            机器人串号
	 */
	void onConnected(String serialNumber);
	
	void onConnectFailed(String serialNumber);
	
	void onDisconnected(String serialNumber, RobotDisconnectType type);
	
	void onReceive(String result);
}
