/*
 * Receives connection outcomes: a Robot on success, but only the serial number on failure or
 * disconnect, with a RobotDisconnectType reason.
 */
package cn.zenrerio.padbotsdk.listener;

import cn.zenrerio.padbotsdk.Robot;
import cn.zenrerio.padbotsdk.constant.RobotDisconnectType;

public interface RobotConnectionListener {
    /**
     * 连接机器人成功
     */
    void onRobotConnected(Robot robot);

    /**
     * 连接机器人失败
     */
    void onRobotConnectFailed(String robotSN);

    /**
     * 和机器人断开连接
     */
    void onRobotDisconnected(String robotSN, RobotDisconnectType reason);
}
