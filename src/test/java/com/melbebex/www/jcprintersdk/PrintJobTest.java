/*
 * Runs whole print jobs against a PrinterStandIn. The tests read back the command bytes the device
 * received, the pages of rows it stored, its page height and its copy count. Its refuse method
 * makes a command fail a given number of times, optionally with a given error byte. Between them
 * the tests cover a normal two-copy job, pause, resume and cancel, end of print being asked again,
 * each refused instruction's error code and some small helpers.
 */
package com.melbebex.www.jcprintersdk;

import static com.melbebex.www.jcprintersdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException;
import com.melbebex.www.jcprintersdk.standin.PrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Jobs 4-7: print jobs over the printer's streams, pause, resume, cancel, failures and helpers. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {
    private final Printer printer = new Printer();
    private final Recorder callback = new Recorder();
    private final PrinterStandIn device = new PrinterStandIn();

    /** A 16-dot page of 450 rows, dark on row 300. */
    private PrintPageData page() {
        // 16 x 450 pixels at 4 bytes each is 28,800 bytes, all white.
        byte[] argb = new byte[16 * 450 * 4];
        Arrays.fill(argb, (byte) 0xff);
        // Darkens pixel (x 5, row 300). Dot 5 is bit 0x80 >> 5 = 0x04 of the first dot byte, which
        // is what the assertion on row 300 checks.
        argb[(300 * 16 + 5) * 4 + 1] = 0;
        return (PrintPageData) printer.generatePageData(0, argb, 16, 450, 0, 0, 0, 0, 0);
    }

    private void print(int copies) {
        printer.commitData(new PagePrintTask(page(), copies), "1", "job");
        // Runs the progress reports posted to the main looper, so they are recorded before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(int cmd) {
        // cmd is boxed to an Integer, so it matches the Integer command bytes in received.
        return Collections.frequency(device.received, cmd);
    }

    @Test
    public void twoCopiesReachThePrinterWithProgress() {
        printer.startJob(callback, device.in, device.out);
        PrintPageData page = page();
        print(2);
        assertTrue(printer.endJob(device.out, device.in, callback));

        assertEquals(2, device.pages.size());
        for (List<byte[]> rows : device.pages) {
            assertEquals(450, rows.size());
            for (int row = 0; row < 450; row++) {
                byte[] line = page.blocks[row / 200].lines[row % 200].data;
                // Drops the 6 leading bytes (header, CMD, LEN, row number) and the 3 trailing
                // bytes (checksum, tail), which leaves the dot bytes the device stores.
                assertArrayEquals(Arrays.copyOfRange(line, 6, line.length - 3), rows.get(row));
            }
            assertEquals(0x04, rows.get(300)[0]);
        }
        assertEquals(450, device.pageHeight);
        assertEquals(Arrays.asList("progress 1/2", "progress 2/2"), callback.calls);
        assertEquals(1, count(0x01));
        // 450 rows give a status check after rows 200 and 400 of each copy, 2 x 2 = 4 in all.
        assertEquals(4, count(0xA3));   // after rows 200 and 400 of each copy
        assertEquals(1, count(0xF3));
        assertEquals(Integer.valueOf(0xF3), device.received.get(device.received.size() - 1));
        // After a normal endJob the state is back to 0 and the shared notifier reports idle.
        assertEquals(0, printer.state.get());
        assertTrue(PrintStatusNotifier.getInstance().isIdle());
    }

    @Test
    public void startJobAndCopiesInstructionsGoOutOnTheBoundStreams() {
        printer.startJob(callback, device.in, device.out);
        printer.startJob(callback);
        printer.sendPrintTimes(3);

        // Only start and copies are sent, which shows the callback-only startJob adds no
        // instruction.
        assertEquals(Arrays.asList(0x01, 0x15), device.received);
        assertEquals(3, device.copies);
        assertEquals(1, printer.state.get());
        device.refuse(0x15, 1);
        assertEquals(5632, timesCode());
        // With an error byte supplied, the printer's own byte, 0x21, comes back as the error code
        // instead of 5632.
        device.refuse(0x15, 1, 0x21);
        assertEquals(0x21, timesCode());
    }

    private int timesCode() {
        try {
            printer.sendPrintTimes(1);
            return 0;
        } catch (PrinterException e) {
            return e.errorCode;
        }
    }

    @Test
    public void pauseResumeAndCancel() {
        printer.startJob(callback, device.in, device.out);
        print(1);
        printer.pause(device.in, device.out);
        // The state is 6 while paused, and a page committed now never reaches the device.
        assertEquals(6, printer.state.get());
        print(1);   // dropped while paused
        assertEquals(1, device.pages.size());

        printer.resume(device.in, device.out);
        print(1);   // starts again
        assertEquals(2, device.pages.size());
        // After resume the next job sends a fresh start instruction, which makes two in all.
        assertEquals(2, count(0x01));

        printer.cancelJob(device.out, device.in, callback);
        assertTrue(printer.isStopped());
        assertEquals(2, count(0xF3));
        printer.endJob(device.out, device.in, callback);
        // The cancel has already sent end of print, so endJob does not send it again.
        assertEquals(2, count(0xF3));
        assertEquals(Arrays.asList("progress 1/1", "pause true", "resume true", "progress 1/1"), callback.calls);
    }

    @Test
    public void cancelAfterPauseAndEndAfterPauseSendNoSecondEnd() {
        printer.startJob(callback, device.in, device.out);
        print(1);
        printer.pause(device.in, device.out);
        printer.cancelJob(device.out, device.in, callback);
        printer.endJob(device.out, device.in, callback);
        // A cancel while paused sends end of print once, and endJob after it adds none.
        assertEquals(1, count(0xF3));
        assertEquals(0, printer.state.get());
    }

    @Test
    public void endPrintIsAskedAgainWhileThePrinterIsStillPrinting() {
        printer.startJob(callback, device.in, device.out);
        print(1);
        // Two still-printing replies mean endJob asks three times before it succeeds, without
        // reporting an error.
        device.refuse(0xF3, 2);
        assertTrue(printer.endJob(device.out, device.in, callback));
        assertEquals(3, count(0xF3));
        assertEquals(Arrays.asList("progress 1/1"), callback.calls);
    }

    @Test
    public void refusedInstructionsReportTheirCodes() {
        // Each pair is the refused command byte and the error code the callback must receive for
        // it.
        int[][] refusals = {{0x01, 2306}, {0x03, 5637}, {0x13, 5642}, {0xA3, 1539}, {0xE3, 5638}};
        for (int[] refusal : refusals) {
            Printer printer = new Printer();
            PrinterStandIn device = new PrinterStandIn();
            Recorder callback = new Recorder();
            printer.startJob(callback, device.in, device.out);
            // Integer.MAX_VALUE makes the device refuse this command every time.
            device.refuse(refusal[0], Integer.MAX_VALUE);
            printer.commitData(new PagePrintTask(page(), 1), "1", "job");
            assertEquals(Arrays.asList("error " + refusal[1]), callback.calls);
            // After a refusal the state is 4 and no page reached the device.
            assertEquals(4, printer.state.get());
            assertTrue(device.pages.isEmpty());
        }

        printer.startJob(callback, device.in, device.out);
        device.refuse(0xF3, Integer.MAX_VALUE);
        assertTrue(printer.endJob(device.out, device.in, callback));
        // A constant refusal yields 15 end-of-print instructions, then a single two-argument
        // onError with code 5632 and state 3.
        assertEquals(15, count(0xF3));
        assertEquals(Arrays.asList("error 5632 3"), callback.calls);
    }

    @Test
    public void stoppedJobReportsNoErrors() {
        printer.startJob(callback, device.in, device.out);
        printer.cancelJob(device.out, device.in, callback);
        // Once the job is stopped, an exception passed to handleException is not reported to the
        // callback.
        printer.handleException(new PrinterException(1539));
        assertEquals(Arrays.asList(0xF3), device.received);
        assertTrue(callback.calls.isEmpty());
    }

    @Test
    public void helpers() {
        assertEquals(80, printer.mm2Pix(10));
        assertEquals(81, printer.mm2Pix(10.05));
        byte[] source = {1, 2, 3, 1, 2, 4};
        // The pattern {1, 2} searched from index 1 is found at 3. {2, 4, 5} would run past the
        // end, {2, 4} does not fit within the end index 5, and a null source gives -1.
        assertEquals(3, printer.indexOfBytes(source, new byte[]{1, 2}, 1, 6));
        assertEquals(-1, printer.indexOfBytes(source, new byte[]{2, 4, 5}, 0, 6));
        assertEquals(-1, printer.indexOfBytes(source, new byte[]{2, 4}, 0, 5));
        assertEquals(-1, printer.indexOfBytes(null, new byte[]{1}, 0, 6));

        printer.printCallback = callback;
        HashMap<String, Object> feedback = new HashMap<>();
        feedback.put("page", 1);
        printer.reportProgressDetail(1, 3, feedback);
        printer.reportRibbonUsed(1.5);
        // Progress and ribbon reports are posted, so nothing reaches the callback until the main
        // looper is idled.
        assertTrue(callback.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("progress 1/3 {page=1}", "ribbon 1.5"), callback.calls);
    }
}
