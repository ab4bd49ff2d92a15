/*
 * Builds framed instructions, writes them to the printer's output stream and reads the reply with
 * DataProcess.readFrame. send turns that reply into a result code. The fixed-size instructions
 * such as start, page start, page height and copies each go out through send, so each is refused
 * with -1 while sCancelJob is set.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 向打印机发送指令并读取回复
 */
public class DataSend {
    public static final int CMD_START = 0x01;
    public static final int CMD_PAGE_START = 0x03;
    public static final int CMD_PAGE_HEIGHT = 0x13;
    public static final int CMD_TIMES = 0x15;
    public static final int CMD_ROW = 0x85;
    public static final int CMD_STATUS = 0xA3;
    public static final int CMD_END_PAGE = 0xE3;
    public static final int CMD_END_PRINT = 0xF3;

    /**
     * 取消打印：置位时下面的指令不再发送，直接失败
     */
    public static volatile boolean sCancelJob = false;

    /**
     * 组帧：0x55 0x55 CMD LEN DATA… CHK 0xAA 0xAA，CHK 为 CMD、LEN 与各 DATA 字节的异或
     */
    public static byte[] frame(int cmd, byte[] data) {
        // Seven bytes of overhead: the two header bytes, CMD, LEN, the checksum and the two tail
        // bytes.
        byte[] frame = new byte[data.length + 7];
        frame[0] = 0x55;
        frame[1] = 0x55;
        frame[2] = (byte) cmd;
        // LEN is a single byte, so only the low 8 bits of data.length are written.
        frame[3] = (byte) data.length;
        int check = cmd ^ data.length;
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = data[i];
            // A negative data byte sign-extends into check, but only the low 8 bits are stored
            // below, so the result equals the XOR of the unsigned bytes. For example, 0x85 ^ 12 ^
            // 7 ^ 0xff keeps exactly those 8 bits.
            check ^= data[i];
        }
        frame[4 + data.length] = (byte) check;
        frame[5 + data.length] = (byte) 0xAA;
        frame[6 + data.length] = (byte) 0xAA;
        return frame;
    }

    public static void writeData(OutputStream outputStream, byte[] data) throws IOException {
        outputStream.write(data);
        // Flushed so the instruction reaches the printer before the caller waits on its reply.
        outputStream.flush();
    }

    public static int printStartInstructionSend(OutputStream outputStream, InputStream inputStream) {
        return send(CMD_START, new byte[]{1}, outputStream, inputStream);
    }

    public static int printPageStartInstructionSend(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return send(CMD_PAGE_START, new byte[]{1}, outputStream, inputStream);
    }

    public static int printPageHeightInstructionSend(int pageHeight, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return send(CMD_PAGE_HEIGHT, twoBytes(pageHeight), outputStream, inputStream);
    }

    public static int printTimesInstructionSend(int printTimes, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return send(CMD_TIMES, twoBytes(printTimes), outputStream, inputStream);
    }

    static byte[] twoBytes(int value) {
        // Big-endian, low 16 bits only: 450 becomes 0x01 0xC2.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * 取消时不发送；否则见 {@link #result}
     */
    static int send(int cmd, byte[] data, OutputStream outputStream, InputStream inputStream) {
        if (sCancelJob) {
            return -1;
        }
        return result(cmd, exchange(cmd, data, outputStream, inputStream));
    }

    /**
     * 发送一条指令并读取回复帧，写入失败时为 null
     */
    static byte[] exchange(int cmd, byte[] data, OutputStream outputStream, InputStream inputStream) {
        try {
            writeData(outputStream, frame(cmd, data));
        } catch (IOException e) {
            return null;
        }
        // Returns null when the reply does not parse; ignored error frames have already been
        // skipped by readFrame.
        return DataProcess.readFrame(inputStream);
    }

    /**
     * @return 0 完成；-1 拒绝、无回复或流失败；打印机发来错误帧时为其错误字节
     */
    static int result(int cmd, byte[] reply) {
        // A reply needs a command byte and at least one data byte to be judged.
        if (reply == null || reply.length < 2) {
            return -1;
        }
        if ((reply[0] & 0xff) == DataProcess.CMD_ERROR) {
            // The printer's error byte comes back as 0 to 255, which callers receive as an error
            // code.
            return reply[1] & 0xff;
        }
        // Success means the reply command is the sent command plus one and its first data byte is
        // 1. For example, CMD_START 0x01 expects 0x02 with data 1; data 0 gives -1.
        return (reply[0] & 0xff) == cmd + 1 && reply[1] == 1 ? 0 : -1;
    }
}
