package cn.zenrerio.padbotsdk.listener;

/**
 * index is an int passed with each discovered robot; onRobotScanCompleted fires once when scanning
 * ends.
 */
public interface RobotScanListener {
    void onRobotDiscovered(String robotSN, int index);

    void onRobotScanCompleted();
}
