/*
 * Renders a Code 128 barcode onto a white 384 x 160 bitmap, turns that bitmap into page data
 * through a small AbstractPrintTask subclass, and prints two copies to a PrinterStandIn whose
 * streams the job is bound to. The calls follow a fixed order. The callback is set first, then the
 * page data is built. startJob binds the streams, commitData sends the copies and endJob closes
 * the job. Idling the main looper then runs whatever was posted to it. Only after that are the
 * rows the device received read back and drawn on the console as a coarse character picture.
 */
package com.melbebex.www.jcprintersdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.AbstractPrintTask;
import com.melbebex.www.jcprintersdk.PagePrintTask;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.standin.PrinterStandIn;
import com.melbebex.www.jcprintersdk.util.EncodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/**
 * The README's example: a barcode label printed twice to the printer stand-in, under Robolectric.
 * Run it with {@code mvn -q test -Dtest=LabelPrintExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintExample {

    /** One printer: 8 dots per mm, 384 dots wide, no crop. */
    static class Printer extends AbstractPrintTask {
        @Override
        public float getScale() {
            return 8;
        }

        @Override
        public int getMaxWidth() {
            // At 8 dots per mm, 384 dots is 48 mm, the label width passed to generatePageData
            // below.
            return 384;
        }

        @Override
        public int[] computeMarginOffsets(int printerType, int orientation, double width, double height) {
            return new int[]{0, 0, 0, 0};
        }
    }

    static class Callback implements PrintCallback {
        public void onError(int errorCode) {
            System.out.println("error " + errorCode);
        }

        public void onError(int errorCode, int printState) {
            System.out.println("error " + errorCode + ", state " + printState);
        }

        public void onProgress(int pageIndex, int quantityIndex, HashMap<String, Object> customData) {
            System.out.println("progress: copy " + pageIndex + " of " + quantityIndex);
        }

        public void onRibbonUsed(double usedLength) {
        }

        public void onPause(boolean success) {
        }

        public void onResume(boolean success) {
        }
    }

    @Test
    public void printTwoLabels() {
        // A 48 x 20 mm label: a Code 128 barcode, 4 dots a module, with its text below
        Bitmap barcode = EncodeUtil.createBarcode("12345678", 20, 316, 120, 24, 30, 0);
        // 384 x 160 dots is 48 x 20 mm at the 8 dots per mm returned by getScale.
        Bitmap label = Bitmap.createBitmap(384, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(label);
        canvas.drawColor(Color.WHITE);
        // The barcode is placed 32 dots from the left and 20 from the top. The white fill drawn
        // first keeps every undrawn pixel white.
        canvas.drawBitmap(barcode, 32, 20, null);

        Printer printer = new Printer();
        PrinterStandIn device = new PrinterStandIn();
        Callback callback = new Callback();
        // Set before generatePageData so that errors found while building the page reach this
        // callback, as the page-data tests expect.
        printer.printCallback = callback;
        Object page = printer.generatePageData(0, label, 48f, 20f, 0, 0, 0, 0, 0);

        // This binds the device's streams to the printer; commitData and the progress reports that
        // follow take no streams of their own, so this call must come first.
        printer.startJob(callback, device.in, device.out);
        printer.commitData(new PagePrintTask(page, 2), "1", "example");
        printer.endJob(device.out, device.in, callback);
        // Progress reports are posted to the main looper, so they reach the callback only once it
        // is idled here.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("the printer holds " + device.pages.size() + " pages of " + device.pages.get(0).size() + " rows");
        System.out.println("first page, one character for 4 x 8 dots:");
        List<byte[]> rows = device.pages.get(0);
        // Every 8th row, starting at row 4, and every 4th dot, starting at dot 1, are sampled, so
        // each character stands for a 4 x 8 dot cell. A 48-byte row gives 96 characters.
        for (int y = 4; y < rows.size(); y += 8) {
            StringBuilder line = new StringBuilder();
            for (int x = 1; x < rows.get(y).length * 8; x += 4) {
                // x / 8 picks the byte and 0x80 >> (x % 8) picks the bit, most significant bit
                // first. For example, x = 13 tests bit 0x04 of byte 1, and a set bit prints '#'.
                line.append((rows.get(y)[x / 8] & (0x80 >> (x % 8))) != 0 ? '#' : '.');
            }
            System.out.println(line);
        }
    }
}
