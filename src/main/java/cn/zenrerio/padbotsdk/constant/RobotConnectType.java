/*
 * Transport choice that RobotIdValidator.getManager uses to pick the manager singleton.
 */
package cn.zenrerio.padbotsdk.constant;

public enum RobotConnectType {
	BLUETOOTH,
	SERIAL_PORT,
	;

}
