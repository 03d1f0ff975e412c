/*
 * Runs the SDK against socat pseudo-terminals posing as the tablet's boards. The first test makes
 * a connection from the main board's reports, sends commands over it and disconnects. The second
 * runs sound source angle queries on the sound board across two open–close rounds. Each test
 * creates its SerialRobot before calling the SDK, so the device path exists when the SDK opens it.
 */
package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.await;
import static cn.zenrerio.padbotsdk.RobotTestSupport.encrypt;
import static org.junit.Assert.assertEquals;

import cn.zenrerio.padbotsdk.RobotTestSupport.Recorder;
import cn.zenrerio.padbotsdk.RobotTestSupport.SerialRobot;
import cn.zenrerio.padbotsdk.connection.CommandSender;
import cn.zenrerio.padbotsdk.connection.LocalDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

/** The robot's own tablet: the main board behind /dev/ttyMT1, the sound board behind /dev/ttyMT2. */
@RunWith(RobolectricTestRunner.class)
public class SerialJobsTest {
    private RobotManager manager;
    private Recorder recorder;

    @Before
    public void setUp() {
        // The device model is set before the manager is obtained.
        ShadowBuild.setModel("PADBOT-R610");
        manager = RobotManager.getInstance(RuntimeEnvironment.getApplication());
        recorder = Recorder.attachTo(manager);
    }

    /** Connects once a JVM: the connection's poll dies on the hidden command table and takes its timer along. */
    @Test
    public void connectsFromTheRobotsReportsTakesCommandsAndDisconnects() throws Exception {
        try (SerialRobot robot = new SerialRobot("/dev/ttyMT1")) {
            manager.connectRobotBySerialPort();
            // rid comes before ver here, so connected follows the serial number and the version
            // event comes last.
            robot.send("rid:AB12CD#ver:1850#");
            await(() -> recorder.events.size() > 2);
            assertEquals(Arrays.asList("serial number AB12CD", "connected AB12CD 1850 U1", "version 1850"),
                    recorder.events);
            // The reported version is stored under Version_ plus the serial number.
            assertEquals(1850, LocalDataStore.loadInt(manager.application, "Version_AB12CD"));

            CommandSender.getInstance(1950).send(encrypt("go"));
            CommandSender.sendFramed(encrypt("A"), "15", encrypt("B"));
            // go is written in p…q, as for a 1950 sender, and receive returns both writes in order
            // because it keeps everything it read.
            assertEquals("pgoqpA15Bq", robot.receive("pA15Bq"));

            manager.disconnectRobot();
            await(() -> recorder.events.size() > 3);
            assertEquals("disconnected AB12CD MANUAL", recorder.events.get(3));
        }
    }

    @Test
    public void soundSourceAngleIsQueriedAndReportedAgainAfterCloseAndReopen() throws Exception {
        try (SerialRobot board = new SerialRobot("/dev/ttyMT2")) {
            // Two rounds: the second shows that a query is sent and answered again after the
            // listener was closed and reopened.
            for (int angle : new int[] {135, 270}) {
                manager.openSoundSourceAngleListener();
                manager.getRobot().querySoundSourceAngle();
                // Equality rather than containment, so nothing may come before the query on the
                // line.
                assertEquals("HMA\tcurr_dir\tget\t\t", board.receive("get\t\t"));
                // The reply carries the angle as its last tab-separated field, with no terminator.
                board.send("HMA\tcurr_dir\trsp\t" + angle);
                await(() -> !recorder.events.isEmpty());
                assertEquals(Arrays.asList("angle " + angle), recorder.events);
                recorder.events.clear();
                manager.closeSoundSourceAngleListener();
            }
        }
    }
}
