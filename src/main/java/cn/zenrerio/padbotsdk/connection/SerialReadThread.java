/*
 * Reads the secondary serial port in chunks of up to 64 bytes and posts each one as message 1
 * under key "value", which SecondarySerialPort.handleMessage passes to its DataCallback. The loop
 * runs until the owner's stopped flag is set, the stream is null, or a read throws.
 */
package cn.zenrerio.padbotsdk.connection;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

// 串口异步读取数据的线程（单独的一个子线程）
final class SerialReadThread extends Thread {

    private SecondarySerialPort owner;

    //构造方法
    public SerialReadThread(SecondarySerialPort owner) {
        super();
        this.owner = owner;

        // Resetting stopped here lets a thread created after close run; close sets it back to
        // true.
        owner.stopped = false;
    }

    @Override
    public final void run() {
        Log.d(SecondarySerialPort.TAG, "子线程开始监听数据");

        while (!owner.stopped) {
            try {
                byte[] readData = new byte[64];
                if (owner.inputStream == null) {
                    return;
                }

                int readLen = owner.inputStream.read(readData);
                if (readLen > 0) {
                    String str = new String(readData, 0, readLen);
                    Log.d(SecondarySerialPort.TAG, "返回数据:" + str);

                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("value", str);
                    msg.setData(bundle);
                    owner.handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // 读取失败时结束线程
                return;
            }

        }
    }
}
