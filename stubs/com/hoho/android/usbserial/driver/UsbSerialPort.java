// Stand-in for usb-serial-for-android's UsbSerialPort: a CDC-ACM style port that claims the device's interfaces,
// reads from its bulk in endpoint through a UsbRequest, writes to its bulk out endpoint (UsbDeviceConnection.bulkTransfer)
// and sets the line coding with the CDC SET_LINE_CODING request.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class UsbSerialPort {
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private static final int SET_LINE_CODING = 0x20;
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;

    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface controlInterface;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;
    private UsbRequest readRequest;

    UsbSerialPort(UsbDevice device) {
        this.device = device;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        if (connection == null) {
            throw new IOException("No connection to the device");
        }
        // This stub claims every interface and takes the first bulk in and out endpoints it finds.
        // The library's CDC-ACM driver picks the control and data interfaces by their class, and
        // its other drivers do chip-specific set-up.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (!connection.claimInterface(usbInterface, true)) {
                throw new IOException("Could not claim interface " + i);
            }
            if (controlInterface == null) {
                controlInterface = usbInterface;
            }
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN && readEndpoint == null) {
                    readEndpoint = endpoint;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT && writeEndpoint == null) {
                    writeEndpoint = endpoint;
                }
            }
        }
        if (readEndpoint == null || writeEndpoint == null) {
            throw new IOException("Device has no bulk in/out endpoints");
        }
        readRequest = new UsbRequest();
        if (!readRequest.initialize(connection, readEndpoint)) {
            throw new IOException("Could not set up reading");
        }
        this.connection = connection;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (baudRate <= 0) {
            throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
        }
        if (dataBits < 5 || dataBits > 8) {
            throw new IllegalArgumentException("Invalid data bits: " + dataBits);
        }
        // Line coding stop bits: 0 = 1, 1 = 1.5, 2 = 2 (the constants are 1, 3, 2).
        int stopCode = stopBits == 1 ? 0 : stopBits == 3 ? 1 : stopBits == 2 ? 2 : -1;
        if (stopCode < 0) {
            throw new IllegalArgumentException("Invalid stop bits: " + stopBits);
        }
        if (parity < 0 || parity > 4) {
            throw new IllegalArgumentException("Invalid parity: " + parity);
        }
        checkOpen();
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) stopCode, (byte) parity, (byte) dataBits};
        int sent = connection.controlTransfer(USB_RT_ACM, SET_LINE_CODING, 0, controlInterface.getId(),
                coding, coding.length, 5000);
        if (sent < 0) {
            throw new IOException("Setting the line coding failed");
        }
    }

    /** Returns the number of bytes read, 0 when nothing came before the timeout. */
    public int read(byte[] dest, int timeoutMs) throws IOException {
        checkOpen();
        ByteBuffer buffer = ByteBuffer.wrap(dest);
        if (!readRequest.queue(buffer)) {
            throw new IOException("Queueing the read failed");
        }
        try {
            if (connection.requestWait(timeoutMs) != readRequest) {
                throw new IOException("Waiting for the read failed");
            }
        } catch (TimeoutException e) {
            readRequest.cancel();
            return 0;
        }
        return buffer.position();
    }

    public void write(byte[] src, int timeoutMs) throws IOException {
        checkOpen();
        int offset = 0;
        while (offset < src.length) {
            int count = connection.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeoutMs);
            if (count <= 0) {
                throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
            }
            offset += count;
        }
    }

    public void close() throws IOException {
        checkOpen();
        readRequest.close();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            connection.releaseInterface(device.getInterface(i));
        }
        connection.close();
        connection = null;
    }

    private void checkOpen() throws IOException {
        if (connection == null) {
            throw new IOException("Port not open");
        }
    }
}
