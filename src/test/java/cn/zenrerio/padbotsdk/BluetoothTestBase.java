/*
 * Gives each Bluetooth test the singleton manager, the adapter the SDK uses and a recorder on its
 * listeners, and plays the robot's side through Robolectric shadows. advertise feeds a device to
 * the scan callbacks. connect scans, advertises, caches a version and brings up a GATT link
 * carrying the robot's service. robotSends and written then act on that link; robotSends uses the
 * characteristic kept by the latest connect, so it must follow one.
 */
package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.await;
import static cn.zenrerio.padbotsdk.RobotTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import cn.zenrerio.padbotsdk.RobotTestSupport.Recorder;
import cn.zenrerio.padbotsdk.connection.LocalDataStore;
import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * One Bluetooth job a subclass: the SDK keeps the first adapter it is given for the JVM's life and
 * Robolectric makes a new one for each test, so each class (one JVM) holds a single test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BluetoothTestBase {
    /**
     * The test robot's GATT service; connect gives it a notify characteristic and a
     * write-without-response one.
     */
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    RobotManager manager;
    BluetoothAdapter adapter;
    Recorder recorder;
    /**
     * The notify characteristic of the latest connect; robotSends sets its value and fires the
     * change callback on it.
     */
    private BluetoothGattCharacteristic notify;

    @Before
    public void setUp() {
        manager = RobotManager.getInstance(RuntimeEnvironment.getApplication());
        // Taken through the SDK's own getter, so advertise reads the scan callbacks the SDK
        // registered on that adapter.
        adapter = RobotIdValidator.getBluetoothAdapter(manager.application);
        recorder = Recorder.attachTo(manager);
    }

    BluetoothDevice advertise(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // Every registered callback gets the device with RSSI -60 and an empty scan record, so
            // the name comes from the shadow device. With no scan running, nothing is delivered.
            callback.onLeScan(device, -60, new byte[0]);
        }
        idle();
        return device;
    }

    /** Scans, finds the robot, connects with its version cached from an earlier connection. */
    BluetoothGatt connect(String name, int cachedVersion) throws Exception {
        manager.scanForRobots(10);
        // The address ends in the name from index 4: PA0001 gives 00:11:22:33:44:01. Names
        // therefore need exactly two characters there and must differ to get distinct devices.
        BluetoothDevice device = advertise(name, "00:11:22:33:44:" + name.substring(4));
        manager.stopScan();
        // Saved before connecting, so the version is already cached when the connection is made.
        LocalDataStore.saveInt(manager.application, "Version_" + name, cachedVersion);

        manager.connectRobotByBluetooth(name);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Added before the connected state is simulated, so the service is in place when discovery
        // runs.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return gatt;
    }

    void robotSends(BluetoothGatt gatt, String data) {
        notify.setValue(data);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle();
    }

    String written(BluetoothGatt gatt, String expected) throws Exception {
        await(() -> shadowOf(gatt).getLatestWrittenBytes() != null
                && expected.equals(new String(shadowOf(gatt).getLatestWrittenBytes())));
        return new String(shadowOf(gatt).getLatestWrittenBytes());
    }

}
