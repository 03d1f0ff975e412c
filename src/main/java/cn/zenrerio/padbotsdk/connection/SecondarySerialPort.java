/*
 * Manages a second serial device, /dev/ttyMT2 at 115200 baud, which is opened when the singleton
 * is first built. A SerialReadThread posts each received chunk as message 1 to handler, and
 * handleMessage forwards it to DataCallback.onMessage on the Looper thread that first called
 * getInstance. requestCurrentDir writes a tab-separated query through sendCommand, which reopens
 * the port after close.
 */
package cn.zenrerio.padbotsdk.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zenrerio.padbotrobot.serialport.SerialPort;
import cn.zenrerio.padbotsdk.callback.DataCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class SecondarySerialPort implements Handler.Callback {
    static final String TAG = SecondarySerialPort.class.getSimpleName();

    Handler handler;
    private boolean opened = false;
    private DataCallback callback;

    public final void setDataCallback(DataCallback callback) {
        this.callback = callback;
    }
    private static SecondarySerialPort instance = null;

    /**
     * Create a serial port controller with path
     *
     * @param path     the serial device path
     */
    private SecondarySerialPort(String path) {
        // The Handler must exist before openPort starts the read thread, since that thread posts
        // through it.
        handler = new Handler(this);
        openPort(path);
    }

    public static SecondarySerialPort getInstance() {
        if (instance == null) {
            synchronized (SecondarySerialPort.class) {
                if (instance == null) {
                    String path = "/dev/ttyMT2";
                    instance = new SecondarySerialPort(path);
                }
            }
        }

        return instance;
    }

    private void openPort(String path) {
        try {
            // A non-null serialPort means the port is already open, so no second read thread is
            // started.
            if (serialPort != null) {
                return;
            }

            opened = true;
            serialPort = new SerialPort(new File(path), 115200);
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();

            // 初始化异步读取线程
            readThread = new SerialReadThread(this);
            readThread.start();

        } catch (SecurityException e) {
            // 权限不足
            e.printStackTrace();
        } catch (IOException e) {
            // 串口操作失败
            e.printStackTrace();
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        }
    }

    private boolean sendCommand(String command) {
        if (!opened) {
            openPort("/dev/ttyMT2");
        }

        Log.i(TAG, "发送指令:" + command);
        // Returns false only when the write throws, including when outputStream is null because
        // the port never opened.
        try {
            outputStream.write(command.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stop and release this serial port resource
     */
    public final void close() {
        try {
            if (readThread != null) {
                readThread.interrupt();
            }
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }

            // This flag ends SerialReadThread's loop at its next check; interrupt alone does not,
            // because that loop tests only this flag.
            stopped = true;
            // The next query opens the port again, with a new read thread.
            opened = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send the curr_dir get command
     */
    public final void requestCurrentDir() {
        // Fields are separated by tabs, and the string is sent unchanged as UTF-8 bytes.
        String command = "HMA\tcurr_dir\tget\t\t";
        sendCommand(command);
    }

    private OutputStream outputStream;
    /**
     * Package-private so SerialReadThread can read from it.
     */
    InputStream inputStream;
    private SerialReadThread readThread;
    /**
     * Shared with SerialReadThread: its constructor sets this to false and close sets it to true.
     */
    boolean stopped = false;
    private SerialPort serialPort;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Bundle bundle1 = msg.getData();
                String valueStr = bundle1.getString("value");
                if (callback != null) {
                    callback.onMessage(valueStr);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
