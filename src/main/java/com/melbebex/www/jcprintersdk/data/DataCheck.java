/*
 * Sends the end-of-page and end-of-print instructions and asks the printer how many rows of the
 * current page it has received. Every exchange goes through DataSend's framing and reply reading.
 * checkEndJob calls DataSend.exchange directly instead of send, so it still goes out after
 * sCancelJob is set. printCheckData200 does the same, and it asks nothing when idle is true.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 页结束、打印结束与行数校验
 */
public class DataCheck {

    /**
     * 发送页结束指令
     *
     * @return 0 完成，否则同 DataSend 的发送结果
     */
    public static int checkEndPage(int tries, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // One exchange, judged by DataSend.result: a reply of 0xE4 with data byte 1 gives 0.
        // Because this goes through send, it returns -1 without writing while sCancelJob is set.
        return DataSend.send(DataSend.CMD_END_PAGE, new byte[]{1}, outputStream, inputStream);
    }

    /**
     * 发送打印结束指令，取消时也发送；打印机回复仍在打印时再次询问，最多 tries 次
     *
     * @return 0 完成，否则同 DataSend 的发送结果
     */
    public static int checkEndJob(int tries, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // The printer counts as still printing when it replies 0xF4 with data byte 0. In that case
        // the loop waits 100 ms and asks again, until the count reaches tries. For example, two
        // such replies followed by a success mean 3 instructions are sent.
        for (int i = 1; ; i++) {
            byte[] reply = DataSend.exchange(DataSend.CMD_END_PRINT, new byte[]{1}, outputStream, inputStream);
            boolean printing = reply != null && reply.length > 1 && (reply[0] & 0xff) == DataSend.CMD_END_PRINT + 1 && reply[1] == 0;
            if (!printing || i >= tries) {
                // On the last try a still-printing reply reaches result with data byte 0 and so
                // yields -1.
                return DataSend.result(DataSend.CMD_END_PRINT, reply);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it. The method then
                // returns -1 without asking again.
                Thread.currentThread().interrupt();
                return -1;
            }
        }
    }

    /**
     * 询问打印机本页已收到的行数
     *
     * @param index 第几次校验
     * @param idle  没有任务在运行时为 true，此时不询问，直接返回 false
     * @return 打印机至少收到 index × 200 行时为 true
     */
    public static boolean printCheckData200(OutputStream outputStream, InputStream inputStream, int index, boolean idle) {
        if (idle) {
            return false;
        }
        byte[] reply = DataSend.exchange(DataSend.CMD_STATUS, new byte[]{1}, outputStream, inputStream);
        // Only a reply whose command byte is 0xB3 and that carries at least two data bytes is
        // read; anything else counts as not enough rows yet.
        if (reply == null || reply.length < 3 || (reply[0] & 0xff) != 0xB3) {
            return false;
        }
        // The count is a big-endian two-byte value. A reply of 0xB3 0x01 0x90 gives 400, which is
        // true for index 2 (400) and false for index 3 (600).
        return ((reply[1] & 0xff) << 8 | (reply[2] & 0xff)) >= index * 200;
    }
}
