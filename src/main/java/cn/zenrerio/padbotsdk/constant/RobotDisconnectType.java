package cn.zenrerio.padbotsdk.constant;

/**
 * 机器人断开连接类型
 * 
 */
public enum RobotDisconnectType {
	/**
	 * Passed between threads by ordinal, so reordering these constants changes the decoded types.
	 */
	MANUAL, // 手动断开连接
	SYSEM;  // 系统断开连接
}
