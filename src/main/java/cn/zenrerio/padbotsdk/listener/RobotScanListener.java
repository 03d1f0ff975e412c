package cn.zenrerio.padbotsdk.listener;

/**
 * Each discovered robot comes with its signal strength (rssi); onRobotScanCompleted fires once when
 * scanning ends.
 */
public interface RobotScanListener {
    void onRobotDiscovered(String robotSN, int rssi);

    void onRobotScanCompleted();
}
