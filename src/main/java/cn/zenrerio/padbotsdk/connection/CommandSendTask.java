/*
 * Runs every 100 ms from CommandSender's timer and takes at most one queued command per run. It
 * wraps the command in start and end letters chosen by CommandSender.productCode (1850 gives
 * "m"+cmd+"n", 1950 gives "p"+cmd+"q", other codes leave it bare) and writes it through the
 * current RobotManager.
 */
package cn.zenrerio.padbotsdk.connection;

import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import java.util.TimerTask;

/**
 * 命令发送任务.
 */
final class CommandSendTask extends TimerTask {
	@Override
	public final void run() {
		try {
			if (CommandSender.commandQueue.isEmpty()) {
				return;
			}
			String command = CommandSender.commandQueue.poll();
			if (CommandSender.productCode >= 1802 && CommandSender.productCode <= 1899) {
				command = "m" + command + "n";
			} else if (CommandSender.productCode >= 1902 && CommandSender.productCode <= 1999) {
				command = "p" + command + "q";
			} else if (CommandSender.productCode >= 2000&& CommandSender.productCode <= 2099) {
				command = "m" + command + "n";
			}
			RobotIdValidator.getManager().send(command);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
