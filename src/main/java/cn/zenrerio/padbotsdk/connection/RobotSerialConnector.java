/*
 * Drives the main robot link over the serial device /dev/ttyMT1 at 9600 baud. connect opens the
 * port and starts a RobotReadThread, which parses the robot id into serialNumber and posts each
 * received chunk back through handler. reportConnectResult, disconnect and the read thread all
 * post numbered messages, which handleMessage turns into ConnectionCallback calls: 1 connected, 2
 * failed, 3 disconnected, 4 data. Because the Handler is built in the private constructor,
 * callbacks run on the Looper thread that first calls getInstance.
 */
package cn.zenrerio.padbotsdk.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zenrerio.padbotrobot.serialport.SerialPort;
import cn.zenrerio.padbotsdk.callback.ConnectionCallback;
import cn.zenrerio.padbotsdk.constant.RobotDisconnectType;
import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class RobotSerialConnector extends RobotManager
        implements Handler.Callback {
    static final String TAG = RobotSerialConnector.class.getSimpleName();

    Handler handler;
    /**
     * Set by RobotReadThread from the first rid token it finds and read by disconnect; disconnect
     * does not clear it.
     */
    String serialNumber;
    private ConnectionCallback callback;

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 设置连接回调
     */
    @Override
    public final void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    private RobotSerialConnector() {
        // new Handler(this) binds to the calling thread's Looper, so the first getInstance call
        // must come from a thread that has one, or construction throws.
        handler = new Handler(this);
    }

    private static RobotSerialConnector instance = null;

    public static RobotSerialConnector getInstance() {
        if (instance == null) {
            synchronized (RobotSerialConnector.class) {
                if (instance == null) {
                    instance = new RobotSerialConnector();
                }
            }
        }
        return instance;
    }

    /**
     * 开始连接
     */
    @Override
    public final void connect() {
        String path = "/dev/ttyMT1";
        int baudrate = 9600;
        try {
            // An already open port makes connect a no-op, so repeated calls do not start a second
            // read thread.
            if (serialPort != null) {
                return;
            }

            serialPort = new SerialPort(new File(path), baudrate);
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();

            // 初始化异步读取线程
            readThread = new RobotReadThread(this);
            readThread.start();
        } catch (Exception e) {
            // If the SerialPort constructor throws, serialPort stays null, so a later connect
            // tries again; no callback reports the failure.
            e.printStackTrace();
        }
    }

    @Override
    public final void reportConnectResult(String serialNumber) {
        try {
            Message msg = Message.obtain();
            // A blank id posts code 2 with no bundle; getData then returns an empty bundle, so
            // onConnectFailed receives null.
            if (RobotIdValidator.isNotBlank(serialNumber)) {
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("serialNumber", serialNumber);
                msg.setData(bundle);
            } else {
                msg.what = 2;
            }
            this.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void disconnect() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        if (readThread != null) {
            readThread.interrupt();
        }

        // The disconnect message is posted even when no port was open, and it carries whatever id
        // the read thread last parsed, possibly null.
        Message msg = Message.obtain();
        msg.what = 3;
        Bundle bundle = new Bundle();
        bundle.putString("serialNumber", serialNumber);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                log("连接机器人成功");
                Bundle bundle1 = msg.getData();
                String serialNumber = bundle1.getString("serialNumber");
                if (callback != null) {
                    callback.onConnected(serialNumber);
                }
                break;
            case 2:
                log("连接机器人失败");
                Bundle bundle2 = msg.getData();
                String serialNumber2 = bundle2.getString("serialNumber");
                if (callback != null) {
                    callback.onConnectFailed(serialNumber2);
                }
                break;
            case 3:
                log("断开机器人连接");
                Bundle bundle3 = msg.getData();
                String serialNumber3 = bundle3.getString("serialNumber");
                if (callback != null) {
                    callback.onDisconnected(serialNumber3, RobotDisconnectType.MANUAL);
                }
                break;
            case 4:
                Bundle bundle4 = msg.getData();
                String valueStr = bundle4.getString("value");
                if (callback != null) {
                    callback.onReceive(valueStr);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * 发送
     */
    @Override
    public final void send(String command) {
        Log.i(TAG, "发送:" + command);
        try {
            // Before connect, outputStream is null; the resulting exception is caught and printed,
            // so the command is dropped silently.
            outputStream.write(command.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OutputStream outputStream;
    /**
     * Package-private so RobotReadThread can read from it.
     */
    InputStream inputStream;
    private RobotReadThread readThread;
    private SerialPort serialPort;
}
