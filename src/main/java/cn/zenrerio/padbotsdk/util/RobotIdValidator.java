/*
 * Collects static helpers the connection classes rely on: choosing the manager by device model,
 * reading the local name from raw LE advertising bytes, turning hex-encoded ciphertext into
 * command text, and fetching the Bluetooth adapter. Objects of the class are created only by the
 * scan-record parser and hold just the local name it found.
 */
package cn.zenrerio.padbotsdk.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import cn.zenrerio.padbotsdk.connection.BluetoothRobotManager;
import cn.zenrerio.padbotsdk.connection.RobotManager;
import cn.zenrerio.padbotsdk.connection.RobotSerialConnector;
import cn.zenrerio.padbotsdk.constant.RobotConnectType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 工具方法：获取连接管理器、解析扫描记录、解密命令、获取蓝牙适配器
 * 
 */
public final class RobotIdValidator {
	private String localName;
	
	public static RobotManager getManager() {
		// Only the model string PADBOT-R610 selects the serial-port manager, and every other
		// device gets the Bluetooth singleton. Each call checks the model again and returns the
		// matching singleton.
		boolean isR610 = Build.MODEL.equals("PADBOT-R610");

		RobotConnectType connectType;
		if (isR610) {
			connectType = RobotConnectType.SERIAL_PORT;
		} else {
			connectType = RobotConnectType.BLUETOOTH;
		}
		
		RobotManager manager;
		if (connectType == RobotConnectType.BLUETOOTH) {
			manager = BluetoothRobotManager.getInstance();
		} else {
			manager = RobotSerialConnector.getInstance();
		}
		
		return manager;
	}

	private RobotIdValidator(String localName) {
		this.localName = localName;
	}

	public final String getLocalName() {
		return localName;
	}

	/**
	 * 解析扫描到的蓝牙设备信息
	 */
	public static RobotIdValidator parseScanRecord(byte[] scanRecord) {
		List<UUID> serviceUuids = new ArrayList<UUID>();
		String localName = null;
		
		if (scanRecord == null) {
			return new RobotIdValidator(null);
		}
		
		ByteBuffer buf = ByteBuffer.wrap(scanRecord).order(
				ByteOrder.LITTLE_ENDIAN);
		// Each advertising structure is a length byte, a type byte and length-1 data bytes. The
		// loop stops at a zero length or a length longer than the bytes left. For example, bytes
		// 05 09 'P' 'A' '1' '2' give type 0x09 with the 4-byte name "PA12".
		while (buf.remaining() > 2) {
			int length = buf.get() & 0xFF;
			if (length == 0)
				break;
			byte type = buf.get();
			if (length - 1 > buf.remaining())
				break;
			switch (type) {
			case 0x02: // Partial list of 16-bit UUIDs
			case 0x03: // Complete list of 16-bit UUIDs
				// length still counts the type byte, so a length of 5 reads two UUIDs and stops at
				// 1. The bytes F0 FF, read little-endian, become 0xfff0 and are formatted as
				// 0000fff0-0000-1000-8000-00805f9b34fb.
				while (length >= 2 && buf.remaining() >= 2) {
					serviceUuids.add(UUID.fromString(String.format(
							"%08x-0000-1000-8000-00805f9b34fb", buf.getShort())));
					length -= 2;
				}
				break;
			case 0x06: // Partial list of 128-bit UUIDs
			case 0x07: // Complete list of 128-bit UUIDs
				while (length >= 16 && buf.remaining() >= 16) {
					// 128-bit UUIDs are stored little-endian, so the low half comes first.
					long lsb = buf.getLong();
					long msb = buf.getLong();
					serviceUuids.add(new UUID(msb, lsb));
					length -= 16;
				}
				break;
			case 0x09: // Complete local name
				// length-1 bytes remain after the type byte, and the bounds check above keeps this
				// read in range.
				byte[] nameBytes = new byte[length - 1];
				buf.get(nameBytes);
				try {
					localName = new String(nameBytes, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			default:
				// Unknown types are skipped by moving past their length-1 data bytes.
				buf.position(buf.position() + length - 1);
				break;
			}
		}

		return new RobotIdValidator(localName);
	}

	//==============decrypt command===========================
	private static byte[] aesDecrypt(byte[] encryptedData, String key) {
		// Decrypts with AES in ECB mode and PKCS5 padding, using the key string's bytes in the
		// default charset. Any cryptographic failure is printed and null is returned.
		try {
			byte[] raw = key.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "padbot");
			Cipher cipher;
			// 创建密码器
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// 初始化
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			return cipher.doFinal(encryptedData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		 
		return null;
	}
	
	/**
	 * 解密 Hex 字符串
	 * 
	 * @param sHex
	 *            Hex 字符串
	 * @return 解密后的字符串
	 */
	public static String decryptHexString(String sHex) {
		byte[] rawData = null;
		// Each pair of hex digits becomes one byte, high digit first: "4A" gives 4*16+10 = 74. A
		// trailing odd digit is ignored because the loop runs length/2 times, and a non-hex
		// character makes parseInt throw.
		if (sHex.length() > 0) {
			byte[] bs = new byte[sHex.length() / 2];
			int n, m;
			for (int i = 0; i < sHex.length() / 2; i++) {
					n = Integer.parseInt(sHex.substring((i << 1), (i << 1) + 1), 16);
					m = Integer.parseInt(sHex.substring((i << 1) + 1, (i << 1) + 2), 16);
					bs[i] = (byte) ((n << 4) + m);
			}
			rawData = bs;
		}
		// The plaintext bytes are turned into a String with the default charset.
		byte[] decryptData = aesDecrypt(rawData, "AES_KEY_16_BYTES");
		return new String(decryptData);
	}
	
	
	/**
	 * 兼容主流android版本获取蓝牙适配
	 * 
	 * @return BluetoothAdapter
	 */
	@SuppressWarnings("deprecation")
	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		BluetoothAdapter bluetoothAdapter;
		// From API 18 the adapter comes from the BluetoothManager system service, and older
		// versions use the static default adapter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
		} else {
			bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
		}

		return bluetoothAdapter;
	}

	
	/**
	 * 判断字符串是否为空
	 * 
	 * @param text
	 *            字符串
	 * @return 字符串是空的时候返回true,否则返回false
	 */
	public static boolean isBlank(String text) {
		// Text made only of whitespace counts as blank, so "  " returns true.
		return null == text || text.trim().length() == 0;
	}

	/**
	 * 判断字符串是否为非空
	 * 
	 * @param str
	 *            字符串
	 * @return 字符串非空的时候返回true,否则返回false
	 */

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

}
