/*
 * Checks SDK rules without any connection: the model chosen by version range, the battery
 * percentage derived from voltage per version, parsing the local name from a BLE scan record, and
 * decrypting hex strings.
 */
package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.encrypt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.zenrerio.padbotsdk.RobotTestSupport.Recorder;
import cn.zenrerio.padbotsdk.constant.RobotModel;
import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void modelFollowsTheVersionRanges() {
        // The expected ranges are: below 0 UNKNOW, 0–1899 U1, 1900–1999 T1, and 2000 and above
        // UNKNOW.
        assertEquals(RobotModel.UNKNOW, RobotManager.modelForVersion(-1));
        assertEquals(RobotModel.U1, RobotManager.modelForVersion(0));
        assertEquals(RobotModel.U1, RobotManager.modelForVersion(1899));
        assertEquals(RobotModel.T1, RobotManager.modelForVersion(1900));
        assertEquals(RobotModel.T1, RobotManager.modelForVersion(1999));
        assertEquals(RobotModel.UNKNOW, RobotManager.modelForVersion(2000));
    }

    @Test
    public void batteryPercentageFollowsTheVersionsVoltageRange() {
        Recorder recorder = Recorder.attachTo(RobotManager.getInstance(RuntimeEnvironment.getApplication()));
        // Packets go straight to a new handler, and its events reach the recorder on the singleton
        // manager. A ver field sets the range for the vol fields that follow it in the same
        // packet.
        ManagerEventHandler handler = new ManagerEventHandler();
        // At 1850, 9.0 gives 0, 11.0 gives 50 and 13.0 gives 100. At 1950, 6.5, 7.35 and 8.2 give
        // the same three percentages.
        handler.onReceive("ver:1850#vol:11.0#vol:13.0#vol:9.0#");
        handler.onReceive("ver:1950#vol:7.35#vol:8.2#vol:6.5#");
        // Within 2000–2099, both 14.9 and 7.35 are expected to map to 50.
        handler.onReceive("ver:2050#vol:14.9#");
        handler.onReceive("ver:2099#vol:7.35#");
        assertEquals(Arrays.asList("version 1850", "battery 50", "battery 100", "battery 0",
                "version 1950", "battery 50", "battery 100", "battery 0",
                "version 2050", "battery 50", "version 2099", "battery 50"), recorder.events);
    }

    @Test
    public void scanRecordGivesTheLocalNameUntilAZeroOrOverlongLength() {
        // One AD structure: length 7 counts the type byte 0x09 (complete local name) plus the six
        // name characters.
        byte[] name = {7, 0x09, 'P', 'A', '0', '0', '4', '2'};
        byte[] flagsThenName = new byte[3 + name.length];
        flagsThenName[0] = 2;
        flagsThenName[1] = 0x01;
        flagsThenName[2] = 0x06;
        System.arraycopy(name, 0, flagsThenName, 3, name.length);
        assertEquals("PA0042", RobotIdValidator.parseScanRecord(flagsThenName).getLocalName());

        byte[] zeroFirst = new byte[1 + name.length];
        System.arraycopy(name, 0, zeroFirst, 1, name.length);
        // A zero length in the first byte ends the record before the name is reached.
        assertNull(RobotIdValidator.parseScanRecord(zeroFirst).getLocalName());

        byte[] overlong = name.clone();
        // Length 9 claims nine bytes after itself, but only seven remain.
        overlong[0] = 9;
        assertNull(RobotIdValidator.parseScanRecord(overlong).getLocalName());
    }

    @Test
    public void hexStringsDecryptUnderTheShippedKey() throws Exception {
        assertEquals("HMA", RobotIdValidator.decryptHexString(encrypt("HMA")));
        // HMA encrypts to 32 hex digits, and a 33rd, odd digit is expected to be ignored.
        assertEquals("HMA", RobotIdValidator.decryptHexString(encrypt("HMA") + "F"));
    }
}
