/*
 * Feeds two notification packets from a connected robot. It checks which reports reach the
 * listener and that the reported version replaces the cached one in storage.
 */
package cn.zenrerio.padbotsdk;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;

import cn.zenrerio.padbotsdk.connection.LocalDataStore;

import org.junit.Test;

import java.util.Arrays;

public class BluetoothReportsTest extends BluetoothTestBase {

    @Test
    public void robotReportsReachTheRobotListener() throws Exception {
        BluetoothGatt gatt = connect("PA0001", 1850);
        recorder.events.clear();
        robotSends(gatt, "vol:eleven#rid:PA0001#");
        // Across both packets only one serial-number event is expected, and hds yields none. vol
        // 11.0 maps to 50 under the cached 1850, because ver comes last in the packet.
        robotSends(gatt, "rid:PA0001#vol:11.0#inf:10,20,30,40,50#abc:hello#hds:1#ver:1950#");
        assertEquals(Arrays.asList("serial number PA0001", "battery 50",
                "obstacles 10,20,30,40,50", "custom hello", "version 1950"), recorder.events);
        assertEquals(1950, LocalDataStore.loadInt(manager.application, "Version_PA0001"));
    }
}
