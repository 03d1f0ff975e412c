/*
 * Fires once when the scan duration set by startScan ends. It stops the LE scan through reset and
 * posts what=2, which reports onScanFinished.
 */
package cn.zenrerio.padbotsdk.connection;

import android.os.Message;

import java.util.TimerTask;

/**
 * 扫描机器人任务.
 */
final class ScanTimeoutTask extends TimerTask {

	private BluetoothRobotManager manager;

	ScanTimeoutTask(BluetoothRobotManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		this.manager.reset();
		Message msg = Message.obtain();
		msg.what = 2;
		this.manager.handler.sendMessage(msg);
	}
}
