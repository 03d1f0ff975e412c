/*
 * Turns transport events into RobotManager state and listener callbacks. Scan and disconnect
 * events are passed straight on, but a connection is reported only once the robot's hardware
 * version is known, either from a per-device cache read in onConnected or from a ver frame handled
 * in onReceive. Every method reads the static RobotManager.instance without a null check, so
 * getInstance must have run first; that is also where this handler is registered. Incoming text is
 * split into prefix:value# frames. Version and id frames update the shared Robot and cancel the
 * serial-port poll task, and other frames are converted and passed to the robot's listener.
 */
package cn.zenrerio.padbotsdk;

import android.util.Log;

import cn.zenrerio.padbotsdk.callback.ConnectionCallback;
import cn.zenrerio.padbotsdk.connection.LocalDataStore;
import cn.zenrerio.padbotsdk.constant.RobotDisconnectType;
import cn.zenrerio.padbotsdk.constant.RobotModel;
import cn.zenrerio.padbotsdk.model.ObstacleDistanceData;
import cn.zenrerio.padbotsdk.model.WheelSpeedData;
import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ManagerEventHandler implements ConnectionCallback {

    @Override
    public final void onDeviceFound(String device, int strength) {
        // Scan results are dropped when no scan listener is set; nothing is buffered for a
        // listener set later.
        if (null != RobotManager.instance.scanListener) {
            RobotManager.instance.scanListener.onRobotDiscovered(device, strength);
        }
    }

    @Override
    public final void onScanFinished() {
        if (null != RobotManager.instance.scanListener) {
            RobotManager.instance.scanListener.onRobotScanCompleted();
        }
    }

    @Override
    public final void onDisconnected(String device, RobotDisconnectType reason) {
        // Only forwarded; the robot's version, serial number and model keep their old values until
        // the next onConnected resets them.
        if (null != RobotManager.instance.connectionListener) {
            RobotManager.instance.connectionListener.onRobotDisconnected(device, reason);
        }
    }

    @Override
    public final void onConnected(String device) {
        // Version and model are reset so that a value left from a previous robot is not taken for
        // this one; the device string stands as the serial number until a rid frame replaces it.
        RobotManager.instance.robot.setSerialNumber(device);
        RobotManager.instance.robot.setHardwareVersion(0);
        RobotManager.instance.robot.setRobotModel(RobotModel.UNKNOW);

        // 优先使用本地缓存的硬件版本，没有缓存时向机器人查询
        boolean skipIdQuery = false;
        {
            // The cache key is built from the device string, e.g. device "PB1234" reads
            // "Version_PB1234"; the ver branch below writes the same key form using the current
            // serial number.
            String devVersionKey = "Version_" + device;
            int version = LocalDataStore.loadInt(RobotManager.instance.application, devVersionKey);
            // Only cached values from 1000 up count as a known version; anything lower falls
            // through to a live query.
            if (version >= 1000) {
                RobotManager.instance.robot.setHardwareVersion(version);
                RobotModel model = RobotManager.modelForVersion(version);
                RobotManager.instance.robot.setRobotModel(model);
                skipIdQuery = true;

                // With a cached version the robot is reported connected at once; the poll task is
                // left running here and may be cancelled by a later ver frame.
                if (null != RobotManager.instance.connectionListener) {
                    RobotManager.instance.connectionListener.onRobotConnected(RobotManager.instance.robot);
                }
            }
        }

        if (!skipIdQuery) {
            RobotManager.instance.robot.queryRobotHardwareVersion();
        }
    }

    @Override
    public final void onConnectFailed(String device) {
        if (null != RobotManager.instance.connectionListener) {
            RobotManager.instance.connectionListener.onRobotConnectFailed(device);
        }
    }

    @Override
    public final void onReceive(String data) {
        // Blank input is ignored; one chunk may hold several frames, and any text outside a frame
        // is skipped.
        if (RobotIdValidator.isBlank(data)) {
            return;
        }

        try {
            // 数据帧格式为 "三个字母的前缀:值#"
            Matcher matcher = Pattern.compile("[a-zA-Z]{3}:[\\w,\\.]+#").matcher(data);
            // Each call is matched on its own, so a frame split across two calls matches in
            // neither, e.g. "vol:11." followed by "5#".
            while (matcher.find()) {
                String part = matcher.group();

                if (RobotIdValidator.isBlank(part)) {
                    continue;
                }

                // Drops the trailing '#', e.g. "vol:11.5#" becomes "vol:11.5", which splits into
                // prefix "vol" and value "11.5".
                part = part.substring(0, part.length() - 1);

                String[] ret = part.split(":");
                if (ret == null || ret.length != 2) {
                    continue;
                }

                String prefix = ret[0];
                String value = ret[1];

                if (RobotIdValidator.isBlank(prefix) || RobotIdValidator.isBlank(value)) {
                    continue;
                }

                Log.d("padbot", "prefix:" + prefix + ", value:" + value);

                if ("ver".equals(prefix)) {
                    Log.d("padbot", "robot version data received:" + value);
                    // A non-numeric or overflowing value throws here, and the catch below ends
                    // processing of this chunk; versions under 1000 are dropped without any
                    // callback.
                    int version = Integer.parseInt(value);
                    if (version >= 1000) {
                        // The poll stops here only when a serial number is already present; if it
                        // is still blank, the poll keeps running and the rid branch completes the
                        // connection.
                        if (RobotIdValidator.isNotBlank(RobotManager.instance
                                .robot.getRobotSerialNumber())
                                && RobotManager.instance.pollTask != null) {
                            RobotManager.instance.pollTask.cancel();
                            RobotManager.instance.pollTask = null;
                        }

                        // The connected callback fires only on the first valid version; later
                        // changes just update the version and model and re-cache the version.
                        if (RobotManager.instance.robot.getRobotHardwareVersion() < 1000) {
                            RobotManager.instance.robot.setHardwareVersion(version);

                            RobotModel model = RobotManager.modelForVersion(version);
                            RobotManager.instance.robot.setRobotModel(model);

                            {
                                // Caching under the current serial number lets the next
                                // onConnected with the same key report connected without querying.
                                String devVersionKey = "Version_" + RobotManager.instance
                                        .robot.getRobotSerialNumber();
                                LocalDataStore.saveInt(RobotManager.instance.application, devVersionKey, version);
                            }

                            if (RobotManager.instance.connectionListener != null
                                    && RobotIdValidator.isNotBlank(RobotManager.instance.robot.getRobotSerialNumber())) {
                                RobotManager.instance.connectionListener.onRobotConnected(RobotManager.instance.robot);
                            }
                        } else if (version != RobotManager.instance.robot.getRobotHardwareVersion()) {
                            RobotManager.instance.robot.setHardwareVersion(version);
                            RobotManager.instance.robot.setRobotModel(RobotManager.modelForVersion(version));

                            {
                                String devVersionKey = "Version_" + RobotManager.instance
                                        .robot.getRobotSerialNumber();
                                LocalDataStore.saveInt(RobotManager.instance.application, devVersionKey, version);
                            }
                        }

                        // This callback fires on every valid ver frame, including repeats of an
                        // unchanged version.
                        if (null != RobotManager.instance.robot.getListener()) {
                            RobotManager.instance.robot.getListener().onReceivedRobotHardwareVersion(version);
                        }
                    }
                } else if ("rid".equals(prefix)) {
                    // Ids shorter than six characters are ignored and longer ones are cut to six,
                    // e.g. "ABC123XY" gives "ABC123".
                    if (value.length() >= 6) {
                        String id = value.substring(0, 6);
                        RobotManager.instance.robot.setSerialNumber(id);

                        // A known version (from 1000 on, as elsewhere) completes a pending connection
                        // once.
                        if (RobotManager.instance.robot.getRobotHardwareVersion() >= 1000) {
                            // A non-null poll task marks a connection not yet reported, so
                            // connected fires only once. For example, a ver frame that arrived
                            // while the serial number was blank stored the version, and this rid
                            // frame now cancels the poll and reports.
                            if (RobotManager.instance.pollTask != null) {
                                RobotManager.instance.pollTask.cancel();
                                RobotManager.instance.pollTask = null;

                                if (RobotManager.instance.connectionListener != null) {
                                    RobotManager.instance.connectionListener.onRobotConnected(RobotManager.instance.robot);
                                }
                            }
                        }

                        if (null != RobotManager.instance.robot.getListener()) {
                            RobotManager.instance.robot.getListener().onReceivedRobotSerialNumber(id);
                        }
                    }
                } else if ("vol".equals(prefix)) {
                    // The voltage is mapped onto the range between the empty and full voltages for
                    // the current hardware version.
                    double voltage = Double.parseDouble(value);

                    // 按硬件版本确定满电与没电时的电压
                    double fullVoltage = 0.0;
                    double emptyVoltage = 0.0;

                    int version = RobotManager.instance.robot.getRobotHardwareVersion();
                    // Ranges are checked in order, so 2000 takes the 12.3/9.7 pair before the 1900
                    // rule applies. 1900–1999 and 2099 upward get 8.2/6.5, 2001–2098 get
                    // 16.8/13.0, and versions below 1001 leave both bounds at 0.0.
                    if (version == 1001) {
                        fullVoltage = 12.3;
                        emptyVoltage = 9.7;
                    } else if (version >= 1002 && version < 1800) {
                        fullVoltage = 12.3;
                        emptyVoltage = 9.7;
                    } else if ((version >= 1800 && version < 1900)
                            || version == 2000) {
                        fullVoltage = 12.3;
                        emptyVoltage = 9.7;
                    } else if (version >= 1900 && (version < 2001 || version >= 2099)) {
                        fullVoltage = 8.2;
                        emptyVoltage = 6.5;
                    } else if (version >= 2001 && version < 2099) {
                        fullVoltage = 16.8;
                        emptyVoltage = 13.0;
                    }

                    double percentage = 0.0;

                    // The percentage is linear between the bounds, e.g. version 1001 at 11.0 V
                    // gives 1 - 1.3/2.6 = 0.5, reported as 50. At or above the full voltage it is
                    // 1.0, so with both bounds at 0.0 any non-negative voltage reads 100.
                    if (fullVoltage > voltage && voltage > emptyVoltage) {
                        percentage = 1.0 - ((fullVoltage - voltage) / (fullVoltage - emptyVoltage));
                    } else if (fullVoltage <= voltage) {
                        percentage = 1.0;
                    } else if (voltage <= emptyVoltage) {
                        percentage = 0.0;
                    }

                    // The cast truncates, so 0.999 is reported as 99, not 100.
                    if (null != RobotManager.instance.robot.getListener())
                        RobotManager.instance.robot.getListener().onReceivedRobotBatteryPercentage((int) (percentage * 100));

                } else if ("inf".equals(prefix)) {
                    // Up to five comma-separated integers fill the distances in order. Values past
                    // the fifth are still parsed but not stored, and with fewer values the
                    // remaining setters are not called.
                    String[] parts = value.split(",");

                    ObstacleDistanceData obd = new ObstacleDistanceData();

                    for (int index = 0; index < parts.length; ++index) {
                        int distance = Integer.parseInt(parts[index]);
                        if (index == 0) {
                            obd.setFirstDistance(distance);
                        } else if (1 == index) {
                            obd.setSecondDistance(distance);
                        } else if (2 == index) {
                            obd.setThirdDistance(distance);
                        } else if (3 == index) {
                            obd.setFourthDistance(distance);
                        } else if (4 == index) {
                            obd.setFifthDistance(distance);
                        }
                    }

                    if (null != RobotManager.instance.robot.getListener())
                        RobotManager.instance.robot.getListener().onReceivedRobotObstacleDistanceData(obd);

                } else if ("vel".equals(prefix)) {
                    String[] parts = value.split(",");
                    WheelSpeedData wsd = new WheelSpeedData();

                    for (int index = 0; index < parts.length; ++index) {
                        int speed = Integer.parseInt(parts[index]);
                        if (index == 0) {
                            wsd.setLeftWheelRotateSpeed(speed);
                        } else if (1 == index) {
                            wsd.setRightWheelRotateSpeed(speed);
                        }
                    }
                } else if ("hac".equals(prefix) || "rid".equals(prefix) || "hds".equals(prefix)
                        || "flo".equals(prefix) || "mic".equals(prefix) || "wak".equals(prefix)
                        || "msg".equals(prefix)) {
                    // 这些前缀的数据不作为自定义数据回调
                } else if (null != RobotManager.instance.robot.getListener()) {
                    // Any other prefix reaches onReceivedCustomData with only its value, e.g.
                    // "abc:1,2#" passes "1,2".
                    RobotManager.instance.robot.getListener().onReceivedCustomData(value);
                }
            }
        } catch (Exception e) {
            // A parse failure ends the loop, so frames after the bad one in this chunk are lost,
            // while frames before it have already been delivered.
            e.printStackTrace();
        }
    }


}
