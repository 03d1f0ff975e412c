/*
 * Collects the tests' shared tools: AES encryption of test commands into the hex form the SDK is
 * given, running the main looper once or until a condition holds, and a recorder that turns each
 * listener callback into a text line. It also provides a socat pseudo-terminal pair that plays a
 * board on a serial device. The Bluetooth and serial tests wait with await and compare recorder
 * lines, so the line formats here are the exact strings they assert.
 */
package cn.zenrerio.padbotsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrerio.padbotsdk.constant.RobotDisconnectType;
import cn.zenrerio.padbotsdk.listener.RobotConnectionListener;
import cn.zenrerio.padbotsdk.listener.RobotListener;
import cn.zenrerio.padbotsdk.listener.RobotScanListener;
import cn.zenrerio.padbotsdk.model.ObstacleDistanceData;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Helpers shared by the tests: the app's listeners, waiting on the SDK's threads, the robot's end of a serial line. */
final class RobotTestSupport {

    private RobotTestSupport() {
    }

    /** Encrypts a command of the test's own under the key that the SDK ships, as hex. */
    static String encrypt(String plain) throws Exception {
        // ECB with PKCS5 padding: a 3-byte command such as HMA pads to one 16-byte block, so it
        // encrypts to 32 hex digits.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes("UTF-8"), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain.getBytes("UTF-8"))) {
            // Two uppercase hex digits per byte, the form the tests pass to the SDK's send and
            // decrypt calls.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Runs what the SDK has posted to the main looper. */
    static void idle() {
        // Runs what is queued at this moment; work that the SDK's threads post later needs another
        // call, which await repeats.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition after each idle, 20 ms apart. On timeout it returns without
        // failing, and the caller's next assertion reports what is missing.
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** An app's listeners, recording each event as a line. */
    static final class Recorder implements RobotScanListener, RobotConnectionListener, RobotListener {
        /**
         * One line per callback, in arrival order; the tests clear it between phases.
         */
        final List<String> events = new ArrayList<String>();

        static Recorder attachTo(RobotManager manager) {
            Recorder recorder = new Recorder();
            manager.setRobotScanListener(recorder);
            manager.setRobotConnectionListener(recorder);
            // The robot listener is set on the manager's robot object; both the Bluetooth and the
            // serial tests record reports through it.
            manager.getRobot().setListener(recorder);
            return recorder;
        }

        public void onRobotDiscovered(String robotSN, int rssi) {
            events.add("found " + robotSN + " " + rssi);
        }

        public void onRobotScanCompleted() {
            events.add("scan completed");
        }

        public void onRobotConnected(Robot robot) {
            events.add("connected " + robot.getRobotSerialNumber() + " " + robot.getRobotHardwareVersion()
                    + " " + robot.getRobotModel());
        }

        public void onRobotConnectFailed(String robotSN) {
            events.add("connect failed " + robotSN);
        }

        public void onRobotDisconnected(String robotSN, RobotDisconnectType reason) {
            events.add("disconnected " + robotSN + " " + reason);
        }

        public void onReceivedRobotSerialNumber(String serialNumber) {
            events.add("serial number " + serialNumber);
        }

        public void onReceivedRobotHardwareVersion(int version) {
            events.add("version " + version);
        }

        public void onReceivedRobotBatteryPercentage(int percentage) {
            events.add("battery " + percentage);
        }

        public void onReceivedSoundSourceAngle(int angle) {
            events.add("angle " + angle);
        }

        public void onReceivedCustomData(String customData) {
            events.add("custom " + customData);
        }

        public void onReceivedRobotObstacleDistanceData(ObstacleDistanceData data) {
            // Five distances joined by commas, so inf:10,20,30,40,50 becomes obstacles
            // 10,20,30,40,50.
            events.add("obstacles " + data.getFirstDistance() + "," + data.getSecondDistance() + ","
                    + data.getThirdDistance() + "," + data.getFourthDistance() + "," + data.getFifthDistance());
        }
    }

    /** The robot's board behind a serial device: a socat pseudo-terminal pair, the test on the far end. */
    static final class SerialRobot implements Closeable {
        /**
         * socat links the two pty ends: the SDK opens the one at the device path, and the test
         * reads and writes the other.
         */
        private final Process socat;
        private final FileInputStream in;
        private final FileOutputStream out;

        SerialRobot(String device) throws Exception {
            File link = new File(device);
            // The temp file only reserves a name. It is deleted along with the device path, so
            // each path exists again only once socat has made its link, which is what the await
            // checks.
            File end = File.createTempFile("robot", ".pty");
            link.delete();
            end.delete();
            // raw and echo=0 pass bytes unchanged and with no echo back. inheritIO sends socat's
            // own messages to the test's console. socat must be on the PATH.
            socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + end)
                    .inheritIO().start();
            await(() -> link.exists() && end.exists());
            in = new FileInputStream(end);
            out = new FileOutputStream(end);
        }

        void send(String data) throws IOException {
            out.write(data.getBytes("UTF-8"));
            out.flush();
        }

        /** Reads what the SDK wrote until it holds the expected text, for five seconds at most. */
        String receive(String expected) throws Exception {
            StringBuilder text = new StringBuilder();
            long end = System.currentTimeMillis() + 5000;
            while (text.indexOf(expected) < 0 && System.currentTimeMillis() < end) {
                if (in.available() > 0) {
                    // Reads only what is available now and uses the count actually read, so a
                    // short read still leaves the text correct.
                    byte[] buffer = new byte[in.available()];
                    text.append(new String(buffer, 0, in.read(buffer), "UTF-8"));
                } else {
                    Thread.sleep(20);
                }
            }
            // Returns everything read, which can hold more than expected: waiting for pA15Bq can
            // return pgoqpA15Bq.
            return text.toString();
        }

        public void close() throws IOException {
            socat.destroy();
            in.close();
            out.close();
        }
    }
}
