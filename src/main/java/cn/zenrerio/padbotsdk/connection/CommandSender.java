/*
 * Queues robot commands given as encrypted hex strings, decrypting each one before it enters a
 * shared queue that CommandSendTask drains one entry every 100 ms. getInstance sets the product
 * code that selects the framing and starts the timer, which both the queue draining and the
 * heartbeat need. Some commands start a HeartBeatTask that repeats every 600 ms, and others stop
 * it.
 */
package cn.zenrerio.padbotsdk.connection;

import android.util.Log;

import cn.zenrerio.padbotsdk.util.RobotIdValidator;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 机器人命令发送
 * 
 */
public class CommandSender {

	/** 命令发送缓冲队列 */
	static ConcurrentLinkedQueue<String> commandQueue = new ConcurrentLinkedQueue<String>();

	/** 类对象实例 */
	private static CommandSender instance = null;

	/** 定时任务 */
	private static TimerTask heartBeatTask;
	/** 命令发送任务 */
	private static TimerTask sendTask;
	/** 定时任务执行器 */
	private static Timer timer;
	
	/**
	 * Rewritten on every getInstance call. Framing happens when a command is polled, so the latest
	 * code also applies to commands already waiting.
	 */
	static int productCode = 0; 

	/**
	 * 命令发送机的构造方法.
	 */
	private CommandSender() {}

	/**
	 * 获得类对象实例.
	 * 
	 * @param productCode
	 *            产品型号代码
	 * @return 命令发送机实例
	 */
	public static CommandSender getInstance(int productCode) {
		// Set before the null check, so a caller can change the product code on an existing
		// instance.
		CommandSender.productCode = productCode;
		if (instance == null) {
			synchronized (CommandSender.class) {
				if (instance == null) {
					instance = new CommandSender();
					// The timer and send task are created once, together with the instance. The
					// task starts at once and repeats every 100 ms.
					if (timer == null) {
						timer = new Timer();
						sendTask = new CommandSendTask();
						timer.schedule(sendTask, 0, 100);
					}
				}
			}
		}
		return instance;
	}

	/**
	 * 发送控制命令.
	 * 
	 * @param command
	 *            命令
	 */
	public final void send(String command) {
		if (RobotIdValidator.isBlank(command))
			return;

		// Commands in this first set cancel the heartbeat and are then queued like any other.
		if (command.equals("4A1F054F894596344F14D3ECAC366FD2") ||
				command.equals("D49597C748CEA1EEB88B9FB426369424") ||
				command.equals("8E0A6B3CDD1E88936924B1EDE8D8CF6A") ||
				command.equals("EA63DC97735B27521607C54770E69761") ||
				command.equals("9B4714BAE6D02032132EBC30B5C17444") ||
				command.equals("0FB76994C1ADFA1AC3ECAB57FA80DDD1") ||
				command.equals("C90C3CCB7E68D4E4502625E256E07801") ||
				command.equals("7396440A484645749354C2A8BBD77B66") ||
				command.equals("E9CF1CF00AE8E0389B1EB5746153F116")) {
			if (null != heartBeatTask) {
				heartBeatTask.cancel();
				heartBeatTask = null;
				Log.d("padbot", "robotHeartBeatTask set nil");
			}
		} else if (command.equals("CA65349C20FDFF5371B54AEDF850C622") ||
				command.equals("EB8261D953C3525A9BFBB7991AF2DD9D") ||
				command.equals("DFD09FD370A92AB0B88CA40588F69A35") ||
				command.equals("DFF4DCCA4E72BADFE58D5BC07060F098") ||
				command.equals("0D15ABE87AE83AF179F2E99B33D0992C") ||
				command.equals("26802FDFFE380C4FF2E019BE998279D0") ||
				command.equals("BBABEBEDC4EC9D9BD93D2276344F59B3") ||
				command.equals("4989C5214EE2EECE8E072A39CCEEC6FD") ||
				command.equals("EB9248A905C994D943F71FD451B4DA7E") ||
				command.equals("2AB0BDC4E915DF65A82E858FED89F432") ||
				command.equals("61F3C6E77B487A17B16E503B43B48116") ||
				command.equals("5277396BB863C2026502D50B4177543A") ||
				command.equals("0834F4528E38241089FFD3B453770EE8") ||
				command.equals("1C464669637DA9CE955CCB2995E3F2AB") ||
				command.equals("0EC1B55E1DC41457673C2C9262D4149B") ||
				command.equals("F664763095E8EF7172B7F5A76A4357DE") ||
				command.equals("33716EEF03D9427F0E8464F544CC8F00") ||
				command.equals("E2D06312632DFB7A6712D2470855C0BB") ||
				command.equals("EDB608B31EDEF01EAB9E8EAB9E850BF3") ||
				command.equals("9CCEC0D885E342852C16A6DD2877EC92") ||
				command.equals("4AA17405A21B9FF5FED78D8514A29416") ||
				command.equals("244FE7A8F4CC6C4BBA0C209B1CE54267") ||
				command.equals("B50863D4539C0FC7E348A7239C523870") ||
				command.equals("B58B03C12BF713CE541B13F47A50DBDD") ||
				command.equals("943B8F4653EA737E6CBBB615360D1825") ||
				command.equals("B143AD3326AF1105DCF60EFC46A0C3BA") ||
				command.equals("436CC347044E76DC26A1F53C8F36B167") ||
				command.equals("0114F18D8B99732692927A1F0FA5555C") ||
				command.startsWith("333D639F177AF511B79CFD699FD04BE4") ||
				command.startsWith("207A0C19CF27C6C0893AC8254AA4A5A9") ||
				command.startsWith("F782C298861AA50E90F1AD34B29C9510") ||
				command.startsWith("757E1CD3EE3136F4A72FE123CB0D374B")) {
			// Commands in this second set restart the heartbeat, so it first fires 600 ms after
			// the latest such command. The last four match by prefix, so those commands can carry
			// extra trailing text.
			if (null != heartBeatTask) {
				heartBeatTask.cancel();
				heartBeatTask = null;
				Log.d("padbot", "robotHeartBeatTask set nil");
			}
			if (null == heartBeatTask) {
				heartBeatTask = new HeartBeatTask(this);
				timer.schedule(heartBeatTask, 600, 600);
				Log.d("padbot", "robotHeartBeatTask build");
			}
			// 队列积压过多时清空
			if (commandQueue.size() > 15) {
				// The backlog is cleared only on this path and before the new command is added.
				// For example, 16 waiting commands are dropped and then this one is queued alone.
				commandQueue.clear();
			}
		}

		// The heartbeat command sent by HeartBeatTask matches neither set, so it is only decrypted
		// and queued. Text that is not hex makes the decoding throw here.
		String command1 = RobotIdValidator.decryptHexString(command);
		commandQueue.offer(command1);
	}

	/**
	 * 发送控制指令
	 * 
	 * @param command
	 *            命令编码
	 * @param dataSection
	 *            命令的参数部分
	 * @param checkSection
	 *            命令的校验部分
	 */
	public static void sendFramed(String command, String dataSection, String checkSection) {
		// Only the outer parts are decrypted; dataSection is placed between them unchanged.
		command = RobotIdValidator.decryptHexString(command);
		// Unlike send, this changes no heartbeat state and needs no instance, but the queue drains
		// only once getInstance has started the timer.
		checkSection = RobotIdValidator.decryptHexString(checkSection);
		commandQueue.offer(command + dataSection + checkSection);
	}

}
