/*
 * Stand-in for the thermal label printer (a device, not rebuilt here), for the example and tests.
 * It reads the frames written to its OutputStream (0x55 0x55 CMD LEN DATA... CHK 0xAA 0xAA), answers
 * each instruction that has a reply on its InputStream, and keeps the rows of each page.
 */
package com.melbebex.www.jcprintersdk.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class PrinterStandIn {
    /** Every instruction received, by CMD. */
    public final List<Integer> received = new ArrayList<>();
    /** The rows (dots only) of each ended page. */
    public final List<List<byte[]>> pages = new ArrayList<>();
    /** The last page height and copy count asked. */
    public int pageHeight;
    public int copies;

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private final Queue<Integer> replies = new ArrayDeque<>();
    private List<byte[]> page = new ArrayList<>();
    private int refusedCmd = -1;
    private int refusals;
    private int errorByte;

    /** What the project writes: instructions and rows. */
    public final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) {
            frame.write(b);
            byte[] f = frame.toByteArray();
            if (f.length >= 4 && f.length == (f[3] & 0xff) + 7) {
                frame.reset();
                receive(f);
            } else if (f.length <= 2 && b != 0x55) {
                frame.reset();
            }
        }
    };

    /** The printer's replies; -1 when it has nothing to say. */
    public final InputStream in = new InputStream() {
        @Override
        public int read() {
            Integer b = replies.poll();
            return b == null ? -1 : b;
        }
    };

    /** Answers the next {@code times} instructions {@code cmd} with 0x00 (refused, still printing). */
    public void refuse(int cmd, int times) {
        refuse(cmd, times, 0);
    }

    /** As {@link #refuse(int, int)}, but answering with an error frame 0xDB carrying {@code error} when it isn't 0. */
    public void refuse(int cmd, int times, int error) {
        refusedCmd = cmd;
        refusals = times;
        errorByte = error;
    }

    private void receive(byte[] f) {
        int cmd = f[2] & 0xff;
        int len = f[3] & 0xff;
        int check = cmd ^ len;
        for (int i = 0; i < len; i++) {
            check ^= f[4 + i] & 0xff;
        }
        if (f[4 + len] != (byte) check || f[5 + len] != (byte) 0xAA || f[6 + len] != (byte) 0xAA) {
            return;
        }
        received.add(cmd);
        int value = len >= 2 ? (f[4] & 0xff) << 8 | (f[5] & 0xff) : 0;
        boolean refused = cmd == refusedCmd && refusals > 0;
        if (refused) {
            refusals--;
            if (errorByte != 0) {
                reply(0xDB, errorByte);
                return;
            }
        }
        switch (cmd) {
            case 0x85:
                byte[] dots = new byte[len - 2];
                System.arraycopy(f, 6, dots, 0, dots.length);
                page.add(dots);
                return;
            case 0xA3:
                int rows = refused ? 0 : page.size();
                reply(0xB3, rows >> 8, rows);
                return;
            case 0x03:
                page = new ArrayList<>();
                break;
            case 0x13:
                pageHeight = value;
                break;
            case 0x15:
                copies = value;
                break;
            case 0xE3:
                if (!refused) {
                    pages.add(page);
                }
                break;
            case 0x01:
            case 0xF3:
                break;
            default:
                return;
        }
        reply(cmd + 1, refused ? 0 : 1);
    }

    private void reply(int cmd, int... data) {
        int check = cmd ^ data.length;
        replies.add(0x55);
        replies.add(0x55);
        replies.add(cmd);
        replies.add(data.length);
        for (int d : data) {
            replies.add(d & 0xff);
            check ^= d & 0xff;
        }
        replies.add(check);
        replies.add(0xAA);
        replies.add(0xAA);
    }
}
