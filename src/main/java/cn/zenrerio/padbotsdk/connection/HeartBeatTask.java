/*
 * CommandSender schedules this every 600 ms, and each run passes one fixed encrypted command to
 * that sender's send.
 */
package cn.zenrerio.padbotsdk.connection;

import java.util.TimerTask;

/**
 * 发送心跳任务.
 */
final class HeartBeatTask extends TimerTask {

	private CommandSender sender;

	HeartBeatTask(CommandSender sender) {
		super();
		this.sender = sender;
	}

	@Override
	public void run() {
		this.sender.send("EDCBE87FDE9032822A93D01CECCA4B82");
	}

}
