/*
 * Stand-in for the robot tablet's native serial port driver, which comes from outside this SDK and
 * is served by no registry. It opens the device node for reading and writing and hands out those
 * two streams. It sets no baud rate: the line keeps whatever settings the device node already has.
 */
package cn.zenrerio.padbotrobot.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    /**
     * @param device   the device node, e.g. /dev/ttyMT1
     * @param baudrate the line speed the caller asks for; not applied by this stand-in
     * @throws SecurityException a node that can't be read or written
     * @throws IOException       a node that can't be opened
     */
    public SerialPort(File device, int baudrate) throws SecurityException, IOException {
        if (device.exists() && (!device.canRead() || !device.canWrite())) {
            throw new SecurityException("No read/write access to " + device);
        }
        inputStream = new FileInputStream(device);
        try {
            outputStream = new FileOutputStream(device);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
