/*
 * Connects three robots in turn and checks the reason given when each link ends: a call to
 * disconnectRobot is MANUAL, and a link dropped from the other side is SYSEM. The recorder is
 * never cleared, so each await counts from the start. Every connect adds found and connected, and
 * every end adds one disconnected, giving totals of 3, 6 and 9.
 */
package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;

import java.util.Arrays;

public class BluetoothDisconnectTest extends BluetoothTestBase {

    @Test
    public void disconnectIsManualAndADroppedLinkIsSystem() throws Exception {
        connect("PA0001", 1850);
        manager.disconnectRobot();
        await(() -> recorder.events.size() > 2);

        // connect builds the address from the name's last two characters, so a different name
        // gives a new device and GATT.
        BluetoothGatt gatt = connect("PA0002", 1850);
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        await(() -> recorder.events.size() > 5);

        // An established link that times out (status 8) is dropped, not a failed connection.
        gatt = connect("PA0003", 1850);
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        await(() -> recorder.events.size() > 8);
        assertEquals(Arrays.asList("found PA0001 -60", "connected PA0001 1850 U1", "disconnected PA0001 MANUAL",
                "found PA0002 -60", "connected PA0002 1850 U1", "disconnected PA0002 SYSEM",
                "found PA0003 -60", "connected PA0003 1850 U1", "disconnected PA0003 SYSEM"), recorder.events);
    }
}
