package cn.zenrerio.padbotsdk.callback;

/**
 * Single-method listener; each call carries one robot message string.
 */
public interface DataCallback {

	/**
	 * 机器人消息回调接口
	 * 
	 * @param result
	 *            消息
	 */
	void onMessage(String result);
	
}
