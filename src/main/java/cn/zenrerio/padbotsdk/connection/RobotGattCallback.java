/*
 * Receives GATT events for BluetoothRobotManager's link and turns them into Handler messages: 3
 * connected, 4 connect failed, 5 disconnected, 6 data received. It writes the manager's connection
 * fields directly. A connected state starts service discovery, a successful discovery stores the
 * service and its write and notify characteristics and marks the link connected, and a disconnect
 * closes and clears the gatt.
 */
package cn.zenrerio.padbotsdk.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.zenrerio.padbotsdk.constant.RobotDisconnectType;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 连接gatt的回调.
 *
 */
final class RobotGattCallback extends BluetoothGattCallback {
	private BluetoothRobotManager manager;
	
	RobotGattCallback(BluetoothRobotManager manager) {
		super();
		this.manager = manager;
	}


	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		BluetoothDevice device = null;
		if (gatt != null) {
			device = gatt.getDevice();
		}
		// Any state change ends the pending attempt, so reportConnectResult can start another one.
		this.manager.connecting = false;
		// An established link that drops goes the disconnect way whatever its status.
		if (status == BluetoothGatt.GATT_SUCCESS || this.manager.connected) {
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				// Uses the manager's gatt rather than the parameter. connected stays false until
				// onServicesDiscovered succeeds.
				this.manager.gatt.discoverServices();
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				if (null != this.manager.gatt) {
					this.manager.gatt.close();
					this.manager.gatt = null;
				}
				this.manager.serialNumber = null;
				Message msg = Message.obtain();
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("serialNumber", device.getName());
				// connected still true means the link was fully up and disconnect() did not end it
				// (that method clears the flag first), so the drop is SYSEM. Otherwise it is
				// MANUAL.
				if (this.manager.connected) {
					this.manager.connected = false;
					data.putInt("type", RobotDisconnectType.SYSEM.ordinal());
				} else {
					data.putInt("type", RobotDisconnectType.MANUAL.ordinal());
				}
				msg.setData(data);
				this.manager.handler.sendMessage(msg);
			}
		} else {
			// A non-success status before the link is up closes the gatt and reports a failed
			// connection (what=4).
			if (null != this.manager.gatt) {
				this.manager.gatt.close();
				this.manager.gatt = null;
			}
			Message msg = Message.obtain();
			msg.what = 4;
			Bundle data = new Bundle();
			data.putString("serialNumber", device.getName());
			msg.setData(data);
			this.manager.handler.sendMessage(msg);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Locks on this callback object so that overlapping discovery results are handled one at a
		// time.
		synchronized (this) {
			this.manager.connecting = false;

			this.manager.service = this.manager.gatt
					.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
			// A failed discovery or a device without that service is a failed connection: the
			// link is not up yet, so the failure branch above closes the gatt and reports what=4.
			if (status != BluetoothGatt.GATT_SUCCESS || this.manager.service == null) {
				onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED);
				return;
			}
			// Set before the characteristics are looked up. send checks writeCharacteristic, not
			// this flag.
			this.manager.connected = true;
			this.manager.writeCharacteristic = this.manager.service.getCharacteristic(UUID
					.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
			this.manager.notifyCharacteristic = this.manager.service.getCharacteristic(UUID
					.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));

			// Enables local delivery of fff1 notifications so their values reach
			// onCharacteristicChanged.
			this.manager.gatt.setCharacteristicNotification(this.manager.notifyCharacteristic,
					true);

			BluetoothDevice device = gatt.getDevice();
			if (device != null) {
				// Stored so that disconnect can report a MANUAL event when no gatt remains.
				this.manager.serialNumber = device.getName();
				Message msg = Message.obtain();
				msg.what = 3;
				Bundle data = new Bundle();
				data.putString("serialNumber", device.getName());
				msg.setData(data);
				this.manager.handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
			int status) {
		Log.d("padbot", "onDescriptorWrite = " + status + ",descriptor = "
				+ descriptor.getUuid().toString());
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		try {
			// The notified bytes are decoded as UTF-8 and posted as what=6, which reaches
			// ConnectionCallback.onReceive.
			String result = new String(characteristic.getValue(), "UTF-8");
			Message msg = Message.obtain();
			msg.what = 6;
			Bundle data = new Bundle();
			data.putString("value", result);
			msg.setData(data);
			this.manager.handler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
