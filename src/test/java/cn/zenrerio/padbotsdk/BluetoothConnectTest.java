/*
 * Exercises three connection outcomes in order on one manager: a robot never advertised, a link
 * whose service discovery fails, and a robot that connects with a version cached earlier. Events
 * are cleared between cases, so each assertion sees only its own case.
 */
package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;

import java.util.Arrays;

public class BluetoothConnectTest extends BluetoothTestBase {

    @Test
    public void connectsToAScannedRobotWithItsCachedVersion() throws Exception {
        // PA0404 is never advertised during this scan, so no found event comes before the expected
        // failure.
        manager.scanForRobots(10);
        manager.stopScan();
        manager.connectRobotByBluetooth("PA0404");
        idle();
        assertEquals(Arrays.asList("connect failed PA0404"), recorder.events);

        // Service discovery that fails leaves no robot service: the connection fails.
        recorder.events.clear();
        manager.scanForRobots(10);
        BluetoothDevice device = advertise("PX0009", "00:11:22:33:44:09");
        manager.stopScan();
        manager.connectRobotByBluetooth("PX0009");
        // The SDK's connect call opened a GATT on this shadow device, and for a fresh address it
        // is the first and only one.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        idle();
        assertEquals(Arrays.asList("found PX0009 -60", "connect failed PX0009"), recorder.events);

        recorder.events.clear();
        // Cached version 1950 falls in the 1900–1999 range, so the connected robot is expected to
        // report model T1.
        connect("PT0007", 1950);
        assertEquals(Arrays.asList("found PT0007 -60", "connected PT0007 1950 T1"), recorder.events);
    }
}
