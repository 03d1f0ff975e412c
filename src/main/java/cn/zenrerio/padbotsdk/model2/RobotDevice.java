/*
 * Immutable pair of a scanned robot's name, used as its serial number, and its Bluetooth address,
 * so that connecting by serial can find the address.
 */
package cn.zenrerio.padbotsdk.model2;

/**
 * 机器人设备
 * 
 */
public final class RobotDevice {
	/** 串号 */
	private String name;
	/** 蓝牙地址 */
	private String address;
	
	public RobotDevice(String name, String address) {
		super();
		this.name = name;
		this.address = address;
	}

	/** 获取串号 */
	public final String getName() {
		return name;
	}

	/** 获取蓝牙地址 */
	public final String getAddress() {
		return address;
	}
}
