/*
 * Receives text from the secondary serial port. For current-direction responses, the first run of
 * digits is reported to the robot's listener as the sound source angle, and other messages are
 * ignored.
 */
package cn.zenrerio.padbotsdk;

import cn.zenrerio.padbotsdk.callback.DataCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SoundSourceHandler implements DataCallback {

    private RobotManager manager;

    SoundSourceHandler(RobotManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onMessage(String data) {
        if (data.contains("HMA\tcurr_dir\trsp\t")) {
            // This takes the first digit run anywhere in the message, including any text before
            // the marker.
            Matcher m = Pattern.compile("\\d+").matcher(data);
            if (m.find()) {
                int dir = Integer.parseInt(m.group());
                if (null != this.manager.robot.getListener()) {
                    this.manager.robot.getListener().onReceivedSoundSourceAngle(dir);
                }
            }
        }
    }
}
