/*
 * Connects to a simulated robot and sends each command through a CommandSender obtained for one
 * code. It checks that the hex-encrypted command reaches the GATT write as plain text, in the
 * frame expected for that code. A static framed send is checked last.
 */
package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.encrypt;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;

import cn.zenrerio.padbotsdk.connection.CommandSender;

import org.junit.Test;

public class BluetoothCommandTest extends BluetoothTestBase {

    @Test
    public void commandsAreFramedByProductCodeAndWrittenToTheRobot() throws Exception {
        BluetoothGatt gatt = connect("PA0001", 1850);
        int[] codes = {1801, 1802, 1899, 1900, 1902, 1999, 2000, 2099, 2100};
        // The frames pair with the codes by index: 1801, 1900 and 2100 are bare; 1802, 1899, 2000
        // and 2099 are wrapped in m…n; 1902 and 1999 are wrapped in p…q.
        String[] frames = {"%s", "m%sn", "m%sn", "%s", "p%sq", "p%sq", "m%sn", "m%sn", "%s"};
        for (int i = 0; i < codes.length; i++) {
            String command = "c" + codes[i];
            // The command goes out hex-encrypted and is expected to arrive as plain text, so c1902
            // becomes pc1902q.
            CommandSender.getInstance(codes[i]).send(encrypt(command));
            String expected = String.format(frames[i], command);
            assertEquals(expected, written(gatt, expected));
        }

        // The returned sender is discarded. The call precedes sendFramed, which is expected to
        // frame as for 1950: A, 15 and B joined into pA15Bq.
        CommandSender.getInstance(1950);
        CommandSender.sendFramed(encrypt("A"), "15", encrypt("B"));
        assertEquals("pA15Bq", written(gatt, "pA15Bq"));
    }
}
