/*
 * Checks the three ways of building a PrintPageData on the TestSupport Printer: label JSON, a
 * Bitmap and raw pixel bytes. Each test checks the page size, the resulting dot picture and, for
 * JSON, the framed row bytes. Bad input must give a specific error code, either through the
 * Recorder callback or as a PrinterException.
 */
package com.melbebex.www.jcprintersdk;

import static com.melbebex.www.jcprintersdk.TestSupport.*;
import static org.junit.Assert.*;

import com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Jobs 1-3: label JSON, Bitmaps and raw pixels to PrintPageData. */
@RunWith(RobolectricTestRunner.class)
public class PageDataTest {
    private final Printer printer = new Printer();
    private final Recorder callback = new Recorder();

    {
        printer.printCallback = callback;
    }

    @Test
    public void labelJsonBecomesFramedRows() {
        PrintPageData page = (PrintPageData) printer.generatePageData(label(), device(""), 0);

        // 80 x 40 dots is the 10 x 5 mm label at 8 dots per mm.
        assertEquals(80, page.pageWidth);
        assertEquals(40, page.pageHeight);
        assertEquals(10, page.widthMm, 0);
        assertEquals(2, printer.printQuantity);
        assertEquals(square(80, 40, 8, 16, 0, 8), picture(page.data, 80));
        assertEquals(1, page.blocks.length);
        assertEquals(40, page.blocks[0].lines.length);
        // 0x85, row 7, ten bytes of dots (the second one black), checksum, tail
        byte[] row7 = {0x55, 0x55, (byte) 0x85, 12, 0, 7, 0, (byte) 0xff, 0, 0, 0, 0, 0, 0, 0, 0, (byte) (0x85 ^ 12 ^ 7 ^ 0xff), (byte) 0xaa, (byte) 0xaa};
        assertArrayEquals(row7, page.blocks[0].lines[7].data);
        // A successful build reports nothing to the callback.
        assertTrue(callback.calls.isEmpty());
    }

    @Test
    public void labelJsonTurnsClockwiseForOrientation90() {
        PrintPageData page = (PrintPageData) printer.generatePageData(label(), device(",\"orientation\":90"), 0);

        assertEquals(90, page.orientation);
        assertEquals(square(40, 80, 32, 40, 8, 16), picture(page.data, 40));
    }

    @Test
    public void labelJsonCropsByMarginOffsets() {
        // The page shrinks from 80 x 40 to 73 x 37 dots. The first and third offsets remove the 1
        // + 2 = 3 rows, and the second and fourth remove the 4 + 3 = 7 dots.
        printer.crop = new int[]{1, 4, 2, 3};
        PrintPageData page = (PrintPageData) printer.generatePageData(label(), device(""), 0);

        assertEquals(73, page.pageWidth);
        assertEquals(square(73, 37, 4, 12, 0, 7), picture(page.data, 73));
    }

    @Test
    public void badLabelInputReachesOnErrorWithItsCode() {
        // The codes expected below follow this order: zero width gives 6147 and orientation 45
        // gives 6400. The three margin cases (three values, a negative value, margins wider than
        // the page) each give 5376. Unparseable device JSON and an empty label object each give
        // 6656.
        String[] devices = {device(",\"width\":0"), device(",\"orientation\":45"), device(",\"margin\":[1,1,1]"),
                device(",\"margin\":[-1,0,0,0]"), device(",\"margin\":[3,0,3,0]"), "not json"};
        for (String device : devices) {
            assertNull(printer.generatePageData(label(), device, 0));
        }
        assertNull(printer.generatePageData("{}", device(""), 0));
        assertEquals(Arrays.asList("error 6147", "error 6400", "error 5376", "error 5376", "error 5376", "error 6656", "error 6656"), callback.calls);
        // Also checks the printer's state after the failed builds.
        assertEquals(3, printer.state.get());
    }

    @Test
    public void bitmapBecomesPageData() {
        PrintPageData page = (PrintPageData) printer.generatePageData(0, squareImage(), 10f, 5f, 0, 0, 0, 0, 0);

        assertEquals(80, page.pageWidth);
        assertEquals(square(80, 40, 8, 16, 0, 8), picture(page.data, 80));
        // For a bitmap, an orientation of 45 is reported as 6656, whereas label JSON reports 6400.
        assertNull(printer.generatePageData(45, squareImage(), 10f, 5f, 0, 0, 0, 0, 0));
        assertEquals(Arrays.asList("error 6656"), callback.calls);
    }

    @Test
    public void rawPixelsBecomePageDataWithPixelMargins() {
        // 16 x 4 pixels at 4 bytes each, all white at first.
        byte[] argb = new byte[16 * 4 * 4];
        Arrays.fill(argb, (byte) 0xff);
        for (int x = 0; x < 16; x++) {
            argb[(16 + x) * 4 + 2] = 0;   // row 1 is dark: its green byte is 0
        }
        PrintPageData page = (PrintPageData) printer.generatePageData(0, argb, 16, 4, 0, 0, 0, 0, 0);
        assertEquals(square(16, 4, 0, 16, 1, 2), picture(page.data, 16));
        // 16 dots at 8 dots per mm is 2 mm.
        assertEquals(2, page.widthMm, 0);

        page = (PrintPageData) printer.generatePageData(0, argb, 16, 4, 0, 3, 0, 0, 0);
        // With a left margin of 3, the expected picture leaves the first 3 dots of the dark row
        // white.
        assertEquals(square(16, 4, 3, 16, 1, 2), picture(page.data, 16));
    }

    @Test
    public void rawPixelsRejectShortDataTooWideAndBadMargins() {
        // 10 bytes is fewer than the 4 x 4 x 4 = 64 needed. A 400-dot-wide page gets the same 6147
        // as a zero width. Margins of 3 + 3 on a width of 4, and a negative margin, both give
        // 5376.
        assertEquals(6656, code(new byte[10], 4, 4, 0, 0));
        assertEquals(6147, code(new byte[400 * 4], 400, 1, 0, 0));
        assertEquals(5376, code(new byte[16 * 4], 4, 4, 3, 3));
        assertEquals(5376, code(new byte[16 * 4], 4, 4, -1, 0));
    }

    /**
     * Returns 0 when generatePageData throws nothing, otherwise the thrown code.
     */
    private int code(byte[] argb, int width, int height, int left, int right) {
        try {
            printer.generatePageData(0, argb, width, height, 0, left, 0, right, 0);
            return 0;
        } catch (PrinterException e) {
            return e.errorCode;
        }
    }
}
