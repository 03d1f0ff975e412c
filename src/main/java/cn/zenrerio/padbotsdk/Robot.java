/*
 * Holds the connected robot's hardware version, serial number and model, which the package's event
 * handler fills in. Each public control or query method becomes a fixed command code, sent through
 * the CommandSender chosen for that version. Every command path except the version query and the
 * sound source query first checks the version, and while it is 0 sends a version query instead.
 * Parameterized commands carry a decimal argument and a check section. Replies to queries come
 * back asynchronously through the RobotListener set here.
 */
package cn.zenrerio.padbotsdk;

import cn.zenrerio.padbotsdk.connection.CommandSender;
import cn.zenrerio.padbotsdk.connection.SecondarySerialPort;
import cn.zenrerio.padbotsdk.constant.RobotModel;
import cn.zenrerio.padbotsdk.listener.RobotListener;

/**
 * 此类用于控制机器人硬件
 *
 */
public class Robot {
    /**
     * 机器人硬件版本
     */
    private int hardwareVersion;
    /**
     * 机器人序列号
     */
    private String serialNumber;
    /**
     * 机器人型号
     */
    private RobotModel model;

    /**
     * Null by default; every handler checks it before calling, so replies that arrive with no
     * listener are dropped.
     */
    private RobotListener listener;

    /**
     * 获取机器人硬件版本，连接机器人或者在机器人连接成功回调中可以获取到
     *
     * @return 机器人硬件版本
     */
    public int getRobotHardwareVersion() {
        // This is 0 before the first connection and after onConnected's reset; the package's
        // handler stores only values from 1000 up.
        return hardwareVersion;
    }

    /**
     * Package-private, so only the connection handling in this package changes the identity
     * fields.
     */
    final void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * 获取机器人序列号，连接机器人或者在机器人连接成功回调中可以获取到
     *
     * @return 机器人序列号
     */
    public String getRobotSerialNumber() {
        // onConnected sets this to the connected device string, and a rid frame then replaces it
        // with six characters.
        return serialNumber;
    }

    final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * 获取机器人型号，连接机器人或者在机器人连接成功回调中可以获取到
     *
     * @return 机器人型号
     */
    public RobotModel getRobotModel() {
        // Null until the first onConnected, then UNKNOW until a version from 1000 up selects a
        // model.
        return model;
    }

    final void setRobotModel(RobotModel model) {
        this.model = model;
    }

    /**
     * 获取机器人硬件监听
     *
     * @return 机器人硬件监听
     */
    public RobotListener getListener() {
        return listener;
    }

    /**
     * 设置机器人硬件事件监听
     *
     * @param listener 机器人硬件监听
     */
    public void setListener(RobotListener listener) {
        // Replaces any previous listener; setting null stops all hardware event callbacks.
        this.listener = listener;
    }

    /**
     * 发送指定命令编码的指令，硬件版本未知时改为查询硬件版本
     *
     * @param command 要发送的命令编码
     */
    private void sendCommand(String command) {
        // A zero version turns the call into a version query, so the command itself is dropped
        // rather than queued and has to be repeated once the version is known.
        if (0 == hardwareVersion) {
            queryRobotHardwareVersion();
            return;
        }
        CommandSender.getInstance(hardwareVersion).send(command);
    }

    /**
     * 发送指定命令编码的带有参数的指令，硬件版本未知时改为查询硬件版本
     *
     * @param command      要发送的命令编码
     * @param dataSection  命令的参数部分
     * @param checkSection 命令的校验部分
     */
    private void sendCommandWithParams(String command, String dataSection, String checkSection) {
        if (0 == hardwareVersion) {
            queryRobotHardwareVersion();
            return;
        }
        // The returned sender is not used here; sendFramed is a static call, so this relies on
        // getInstance setting the shared product code before it.
        CommandSender.getInstance(hardwareVersion);
        CommandSender.sendFramed(command, dataSection, checkSection);
    }

    //运动控制区域（Motion Control Area）

    /**
     * 控制机器人停止运动
     */
    public void stop() {
        // Stop is sent in two ways: first the forward-distance command with distance "0", using
        // the same code and check as goForward(int), then a plain command. With an unknown
        // version, both become version queries.
        sendCommandWithParams("333D639F177AF511B79CFD699FD04BE4", "0", "BDB8A954EB5BDF61492F51111B1FB9B8");
        sendCommand("4A1F054F894596344F14D3ECAC366FD2");
    }

    /**
     * 控制机器人向前行进，前进指定距离请使用{@link #goForward(int)} 指令
     */
    public void goForward() {
        sendCommand("DFD09FD370A92AB0B88CA40588F69A35");
    }

    /**
     * 控制机器人向后行进，后退指定距离请使用{@link #goBackward(int)} 指令
     */
    public void goBackward() {
        sendCommand("26802FDFFE380C4FF2E019BE998279D0");
    }

    /**
     * 控制机器人向左转动，左转指定角度请使用{@link #turnLeft(int)} 指令
     */
    public void turnLeft() {
        sendCommand("DFF4DCCA4E72BADFE58D5BC07060F098");
    }

    /**
     * 控制机器人向右转动，右转指定角度请使用{@link #turnRight(int)} 指令
     */
    public void turnRight() {
        sendCommand("0D15ABE87AE83AF179F2E99B33D0992C");
    }

    /**
     * 控制机器人向左前方行进
     *
     * @param level 级别，一共四个级别，依次为 1、2、3、4
     */
    public void goForwardLeft(int level) {
        // Levels are clamped: 0 or any negative acts as level 1, and anything above 4 acts as
        // level 4, so every int sends exactly one command.
        if (level <= 1) {
            sendCommand("0834F4528E38241089FFD3B453770EE8");
        } else if (level == 2) {
            sendCommand("1C464669637DA9CE955CCB2995E3F2AB");
        } else if (level == 3) {
            sendCommand("0EC1B55E1DC41457673C2C9262D4149B");
        } else if (level >= 4) {
            sendCommand("F664763095E8EF7172B7F5A76A4357DE");
        }
    }

    /**
     * 控制机器人向右前方行进
     *
     * @param level 级别，一共四个级别，依次为 1、2、3、4
     */
    public void goForwardRight(int level) {
        if (level <= 1) {
            sendCommand("33716EEF03D9427F0E8464F544CC8F00");
        } else if (level == 2) {
            sendCommand("E2D06312632DFB7A6712D2470855C0BB");
        } else if (level == 3) {
            sendCommand("EDB608B31EDEF01EAB9E8EAB9E850BF3");
        } else if (level >= 4) {
            sendCommand("9CCEC0D885E342852C16A6DD2877EC92");
        }
    }

    /**
     * 控制机器人向左后方行进
     *
     * @param level 级别，一共四个级别，依次为 1、2、3、4
     */
    public void goBackwardLeft(int level) {
        if (level <= 1) {
            sendCommand("4AA17405A21B9FF5FED78D8514A29416");
        } else if (level == 2) {
            sendCommand("244FE7A8F4CC6C4BBA0C209B1CE54267");
        } else if (level == 3) {
            sendCommand("B50863D4539C0FC7E348A7239C523870");
        } else if (level >= 4) {
            sendCommand("B58B03C12BF713CE541B13F47A50DBDD");
        }
    }

    /**
     * 控制机器人向右后方行进
     *
     * @param level 级别，一共四个级别，依次为 1、2、3、4
     */
    public void goBackwardRight(int level) {
        if (level <= 1) {
            sendCommand("943B8F4653EA737E6CBBB615360D1825");
        } else if (level == 2) {
            sendCommand("B143AD3326AF1105DCF60EFC46A0C3BA");
        } else if (level == 3) {
            sendCommand("436CC347044E76DC26A1F53C8F36B167");
        } else if (level >= 4) {
            sendCommand("0114F18D8B99732692927A1F0FA5555C");
        }
    }

    /**
     * 控制机器人向前行进一段距离
     *
     * @param distance 要前进的距离
     */
    public void goForward(int distance) {
        // The distance goes out as decimal text, e.g. 150 becomes "150", with no range check here;
        // stop and the four distance and angle methods share one check section.
        sendCommandWithParams("333D639F177AF511B79CFD699FD04BE4", String.valueOf(distance), "BDB8A954EB5BDF61492F51111B1FB9B8");
    }

    /**
     * 控制机器人向后行进一段距离
     *
     * @param distance 要后退的距离
     */
    public void goBackward(int distance) {
        sendCommandWithParams("207A0C19CF27C6C0893AC8254AA4A5A9", String.valueOf(distance), "BDB8A954EB5BDF61492F51111B1FB9B8");
    }

    /**
     * 控制机器人向左转动一定的角度
     *
     * @param angle 要左转的角度
     */
    public void turnLeft(int angle) {
        sendCommandWithParams("F782C298861AA50E90F1AD34B29C9510", String.valueOf(angle), "BDB8A954EB5BDF61492F51111B1FB9B8");
    }

    /**
     * 控制机器人向右转动一定的角度
     *
     * @param angle 要右转的角度
     */
    public void turnRight(int angle) {
        sendCommandWithParams("757E1CD3EE3136F4A72FE123CB0D374B", String.valueOf(angle), "BDB8A954EB5BDF61492F51111B1FB9B8");
    }


    //充电控制区域（Charging Control Area）

    /**
     * 控制机器人前往充电
     */
    public void goCharging() {
        sendCommand("D49597C748CEA1EEB88B9FB426369424");
    }

    /**
     * 控制机器人离开充电座
     */
    public void stopCharging() {
        sendCommand("8E0A6B3CDD1E88936924B1EDE8D8CF6A");
    }


    //头部控制区域（Head Control Area）

    /**
     * 控制机器人抬起头部
     */
    public void headRise() {
        sendCommand("CA65349C20FDFF5371B54AEDF850C622");
    }

    /**
     * 控制机器人放低头部
     */
    public void headDown() {
        sendCommand("EB8261D953C3525A9BFBB7991AF2DD9D");
    }


    //配置控制区域（Configuration Control Area）

    /**
     * 设置机器人运动速度，用于控制机器人前后左右移动的速度
     *
     * @param speed 机器人运动速度级别，依次为 1~6
     */
    public void setMovementSpeed(int speed) {
        // Speeds are clamped like the movement levels: 1 and below send speed 1, and 6 and above
        // send speed 6.
        if (speed <= 1) {
            sendCommand("8760E3D19CE8FB9DC1788BF89016F9F9");
        } else if (speed == 2) {
            sendCommand("8E481C90EA0C1D921905DCF587A81A97");
        } else if (speed == 3) {
            sendCommand("2D0E812BF774B82730220060C2956220");
        } else if (speed == 4) {
            sendCommand("D851635B96856C83F441ED4353A1C01B");
        } else if (speed == 5) {
            sendCommand("B3F5DA641CAD52DDA48C0C8A54C2F204");
        } else if (speed >= 6) {
            sendCommand("266695FFE4E4913B9A24C960AD4C23E8");
        }
    }

    /**
     * 开启机器人避障功能
     */
    public void turnOnObstacleDetection() {
        sendCommand("482273E781BE7570DE482CACCF4717A8");
    }

    /**
     * 关闭机器人避障功能
     */
    public void turnOffObstacleDetection() {
        sendCommand("6DFA11B77D2585E91E429E77AAAE7366");
    }


    //查询区域（Query Area）

    /**
     * 查询机器人障碍物距离数据，机器人会返回查询数据到{@link RobotListener#onReceivedRobotObstacleDistanceData} 方法中
     */
    public void queryObstacleDistanceData() {
        sendCommand("23EEA951AEA5761B03B7A874C8217E1A");
    }

    /**
     * 检测机器人当前电池电量，机器人会返回电量值到{@link RobotListener#onReceivedRobotBatteryPercentage(int)} 方法中
     */
    public void queryBatteryPercentage() {
        sendCommand("2CE2EF3C7500E36EA3BABE2856E35BEA");
    }

    /**
     * 检测机器人版本号，机器人会返回硬件版本号到{@link RobotListener#onReceivedRobotHardwareVersion(int)} 方法中
     */
    public void queryRobotHardwareVersion() {
        // This bypasses the zero-version check in sendCommand, which would otherwise recurse
        // forever; with version 0 it goes through whatever sender getInstance picks for 0.
        CommandSender.getInstance(hardwareVersion).send("FD2636BCA62FB65C952C8F7DD4BD0578");
    }

    /**
     * 检测声源角度，机器人会返回声源角度到{@link RobotListener#onReceivedSoundSourceAngle(int)} 方法中<br>
     * 注意：需先调用{@link RobotManager#openSoundSourceAngleListener()} 打开声源角度监听
     */
    public void querySoundSourceAngle() {
        // Goes to the secondary serial port and is sent even while the version is 0; the reply
        // reaches the listener only while SoundSourceHandler is that port's callback.
        SecondarySerialPort.getInstance().requestCurrentDir();
    }
}
