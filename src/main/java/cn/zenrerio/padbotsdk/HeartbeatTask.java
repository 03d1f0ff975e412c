package cn.zenrerio.padbotsdk;

import cn.zenrerio.padbotsdk.connection.CommandSender;
import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {

    private RobotManager manager;

    HeartbeatTask(RobotManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // After more than ten polls, about 5.5 s, the poll is cancelled and the transport reports
        // the connection as failed, having no serial number.
        if (this.manager.pollCount > 10) {
            // Cancels this task itself: the handler may already have cleared the manager's field.
            cancel();
            this.manager.pollTask = null;

            RobotIdValidator.getManager().reportConnectResult(null);
        }

        // 交替发送两条查询指令
        if (this.manager.pollCount % 2 == 0) {
            CommandSender.getInstance(this.manager.robot.getRobotHardwareVersion())
                    .send("A5B760258A3581EC191DEFDBC808009F");
        } else {
            CommandSender.getInstance(this.manager.robot.getRobotHardwareVersion())
                    .send("FD2636BCA62FB65C952C8F7DD4BD0578");
        }

        this.manager.pollCount++;
    }
}
