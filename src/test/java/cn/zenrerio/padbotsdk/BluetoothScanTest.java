/*
 * Runs a short scan and checks that only robot names are reported, each address once, and that
 * completion is reported with the scan callbacks removed. It then checks that a scan stopped early
 * reports no completion.
 */
package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.await;
import static cn.zenrerio.padbotsdk.RobotTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.Arrays;

public class BluetoothScanTest extends BluetoothTestBase {

    @Test
    public void scanReportsEachRobotOnceThenCompletesAndStopScanEndsIt() throws Exception {
        manager.scanForRobots(1);
        advertise("PA0001", "00:00:00:00:00:01");
        // Headset is not a robot name and the second PA0001 repeats an address, so only two found
        // events are expected.
        advertise("Headset", "00:00:00:00:00:02");
        advertise("PT0002", "00:00:00:00:00:03");
        advertise("PA0001", "00:00:00:00:00:01");
        assertEquals(Arrays.asList("found PA0001 -60", "found PT0002 -60"), recorder.events);

        await(() -> recorder.events.size() > 2);
        assertEquals("scan completed", recorder.events.get(2));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        manager.scanForRobots(1);
        manager.stopScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Relies on 1.2 s outlasting a scanForRobots(1) scan, so any completion still pending from
        // the stopped scan would have been recorded by now.
        Thread.sleep(1200);
        idle();
        assertEquals(3, recorder.events.size());
    }
}
