package cn.zenrerio.padbotsdk;

import android.app.Application;

import cn.zenrerio.padbotsdk.callback.ConnectionCallback;
import cn.zenrerio.padbotsdk.callback.DataCallback;
import cn.zenrerio.padbotsdk.connection.SecondarySerialPort;
import cn.zenrerio.padbotsdk.constant.RobotModel;
import cn.zenrerio.padbotsdk.listener.RobotConnectionListener;
import cn.zenrerio.padbotsdk.listener.RobotScanListener;
import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 此类主要用于机器人搜索与连接
 *
 */
public class RobotManager {
    Application application;
    private Timer pollTimer;
    TimerTask pollTask;

    int pollCount;

    /**
     * 搜索机器人监听
     */
    RobotScanListener scanListener;
    /**
     * 机器人连接监听
     */
    RobotConnectionListener connectionListener;
    Robot robot;

    /**
     * Written under the class lock in getInstance and read unlocked by the event handlers, which
     * assume it is already set; volatile, so an unlocked reader sees it fully built.
     */
    static volatile RobotManager instance = null;

    private RobotManager(Application app) {
        application = app;
        robot = new Robot();
        pollTimer = new Timer();
    }

    /**
     * 获取机器人实例
     *
     * @return 机器人实例
     */
    public Robot getRobot() {
        return robot;
    }

    /**
     * 设置机器人搜索监听
     *
     * @param listener 机器人搜索监听
     */
    public void setRobotScanListener(RobotScanListener listener) {
        scanListener = listener;
    }

    /**
     * 设置机器人连接监听，在机器人连接成功、连接失败与断开连接时回调
     *
     * @param listener 机器人连接监听
     */
    public void setRobotConnectionListener(RobotConnectionListener listener) {
        connectionListener = listener;
    }


    /**
     * 获取一个机器人管理器实例
     *
     * @param app Application实例
     * @return 一个机器人管理器实例
     */
    public static RobotManager getInstance(Application app) {
        // Double-checked creation: the Application passed on the first call is kept, and later
        // arguments are ignored.
        if (null == instance) {
            synchronized (RobotManager.class) {
                if (null == instance) {
                    instance = new RobotManager(app);

                    //注册接口回调
                    ConnectionCallback handler = new ManagerEventHandler();
                    // The callback must be registered before init so no connection event from init
                    // is missed.
                    RobotIdValidator.getManager().setCallback(handler);

                    RobotIdValidator.getManager().init(app);
                }
            }
        }
        return instance;
    }


    //连接机器人区域（Connect Robot Area）

    /**
     * 通过机器人蓝牙扫描机器人，搜索到的机器人通过{@link RobotScanListener#onRobotDiscovered(String, int)} 返回，扫描结束时触发{@link RobotScanListener#onRobotScanCompleted()}
     *
     * @param duration 扫描机器人最长持续时间
     */
    public void scanForRobots(int duration) {
        RobotIdValidator.getManager().startScan(duration);
    }

    /**
     * 停止扫描机器人
     */
    public void stopScan() {
        RobotIdValidator.getManager().reset();
    }

    /**
     * 通过机器人蓝牙连接机器人，连接结果将会在{@link RobotConnectionListener#onRobotConnected(Robot)} 和{@link RobotConnectionListener#onRobotConnectFailed(String)} 代理中返回
     *
     * @param btDevName 要连接的机器人的蓝牙名称
     */
    public void connectRobotByBluetooth(String btDevName) {
        RobotIdValidator.getManager().reportConnectResult(btDevName);
    }

    /**
     * 通过机器人串口连接机器人，连接结果将会在{@link RobotConnectionListener#onRobotConnected(Robot)} 和{@link RobotConnectionListener#onRobotConnectFailed(String)} 代理中返回。<br>
     * 连接期间每 500 毫秒轮询一次机器人的序列号与硬件版本
     */
    public void connectRobotBySerialPort() {
        // Cancels any earlier poll so two heartbeat tasks never run on the shared timer at once.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }

        // Reset so the heartbeat gets a fresh budget of polls before it gives up.
        pollCount = 0;

        pollTask = new HeartbeatTask(this);
        // Starts at once and repeats every 500 ms until the handler cancels it after both serial
        // number and version arrive, or the heartbeat gives up.
        pollTimer.schedule(pollTask, 0, 500);

        RobotIdValidator.getManager().connect();
    }

    /**
     * 断开已连接的机器人
     */
    public void disconnectRobot() {
        RobotIdValidator.getManager().disconnect();
    }


    //功能演示区域（Function Demonstration Area）

    /**
     * 打开声源角度监听，监听结果将会通过{@link cn.zenrerio.padbotsdk.listener.RobotListener#onReceivedSoundSourceAngle(int)} 进行回调
     */
    public void openSoundSourceAngleListener() {
        //注册接口回调
        DataCallback handler = new SoundSourceHandler(this);
        SecondarySerialPort.getInstance().setDataCallback(handler);
    }

    /**
     * 关闭声源角度监听
     */
    public void closeSoundSourceAngleListener() {
        // The callback is cleared before closing so no data reaching the port during close is
        // routed to the handler.
        SecondarySerialPort.getInstance().setDataCallback(null);
        SecondarySerialPort.getInstance().close();
    }

    /**
     * 根据硬件版本号判断机器人型号
     */
    static RobotModel modelForVersion(int version) {
        RobotModel model;
        // Negative versions and those from 2000 upward map to UNKNOW; e.g. 1850 is U1, 1950 is T1,
        // 2001 is UNKNOW.
        if (version >= 0 && version <= 1899) {
            model = RobotModel.U1;
        } else if (version >= 1900 && version <= 1999) {
            model = RobotModel.T1;
        } else {
            model = RobotModel.UNKNOW;
        }
        return model;
    }
}
