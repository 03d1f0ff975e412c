/*
 * Receives values decoded from a connected robot. Most arrive as a single int or String, while
 * obstacle distances come together as one ObstacleDistanceData holding five readings.
 */
package cn.zenrerio.padbotsdk.listener;

import cn.zenrerio.padbotsdk.model.ObstacleDistanceData;

public interface RobotListener {
    /**
     * 接收到机器人序列号
     */
    void onReceivedRobotSerialNumber(String serialNumber);

    /**
     * 接收到机器人硬件版本号
     */
    void onReceivedRobotHardwareVersion(int version);

    /**
     * 接收到机器人电量百分比
     */
    void onReceivedRobotBatteryPercentage(int percentage);

    /**
     * 接收到机器人声源角度
     */
    void onReceivedSoundSourceAngle(int angle);

    /**
     * 接收到扩展指令
     */
    void onReceivedCustomData(String customData);

    /**
     * 接收到障碍物距离数据
     */
    void onReceivedRobotObstacleDistanceData(ObstacleDistanceData obstacleDistanceData);
}
