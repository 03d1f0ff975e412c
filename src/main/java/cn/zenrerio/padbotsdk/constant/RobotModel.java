/*
 * Lists the robot models U1 and T1, plus UNKNOW as a separate value.
 */
package cn.zenrerio.padbotsdk.constant;

public enum RobotModel {
	U1,
	T1,
	UNKNOW,
	;

}
