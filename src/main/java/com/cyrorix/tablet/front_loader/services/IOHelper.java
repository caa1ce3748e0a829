/*
 * Frames and parses the byte protocol exchanged with a meter over a USB port or a Bluetooth
 * service, whichever was attached through an init method. Incoming chunks go through
 * handleIncomingPacket, which splits them on DLE ETX, unstuffs doubled DLEs, stores the data bytes
 * in meterData under keys derived from the frame header, and broadcasts the map locally. A frame
 * starting with a fixed four-byte prefix is also read as a serial number. Outgoing setters pick a
 * target, two address bytes and a one- or three-byte value, then pass them to getOutGoingPacket
 * and sendPacketToMeter. A Timer-driven task reconnects after one silent period and reports no
 * signal after a second.
 */
package com.cyrorix.tablet.front_loader.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IOHelper {

    /**
     * Set by the first timeout of disconnectedFromScalesTask and cleared by the second or by
     * cancelScalesTimer, so two timeouts in a row are needed before no signal is reported.
     */
    private boolean firstDisconnectOccurred;
    /**
     * Kept across calls, so a DLE ending one chunk and an ETX starting the next still close a
     * frame.
     */
    private byte lastByte;
    /**
     * Null until the first DLE ETX, so bytes received before the first frame boundary are dropped.
     * It holds every byte of a frame up to and including the closing DLE, but not the ETX that
     * follows it.
     */
    List<Byte> currentPacket;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Byte> meterData = new HashMap<>();
    /**
     * Extra key for the map sent by broadcastMeterData; SERIAL_NUMBER and NO_SIGNAL_FROM_SCALES
     * are string extras sent through sendIntentToActivities.
     */
    public static final String METER_DATA = "meter-data";
    public static final String NO_SIGNAL_FROM_SCALES = "no-signal-from-scales";
    public static final String NO_METER_FOUND = "no-meter-found";
    /**
     * True from setScalesTimer until cancelScalesTimer runs.
     */
    boolean scalesTimerSet;
    Timer noInputFromScalesTimer;
    public static final int RESET_FRAME_ANGLE_EDIT_MODE = 17;
    public static final int FRAME_ANGLE_EDIT_MODE = 16;
    public static final int FRAME_ANGLE_CALIBRATION = 19;
    public static final int CANCEL_DISCOVERY = 13;
    public static final String SERIAL_NUMBER = "serial-number";
    private boolean listeningForSerialNumber;
    private boolean listeningForNormalStream;
    public static final int GROSS_WEIGHT_ADDRESS = 240;
    public static final int NET_WEIGHT_ADDRESS = 246;
    public static final int LOAD_STATE_ADDRESS = 89;
    public static final int ARM_STATE_ADDRESS = 90;
    public static final int USB_TEST = 35;
    public static final int CALIBRATION = 9;
    public static final int LOADCELLS = 10;
    public static final int ARM_FORK_SETTINGS = 11;
    public static final int ARM_FORK_FRAME_SETTINGS = 25;
    public static final int MISC = 7;
    public static final int SET_SCOREBOARD_MODE = 31;
    public static final int RECONNECT_TO_METER = 14;
    public static final int CHANGE_FRAME_ANGLE = 18;
    public static final int INIT_SKIP_TRUCK_SELECT = 15;
    public static final int INIT_LEARN_DATA_BUFFER = 26;
    public static final int LEARN_CURVE = 27;
    public static final int STORE_ZERO_CURVE = 28;
    public static final int STORE_SPAN_CURVE = 30;
    public static final int PROCESS_SPAN_CURVE = 29;
    public static final int CONTAINER_CORRECTION = 34;
    public static final int REQUEST_SERIAL_NUMBER = 36;
    public static final int START_CONNECTING_TO_SARGAS = 38;
    public static final int KEEP_LISTENING = 37;
    static final int DISCONNECT_USB = 33;
    public static final int ACTIVITY_SETTINGS = 39;
    public static final int CONNECTED_TO_SARGAS = 40;
    private USBService usbService;
    private BluetoothService blueToothService;
    public static final int UPDATE_TRUCK_STATE = 41;
    public static final int SET_CALIBRATING_SCALES = 42;
    /**
     * While true, recordPacket still stores and broadcasts frames but skips updateLoadState.
     */
    public boolean calibratingScales;
    public static final int SET_LEARN_SPAN_CALIBRATION = 32;

    /**
     * Either init method switches recordPacket on; before that, or before a serial number frame
     * arrives, frames are split and checked for the prefix but nothing goes into meterData.
     */
    void initBluetoothService(BluetoothService blueToothService) {
        this.blueToothService = blueToothService;
        listeningForNormalStream = true;
    }

    /**
     * If both services are set, incoming updates and reconnect use Bluetooth while
     * sendPacketToMeter uses USB.
     */
    void initUSBService(USBService usbService) {
        this.usbService = usbService;
        listeningForNormalStream = true;
    }

    /**
     * Works one byte at a time, so a frame may span several calls. On DLE ETX the collected frame
     * is recorded, tested for the serial number prefix and reported to a records helper, and then
     * a fresh list starts the next frame.
     */
    void handleIncomingPacket(byte[] incoming) {
        for (byte nByte : incoming) {
            if (nByte == ETX && lastByte == DLE) {
                if(listeningForNormalStream) {
                    recordPacket();
                }
                // After recordPacket runs, currentPacket is the unstuffed copy, so the prefix test
                // and getMessageBytes see single DLEs.
                if (currentPacket != null) {
                    byte[] messageBytes = getMessageBytes(currentPacket);
                    if (messageBytes.length >= 4) {
                        // The prefix is tested on currentPacket, including the first entry that
                        // getMessageBytes strips. A messageBytes length of at least 4 means at
                        // least six entries, so get(3) is in range.
                        listeningForSerialNumber =
                                currentPacket.get(0) == 27
                                && currentPacket.get(1) == 116
                                && currentPacket.get(2) == 107
                                && currentPacket.get(3) == 83;
                        if(listeningForSerialNumber) handleSerialNumber(messageBytes);
                    }
                    // Runs for every closed frame, even one that recordPacket ignored, and always
                    // passes the whole accumulated map rather than this frame's bytes alone.
                    if(blueToothService != null) {
                        blueToothService.servicesRecordsHelper.updateCurrentUnits(meterData);
                        blueToothService.servicesRecordsHelper.checkForPinSystem(meterData);
                    } else if(usbService != null) {
                        usbService.servicesRecordsHelper.updateCurrentUnits(meterData);
                        usbService.servicesRecordsHelper.checkForPinSystem(meterData);
                    }
                }
                // Created only here, so the first DLE ETX after startup begins collection instead
                // of closing a frame.
                currentPacket = new ArrayList<>();
            } else if (currentPacket != null) {
                currentPacket.add(nByte);
            }
            // A stuffed DLE DLE pair is a data byte: the byte after it does not follow a DLE.
            lastByte = nByte == DLE && lastByte == DLE ? 0 : nByte;
        }
    }

    /**
     * A negative address or an empty list means nothing is stored or broadcast. The address is
     * read before unstuffing; then entries from PACKET_DATA_START up to the last PACKET_DATA_END
     * are written to consecutive keys starting at that address. Example: address 27 with 12
     * entries after unstuffing stores indices 5 to 9 under keys 27 to 31, leaving out the last two
     * entries.
     */
    private void recordPacket() {
        if (currentPacket != null) {
            int address = getCurrentPacketAddress();
            if (address >= 0 && currentPacket.size() > 0) {
                currentPacket = removeDLEFromDataBytes(currentPacket);
                for (int x = PACKET_DATA_START; x < (currentPacket.size() - PACKET_DATA_END); x++)
                    meterData.put((x - PACKET_DATA_START + address), currentPacket.get(x));
                // The map is broadcast whether or not calibratingScales is set; only the load
                // state update is skipped.
                broadcastMeterData();
                if(!calibratingScales) {
                    if (blueToothService != null) {
                        blueToothService.servicesRecordsHelper.updateLoadState(meterData);
                    } else if (usbService != null) {
                        usbService.servicesRecordsHelper.updateLoadState(meterData);
                    }
                }
            }
        }
    }

    /**
     * Decodes the message as US-ASCII and keeps characters 45 to 51, trimmed. The message needs at
     * least 52 bytes, otherwise substring throws StringIndexOutOfBoundsException out of
     * handleIncomingPacket. It also switches recording of the normal stream on.
     */
    private void handleSerialNumber(byte[] messageBytes) {
        String s = new String(messageBytes, StandardCharsets.US_ASCII);
        s = s.substring(45, 52).trim();
        sendIntentToActivities(SERIAL_NUMBER, s);
        listeningForSerialNumber = false;
        listeningForNormalStream = true;
    }

    /**
     * Example: a frame of 8 entries gives 6 bytes and one of 2 gives an empty array. A frame of 0
     * or 1 entries gives the single default byte 31, which is too short to pass the four-byte
     * check in handleIncomingPacket.
     */
    private byte[] getMessageBytes(List<Byte> currentPacket) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) 31;
        if(currentPacket.size() > 1) {//Skip the first and last byte of the packet
            bytes = new byte[currentPacket.size() - 2];
                for (int x = 0; x < bytes.length; x++)
                    bytes[x] = currentPacket.get(x + 1);
        }
        return bytes;
    }

    /**
     * Returns the stored byte sign-extended to -128..127. An absent key or a null value gives
     * Integer.MIN_VALUE, so a missing register cannot be confused with any stored value.
     */
    public static int getMeterDataByteIntValue(int key, Map<Integer, Byte> meterData) {
        int value = -(1<<31);
        if (meterData.containsKey(key)) {
            Byte currentByte = meterData.get(key);
            if (currentByte != null) return currentByte.intValue();
        }
        return value;
    }

    /**
     * Reads keys startingIndex, +1 and +2 as a big-endian 24-bit two's-complement number. Each
     * signed byte is first brought to 0..255, then sums above 8388607 wrap negative. Example:
     * bytes -1, -1, -2 become 255, 255, 254, giving 16777214 and then -2. A result of exactly
     * 65536 (bytes 1, 0, 0) is returned as 0, and any exception gives 0.
     */
    public static int threeBytesToInt(int startingIndex, Map<Integer, Byte> meterData) {
        int data;
        try {
            int msb = getMeterDataByteIntValue(startingIndex, meterData);
            int mid = getMeterDataByteIntValue(++startingIndex, meterData);
            int lsb = getMeterDataByteIntValue(++startingIndex, meterData);
            if(msb < 0) msb += 256;
            if(mid < 0) mid += 256;
            if(lsb < 0) lsb += 256;
            data = (msb * 65536) + (mid * 256) + lsb;
            if (data > 8388607) data = data - 16777216;
            if (data == 65536) data = 0;
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
        return data;
    }

    /**
     * Keeps only the low 24 bits, most significant first. Example: 1000 gives 0x00, 0x03, 0xE8 and
     * -2 gives 0xFF, 0xFF, 0xFE. This is the inverse of threeBytesToInt for -8388608..8388607,
     * except 65536.
     */
    private static byte[] intToThreeBytes(int data) {
        byte msb = (byte) ((data >> 16) & 0xFF);
        byte mid = (byte) ((data >> 8) & 0xFF);
        byte lsb = (byte) (data & 0xFF);
        return new byte[]{msb, mid, lsb};
    }

    /**
     * Fixed point with 16 fractional bits, rounded to nearest with ties to even. Example: 1.25
     * times 65536 is 81920, sent as 0x01, 0x40, 0x00. Spans of 256 or more wrap, because only 24
     * bits are kept.
     */
    private byte[] getSpanBytes(double currentSpan) {
        double multiplier, adjustedSpan;
        multiplier = 65536;
        adjustedSpan = currentSpan * multiplier;
        return intToThreeBytes((int)Math.rint(adjustedSpan));
    }

    /**
     * Example: {0x05, 0x10} becomes {0x05, 0x10, 0x10}; every other byte passes through unchanged.
     */
    private static byte[] addDLEToDataBytes(byte[] dataBytes) {
        List<Byte> modifiedDataBytes = new ArrayList<>();
        for (byte dataByte : dataBytes) {
            modifiedDataBytes.add(dataByte);
            if (dataByte == DLE) modifiedDataBytes.add(DLE);
        }
        dataBytes = new byte[modifiedDataBytes.size()];
        for (int x = 0; x < dataBytes.length; x++) dataBytes[x] = modifiedDataBytes.get(x);
        return dataBytes;
    }

    /**
     * Scans left to right, collapsing each adjacent DLE DLE pair to one DLE and keeping a lone
     * DLE. Example: three DLEs in a row become two, because the third has no partner. It runs over
     * the whole frame, header and closing DLE included.
     */
    private static List<Byte> removeDLEFromDataBytes(List<Byte> byteList) {
        List<Byte> modifiedByteList = new ArrayList<>();
        for (int x = 0; x < byteList.size(); x++) {
            if (byteList.get(x) == DLE && x < (byteList.size() - 1) && byteList.get(x + 1) == DLE)
                x++;
            modifiedByteList.add(byteList.get(x));
        }
        return modifiedByteList;
    }

    public static int oneByteToInt(int index, Map<Integer, Byte> meterData) {
        return getMeterDataByteIntValue(index, meterData);
    }

    /**
     * Requires an 'x' and that the text before the first 'x' equals the fixed prefix. Null is
     * rejected before split is reached.
     */
    boolean isValidMeterName(String meterName) {
        return meterName != null && meterName.contains("x")
                && meterName.split("x")[0].equals("LOADMAN");
    }

    /**
     * Derives the starting meterData key from entries 2 and 3, or returns -1 for frames shorter
     * than four entries. An entry 2 of 37 or 38 is lifted by 256 or 512, negative bytes are
     * brought to 0..255, and the two are summed. PACKET_STARTING_INDEX is then subtracted, adding
     * 256 once if the result is negative. Example: 37 and 20 give 293 + 20 - 286 = 27; 1 and 40
     * give 41 - 286 + 256 = 11.
     */
    private int getCurrentPacketAddress() {
        int packetAddress = -1;
        if (currentPacket.size() >= 4) {
            int addressBlock = currentPacket.get(2);
            if (addressBlock == 37) addressBlock += 256;
            if (addressBlock == 38) addressBlock += 512;
            int addressBlock2 = currentPacket.get(3);
            // This runs after the 37/38 test, so that test compares the signed value.
            if(addressBlock < 0) addressBlock += 256;
            if(addressBlock2 < 0) addressBlock2 += 256;
            packetAddress = addressBlock + addressBlock2;
            packetAddress -= PACKET_STARTING_INDEX;
            // A single +256 can still leave a negative value (0 and 5 give -25), and recordPacket
            // then ignores the frame.
            if(packetAddress < 0) packetAddress += 256;
            // Entries 8 and 20 mark a frame that is never stored, whatever the sum.
            if (addressBlock == 8 && addressBlock2 == 20) packetAddress = -1;
        }
        return packetAddress;
    }

    private static final int PACKET_STARTING_INDEX = 286;
    /**
     * Matches the five entries getOutGoingPacket writes before the data; PACKET_DATA_END matches
     * the checksum and DLE written before ETX.
     */
    private static final int PACKET_DATA_START = 5;
    private static final int PACKET_DATA_END = 2;

    /**
     * USB is chosen whenever usbService is set, even if its port is null, in which case nothing is
     * written. Bluetooth is used only when usbService is null. An IOException from either path
     * triggers reconnect; other exceptions propagate.
     */
    private void sendPacketToMeter(byte[] packet) {
        try {
            if (usbService != null) {
                if (usbService.port != null) {
                    usbService.port.write(packet, 1000);
                }
            } else if (blueToothService != null) {
                blueToothService.sendPacketToMeter(packet);
            }
        } catch (IOException e) {
            e.printStackTrace();
            reconnect();
        }
    }

    void sendScoreBoardMode() {
        byte[] packet = {};
        sendPacketToMeter(packet);
    }

    static final int ZERO_ARM_ANGLE_BOLTON_COMMAND = 1;
    public static final int ZERO_ARM_ANGLE_BOLTON = 20;
    static final int ARM_BOX_CANBUS_ADDRESS = 17;
    static final int FORK_BOX_CANBUS_ADDRESS = 19;

    /**
     * Sends the single byte system to the given target with address bytes 8 and 0. zeroForkAngle
     * and zeroFrameAngle build the identical frame.
     */
    void zeroArmAngle(byte system, byte address) {
        byte addressBlock1 = (byte)8;
        byte addressBlock2 = (byte)0;
        byte[] dataBytes = new byte[1];
        dataBytes[0] = system;
        byte[] packet = getOutGoingPacket(addressBlock1, addressBlock2, address, dataBytes);
        sendPacketToMeter(packet);
    }

    static final int ZERO_ARM_ANGLE_PIN_SYSTEM_COMMAND = 2;
    public static final int ZERO_ARM_ANGLE_PIN = 22;

    void zeroForkAngle(byte system, byte address) {
        byte addressBlock1 = (byte)8;
        byte addressBlock2 = (byte)0;
        byte[] dataBytes = new byte[1];
        dataBytes[0] = system;
        byte[] packet = getOutGoingPacket(addressBlock1, addressBlock2, address, dataBytes);
        sendPacketToMeter(packet);
    }

    static final int ZERO_FORK_ANGLE_BOLTON_COMMAND = 2;
    public static final int ZERO_FORK_ANGLE_BOLTON = 21;

    void zeroFrameAngle(byte system, byte address) {
        byte addressBlock1 = (byte)8;
        byte addressBlock2 = (byte)0;
        byte[] dataBytes = new byte[1];
        dataBytes[0] = system;
        byte[] packet = getOutGoingPacket(addressBlock1, addressBlock2, address, dataBytes);
        sendPacketToMeter(packet);
    }

    static final int ZERO_FORK_ANGLE_PIN_SYSTEM_COMMAND = 3;
    public static final int ZERO_FORK_ANGLE_PIN = 23;

    /**
     * Same frame as the zero methods above, but the target is fixed at FORK_BOX_CANBUS_ADDRESS.
     */
    void zeroForkLoad(byte system) {
        byte fork = FORK_BOX_CANBUS_ADDRESS;
        byte addressBlock1 = (byte)8;
        byte addressBlock2 = (byte)0;
        byte[] dataBytes = new byte[1];
        dataBytes[0] = system;
        byte[] packet = getOutGoingPacket(addressBlock1, addressBlock2, fork, dataBytes);
        sendPacketToMeter(packet);
    }

    static final int ZERO_FRAME_ANGLE_PIN_SYSTEM_COMMAND = 5;
    public static final int ZERO_FRAME_ANGLE = 24;
    static final int ZERO_FORK_LOAD_PIN_SYSTEM_COMMAND = 1;
    public static final int ZERO_FORK_LOAD_PIN = 4;
    static final int ZERO_FORK_LOAD_BOLTON_SYSTEM_COMMAND = 3;
    public static final int ZERO_FORK_LOAD_BOLTON = 3;
    /**
     * A frame ends with DLE then ETX, and a DLE inside data is doubled, so handleIncomingPacket
     * never takes it for the end.
     */
    private static final byte DLE = 16;
    private static final byte ETX = 3;

    /**
     * The span is systemLoad divided by lastLoadDisplay in floating point, so a zero
     * lastLoadDisplay gives infinity or NaN rather than an exception. Example: 5000 over 4000 is
     * 1.25, sent as 0x01, 0x40, 0x00. The value frame at address 8, 1 goes out before the command
     * frame carrying 4 at address 8, 0, both to the arm box.
     */
    void setSpan(int lastLoadDisplay, int systemLoad) {
        byte addressNibble1 = 8;
        byte addressNibble2 = 1;
        double currentSpan = (double) systemLoad / (double) lastLoadDisplay;
        byte addressBlock1 = ARM_BOX_CANBUS_ADDRESS;
        byte[] spanBytes = getSpanBytes(currentSpan);
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, addressBlock1, spanBytes);
        addressNibble2 = 0;
        byte[] spanCommand = new byte[1];
        spanCommand[0] = 4;
        byte[] packet2 = getOutGoingPacket(addressNibble1, addressNibble2, addressBlock1, spanCommand);
        sendPacketToMeter(packet);
        sendPacketToMeter(packet2);
    }

    /**
     * actualLoad selects the second address byte for target 22, and currentDisplayLoad is sent as
     * three bytes. Indices 1 to 5 block the calling thread for 100 ms first. Any index outside 0
     * to 5 leaves the address byte at 0. Because the assignment comes after the sleep, an
     * interrupt also leaves it at 0, and the frame is still sent.
     */
    void setCalibration(int currentDisplayLoad, int actualLoad) {
        byte fork = (byte) 22;
        byte addressNibble1 = (byte) 0;
        byte addressNibble2 = (byte) 0;
        switch (actualLoad) {
            case 0:
                addressNibble2 = 0x29;
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x2f;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x39;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x3c;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x26;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
                case 5:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x2c;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] dataBytes = intToThreeBytes(currentDisplayLoad);
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, fork, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Follows the setCalibration pattern over 24 indices, sending weightReduction as three bytes
     * to target 22. Most second address bytes are 3 apart, the width of the value written: 0x1d,
     * 0x20, 0x23 for indices 0 to 2, 0x4c to 0x6a for 5 to 15, and 0x70 to 0x79 for 16 to 19.
     */
    void setContainerCorrection(int weightReduction, int correctionIndex) {
        byte fork = (byte) 22;
        byte addressNibble1 = (byte) 0;
        byte addressNibble2 = (byte) 0;
        switch (correctionIndex) {
            case 0:
                addressNibble2 = 0x1d;
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x20;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x23;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x32;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x35;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x4c;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x4f;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x52;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x55;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x58;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x5b;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x5e;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x61;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x64;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x67;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 15:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x6a;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 16:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x70;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x73;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x76;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x79;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 20:
                try {
                    Thread.sleep(100);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x3;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 22:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x6d;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x7c;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] dataBytes = intToThreeBytes(weightReduction);
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, fork, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Uses the same second address bytes as setCalibration indices 0 and 1 (0x29, 0x2f) and the
     * same target 22. setPoint goes out as three bytes, and index 1 waits 100 ms first.
     */
    void setLearnSpanCalibration(int setPoint, int buttonIndex) {
        byte arm = (byte) 22;
        byte addressNibble1 = (byte) 0;
        byte addressNibble2 = (byte) 0;
        switch (buttonIndex) {
            case 0:
                addressNibble2 = 0x29;
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x2f;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] dataBytes = intToThreeBytes(setPoint);
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, arm, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Writes the three-byte angle to the arm box at first address byte 0x15. The second byte is
     * 0x08, 0x0b, 0x0e or 0x11 for indices 0 to 3, again 3 apart; indices 1 to 3 wait 100 ms.
     */
    void setFrameAngleCalibration(int displayAngle, int settingIndex) {
        byte arm = ARM_BOX_CANBUS_ADDRESS;
        byte addressNibble1 = (byte) 0x15;
        byte addressNibble2 = (byte) 0;
        switch (settingIndex) {
            case 0:
                addressNibble2 = 0x8;
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0xb;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0xe;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x11;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] dataBytes = intToThreeBytes(displayAngle);
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, arm, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Sends the single given byte to the arm box at address 0x15, 0x00, the same first address
     * byte that setFrameAngleCalibration and changeFrameAngle use.
     */
    void sendFrameAngleCalibrationPacket(byte secondsForCalibration) {
        byte addressNibble1 = 0x15;
        byte addressNibble2 = 0;
        byte[] calibrationTimer = new byte[1];
        calibrationTimer[0] = secondsForCalibration;
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, (byte) ARM_BOX_CANBUS_ADDRESS, calibrationTimer);
        sendPacketToMeter(packet);
    }

    /**
     * Three-byte value to the arm box at 0x15, 0x20, one step of 3 past the 0x11 slot that
     * setFrameAngleCalibration uses for its last index.
     */
    void changeFrameAngle(int value) {
        byte addressNibble1 = 0x15;
        byte addressNibble2 = 0x20;
        byte[] dataBytes = intToThreeBytes(value);
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, (byte) ARM_BOX_CANBUS_ADDRESS, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Sends the three-byte capacity to target 22, with second address byte 0x0e, 0x11, 0x14 or
     * 0x17 for indices 0 to 3.
     */
    void setLoadcells(int capacity, int settingIndex) {
        byte arm = (byte) 22;
        byte addressNibble1 = (byte) 0;
        byte addressNibble2 = (byte) 0;
        switch (settingIndex) {
            case 0:
                addressNibble2 = 0xe;
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x11;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x14;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x17;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] dataBytes = intToThreeBytes(capacity);
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, arm, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Indices 0 to 2 send setPoint as three bytes to target 0x15. Index 3 sends only its low byte
     * to the same target, and index 4 sends the low byte to target 22. Example: setPoint 300 as
     * one byte becomes 44. Any other index sends a frame with no data at address 0, 0.
     */
    void setArmForkSettings(int setPoint, int settingIndex) {
        byte arm = (byte) 0x15;
        byte addressNibble1 = (byte) 0;
        byte addressNibble2 = (byte) 0;
        byte[] dataBytes = new byte[0];
        switch (settingIndex) {
            case 0:
                try {
                    addressNibble2 = 0x2a;
                    dataBytes = intToThreeBytes(setPoint);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x2d;
                    dataBytes = intToThreeBytes(setPoint);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x30;
                    dataBytes = intToThreeBytes(setPoint);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x26;
                    // single-byte value
                    dataBytes = new byte[1];
                    dataBytes[0] = (byte)setPoint;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    Thread.sleep(100);
                    arm = 22;
                    addressNibble2 = 0x38;
                    // single-byte value
                    dataBytes = new byte[1];
                    dataBytes[0] = (byte)setPoint;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, arm, dataBytes);
        sendPacketToMeter(packet);
    }

    public static final int SET_DISPLAY = 6;

    /**
     * Target 22 by default: indices 0 to 2 send three bytes at 0x3f, 0x42, 0x45, and index 3 sends
     * one byte at 0x48. Index 4 switches the target to 21 and index 5 to 24, each with one byte.
     */
    void setArmForkFrameSettings(int setPoint, int settingIndex) {
        byte arm = (byte) 22;
        byte addressNibble1 = (byte) 0;
        byte addressNibble2 = (byte) 0;
        byte[] dataBytes = new byte[0];
        switch(settingIndex) {
            case 0:
                try {
                    addressNibble2 = 0x3f;
                    dataBytes = intToThreeBytes(setPoint);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x42;
                    dataBytes = intToThreeBytes(setPoint);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x45;
                    dataBytes = intToThreeBytes(setPoint);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x48;
                    dataBytes = new byte[1];
                    dataBytes[0] = (byte)setPoint;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    Thread.sleep(100);
                    arm = 21;
                    addressNibble2 = 0x38;
                    dataBytes = new byte[1];
                    dataBytes[0] = (byte)setPoint;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    Thread.sleep(100);
                    arm = 24;
                    addressNibble2 = 0x3;
                    dataBytes = new byte[1];
                    dataBytes[0] = (byte)setPoint;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, arm, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Every index sends only the low byte of setPoint to target 0x17; the address bytes 0x5e, 0x51
     * and 0x6b do not rise with the index.
     */
    void setDisplaySettings(int setPoint, int settingIndex) {
        byte arm = (byte) 0x17;
        byte addressNibble1 = (byte) 0;
        byte addressNibble2 = (byte) 0;
        byte[] dataBytes = new byte[0];
        switch (settingIndex) {
            case 0:
                try {
                    addressNibble2 = 0x5e;
                    // single-byte value
                    dataBytes = new byte[1];
                    dataBytes[0] = (byte)setPoint;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x51;
                    dataBytes = new byte[1];
                    dataBytes[0] = (byte)setPoint;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x6b;
                    dataBytes = new byte[1];
                    dataBytes[0] = (byte)setPoint;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, arm, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * The index picks the target along with the address: index 0 goes to 0x15 and index 1 to 0x17,
     * both as three bytes. Any other index keeps target 0 and sends an empty frame.
     */
    void setMiscSettings(int setPoint, int settingIndex) {
        byte arm = 0x0;
        byte addressNibble1 = (byte) 0;
        byte addressNibble2 = (byte) 0;
        byte[] dataBytes = new byte[0];
        switch (settingIndex) {
            case 0:
                try {
                    addressNibble2 = 0x33;
                    dataBytes = intToThreeBytes(setPoint);
                    arm = (byte) 0x15;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Thread.sleep(100);
                    addressNibble2 = 0x36;
                    dataBytes = intToThreeBytes(setPoint);
                    arm = (byte) 0x17;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, arm, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Single action byte to the arm box at address 8, 0, the layout the zero methods also use.
     */
    void sendLearnZeroCommand(byte action) {
        byte addressNibble1 = (byte) 8;
        byte addressNibble2 = (byte) 0;
        byte[] dataBytes = new byte[1];
        dataBytes[0] = action;
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, (byte) ARM_BOX_CANBUS_ADDRESS, dataBytes);
        sendPacketToMeter(packet);
    }

    /**
     * Example: springRate 1000 gives data bytes action, 0x00, 0x03, 0xE8.
     */
    void sendLearnSpanCommand(byte action, int springRate) {
        byte addressNibble1 = (byte) 8;
        byte addressNibble2 = (byte) 0;
        byte[] springRateBytes = intToThreeBytes(springRate);
        byte[] dataBytes = new byte[4];
        dataBytes[0] = action;
        dataBytes[1] = springRateBytes[0];
        dataBytes[2] = springRateBytes[1];
        dataBytes[3] = springRateBytes[2];
        byte[] packet = getOutGoingPacket(addressNibble1, addressNibble2, (byte) ARM_BOX_CANBUS_ADDRESS, dataBytes);
        sendPacketToMeter(packet);
    }

    static final String SET_DISPLAY_SETTINGS = "set-display-settings";
    static final String SET_ARM_FORK_SETTINGS = "set-arm-fork-settings";
    static final String SET_CALIBRATION = "set-calibration";
    static final String SET_MISC_SETTINGS = "set-display-settings";
    static final String SET_LOADCELLS = "set-loadcells";
    static final byte INIT_LEARN_DATA_COMMAND = 6;
    static final byte LEARN_ZERO_CURVE_COMMAND = 7;
    public static final int SET_SPAN = 8;
    static final byte STORE_ZERO_CURVE_COMMAND = 10;
    static final byte PROCESS_SPAN_CURVE_COMMAND = 9;
    static final byte STORE_SPAN_CURVE_COMMAND = 11;
    public static final int SCAN_FOR_METERS_MAIN = 5;

    void requestSerialNumber() {
        byte[] packet = {};
        sendPacketToMeter(packet);
    }

    // Frame: DLE, destination, length, two address bytes, DLE-stuffed data, checksum, DLE, ETX
    private byte[] getOutGoingPacket(byte firstChar, byte secondChar, byte canbusAddress, byte[] dataBytes) {
        byte[] packet;
        // The length counts the data before stuffing, so it can be smaller than the number of data
        // bytes actually in the frame.
        byte messageLength = (byte) dataBytes.length;
        // The checksum is the byte-wrapped sum of target, length, both address bytes and the
        // stuffed data, doubled DLEs included; header bytes are not stuffed. Example: target 17,
        // address 8, 0, data {4} gives 17+1+8+0+4 = 30, producing 16, 17, 1, 8, 0, 4, 30, 16, 3.
        byte checkSum = (byte) (canbusAddress + messageLength + firstChar +secondChar);
        byte[] modifiedDataBytes = addDLEToDataBytes(dataBytes);
        for (byte nByte : modifiedDataBytes) {
            checkSum = (byte)(checkSum + nByte);
        }
        // Eight fixed bytes surround the data: five in front, and checksum, DLE and ETX behind;
        // empty data gives an eight-byte frame with length 0.
        packet = new byte[modifiedDataBytes.length + 8];
        packet[0] = DLE;
        packet[1] = canbusAddress;
        packet[2] = messageLength;
        packet[3] = firstChar;
        packet[4] = secondChar;
        System.arraycopy(
                modifiedDataBytes,
                0,
                packet,
                5,
                modifiedDataBytes.length);
        packet[5 + modifiedDataBytes.length] = checkSum;
        packet[6 + modifiedDataBytes.length] = DLE;
        packet[7 + modifiedDataBytes.length] = ETX;
        return packet;
    }

    /**
     * Each call creates a new Timer whose background thread runs disconnectedFromScalesTask after
     * timerValue milliseconds, so the reconnect and broadcast it triggers happen off the caller's
     * thread. The field keeps only the latest Timer, and that is the one cancelScalesTimer
     * cancels.
     */
    void setScalesTimer(int timerValue) {
        scalesTimerSet = true;
        noInputFromScalesTimer = new Timer();
        noInputFromScalesTimer.schedule(new disconnectedFromScalesTask(), timerValue);
    }

    /**
     * Clearing firstDisconnectOccurred makes the next silence start again with a reconnect attempt
     * rather than a no-signal report. Nothing happens when no timer is held.
     */
    void cancelScalesTimer() {
        if(noInputFromScalesTimer != null) {
            firstDisconnectOccurred = false;
            noInputFromScalesTimer.cancel();
            noInputFromScalesTimer = null;
            scalesTimerSet = false;
        }
    }

    /**
     * On the first expiry it reconnects and arms a fresh 10-second timer through setScalesTimer.
     * If that timer also fires before cancelScalesTimer, it broadcasts NO_SIGNAL_FROM_SCALES with
     * an empty value, resets the flag and schedules nothing further.
     */
    public class disconnectedFromScalesTask extends TimerTask
    {
        @Override
        public void run() {
            if(!firstDisconnectOccurred) {
                firstDisconnectOccurred = true;
                reconnect();
                setScalesTimer(10000);
            } else {
                firstDisconnectOccurred = false;
                sendIntentToActivities(NO_SIGNAL_FROM_SCALES, "");
            }
        }
    }

    /**
     * Bluetooth takes precedence here, the reverse of sendPacketToMeter. A Bluetooth reconnect is
     * followed by sendScoreBoardMode, and the USB path interrupts the worker thread before calling
     * initUSB.
     */
    void reconnect() {
        if(blueToothService != null) {
            blueToothService.connectToScales();
            sendScoreBoardMode();
        } else if(usbService != null) {
            usbService.workerThread.interrupt();
            usbService.initUSB();
        }
    }

    /**
     * The cast to HashMap makes the map go in as a Serializable extra. This broadcast shares the
     * 'bluetooth-data' action with sendIntentToActivities, so receivers tell the two apart by
     * which extra key is present. The Bluetooth service is used as the Context when set, otherwise
     * the USB service.
     */
    private void broadcastMeterData() {
        Intent intent = new Intent("bluetooth-data");
        intent.putExtra(METER_DATA, (HashMap)meterData);
        if (blueToothService != null) {
            LocalBroadcastManager.getInstance(blueToothService).sendBroadcast(intent);
        } else {
            LocalBroadcastManager
                    .getInstance(usbService)
                    .sendBroadcast(intent);
        }
    }

    /**
     * Carries one string extra; in this class it is used for SERIAL_NUMBER and
     * NO_SIGNAL_FROM_SCALES.
     */
    void sendIntentToActivities(String name, String value) {
        Intent intent = new Intent("bluetooth-data");
        intent.putExtra(name, value);
        if (blueToothService != null) {
            LocalBroadcastManager.getInstance(blueToothService).sendBroadcast(intent);
        } else {
            LocalBroadcastManager
                    .getInstance(usbService)
                    .sendBroadcast(intent);
        }
    }

}
