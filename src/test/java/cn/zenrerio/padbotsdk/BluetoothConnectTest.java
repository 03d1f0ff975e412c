package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.idle;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class BluetoothConnectTest extends BluetoothTestBase {

    @Test
    public void connectsToAScannedRobotWithItsCachedVersion() throws Exception {
        manager.scanForRobots(10);
        manager.stopScan();
        manager.connectRobotByBluetooth("PA0404");
        idle();
        assertEquals(Arrays.asList("connect failed PA0404"), recorder.events);

        recorder.events.clear();
        connect("PT0007", 1950);
        assertEquals(Arrays.asList("found PT0007 -60", "connected PT0007 1950 T1"), recorder.events);
    }
}
