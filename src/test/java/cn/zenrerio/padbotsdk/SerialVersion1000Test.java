/*
 * Checks the serial connection when version 1000 arrives before any serial number. The version is
 * reported alone at first, and the connection follows only when rid arrives, reported before the
 * serial-number event.
 */
package cn.zenrerio.padbotsdk;

import static cn.zenrerio.padbotsdk.RobotTestSupport.await;
import static org.junit.Assert.assertEquals;

import cn.zenrerio.padbotsdk.RobotTestSupport.Recorder;
import cn.zenrerio.padbotsdk.RobotTestSupport.SerialRobot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SerialVersion1000Test {

    @Test
    public void aRobotAtVersion1000IsConnectedWhenItsSerialNumberFollows() throws Exception {
        ShadowBuild.setModel("PADBOT-R610");
        RobotManager manager = RobotManager.getInstance(RuntimeEnvironment.getApplication());
        Recorder recorder = Recorder.attachTo(manager);
        try (SerialRobot robot = new SerialRobot("/dev/ttyMT1")) {
            manager.connectRobotBySerialPort();
            robot.send("ver:1000#");
            // Waiting here ensures ver is handled on its own before rid is sent.
            await(() -> !recorder.events.isEmpty());
            robot.send("rid:AB1000#");
            await(() -> recorder.events.size() > 2);
            // Version 1000 falls in the 0–1899 range, so the model is U1.
            assertEquals(Arrays.asList("version 1000", "connected AB1000 1000 U1", "serial number AB1000"),
                    recorder.events);
        }
    }
}
