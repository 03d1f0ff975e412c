/*
 * Reads the main serial port in chunks of up to 64 bytes on its own thread and decodes each chunk
 * as a String with the platform charset. When a chunk contains a "rid:" token, the six characters
 * between "rid:" and "#" become the owner's serialNumber. Every chunk is then posted as message 4,
 * which RobotSerialConnector.handleMessage passes to onReceive.
 */
package cn.zenrerio.padbotsdk.connection;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 串口异步读取数据的线程（单独的一个子线程）
final class RobotReadThread extends Thread {

    private RobotSerialConnector owner;

    //构造方法
    RobotReadThread(RobotSerialConnector owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        //判断线程是否被中断
        while (!isInterrupted()) {
            try {
                byte[] readData = new byte[64];
                if (owner.inputStream == null) {
                    return;
                }

                int readLen = owner.inputStream.read(readData);
                if (readLen > 0) {
                    String str = new String(readData, 0, readLen);
                    Log.i(RobotSerialConnector.TAG, "接收-------------:" + str);

                    if(str.contains("rid:")) {
                        //解析第一个设备id
                        Pattern p = Pattern.compile("rid:[\\w]{6}#");
                        Matcher m = p.matcher(str);
                        while (m.find()) {
                            String sn = m.group();
                            if (RobotIdValidator.isBlank(sn)) {
                                continue;
                            }

                            // For "rid:AB12CD#", substring(4, indexOf("#")) skips the
                            // four-character prefix and yields "AB12CD"; the break keeps only the
                            // first match.
                            owner.serialNumber = sn.substring(4, sn.indexOf("#"));
                            break;
                        }
                    }

                    Message msg = Message.obtain();
                    msg.what = 4;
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
