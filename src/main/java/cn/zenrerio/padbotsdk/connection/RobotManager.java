package cn.zenrerio.padbotsdk.connection;

import android.app.Application;

import cn.zenrerio.padbotsdk.callback.ConnectionCallback;

/**
 * Base for robot connections; init, reset and startScan do nothing here, so subclasses that need
 * them must override, while callback, connect, report, disconnect and send are required.
 */
public abstract class RobotManager {
    public void init(Application app) {

    }

    public void reset() {

    }

    /**
     * 开始扫描机器人
     */
    public void startScan(int scanDuration) {
    }

    /**
     * 设置连接回调
     */
    public abstract void setCallback(ConnectionCallback callback);

    /**
     * 开始连接
     */
    public abstract void connect();

    /**
     * 上报连接结果
     */
    public abstract void reportConnectResult(String serialNumber);

    /**
     * 断开连接
     */
    public abstract void disconnect();

    /**
     * 发送指令
     */
    public abstract void send(String command);
}
