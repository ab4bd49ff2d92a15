/*
 * Reads one reply frame straight from the stream, byte by byte, and returns null at the first byte
 * that does not fit the layout. It does not search forward for the next header. Error frames whose
 * error byte is in the list set by setIgnoredErrors are dropped, and reading goes on with the next
 * frame. DataSend calls this after every instruction it writes.
 */
package com.melbebex.www.jcprintersdk.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取打印机的回复帧：0x55 0x55 CMD LEN DATA… CHK 0xAA 0xAA
 */
public class DataProcess {
    /**
     * 打印机的错误帧，DATA 为一个错误字节
     */
    public static final int CMD_ERROR = 0xDB;

    /**
     * Replaced as a whole by setIgnoredErrors, which stores the given array itself. It starts
     * empty, so at first no error frame is skipped.
     */
    private static volatile byte[] ignoredErrors = new byte[0];

    /**
     * 这些错误字节的错误帧被跳过，不作为回复返回
     */
    public static void setIgnoredErrors(byte[] errors) {
        ignoredErrors = errors;
    }

    /**
     * 读取一个回复帧，跳过被忽略的错误帧
     *
     * @return CMD 后接 DATA；流结束、读取失败或帧头、校验、帧尾不对时为 null
     */
    public static byte[] readFrame(InputStream in) {
        try {
            while (true) {
                // InputStream.read returns -1 at end of stream, which also fails this test and
                // ends the read with null.
                if (in.read() != 0x55 || in.read() != 0x55) {
                    return null;
                }
                int cmd = in.read();
                int len = in.read();
                if (cmd < 0 || len < 0) {
                    return null;
                }
                // len is 0 to 255, so the returned array holds 1 to 256 bytes: the command byte,
                // then the data.
                byte[] frame = new byte[1 + len];
                frame[0] = (byte) cmd;
                // The checksum is the XOR of CMD, LEN and each DATA byte. For example, cmd 0xF4,
                // len 1 and data 1 give 0xF4 ^ 1 ^ 1 = 0xF4.
                int check = cmd ^ len;
                for (int i = 1; i <= len; i++) {
                    int b = in.read();
                    if (b < 0) {
                        return null;
                    }
                    frame[i] = (byte) b;
                    check ^= b;
                }
                // Every value XORed in is 0 to 255, so check stays in that range and can be
                // compared directly with the int from read.
                if (in.read() != check || in.read() != 0xAA || in.read() != 0xAA) {
                    return null;
                }
                // An error frame with no data byte is returned rather than skipped, and so is any
                // error byte that is not ignored.
                if (cmd != CMD_ERROR || len < 1 || !isIgnored(frame[1])) {
                    return frame;
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean isIgnored(byte error) {
        for (byte ignored : ignoredErrors) {
            if (ignored == error) {
                return true;
            }
        }
        return false;
    }
}
