/*
 * Drives AbstractPrintTask2 through the Printer2 subclass from TestSupport, which fixes 8 dots per
 * mm, a 384-dot width limit, a zero crop and a print multiple of 8. Each test turns a label JSON,
 * a Bitmap or raw 4-byte pixels into a page, or a job JSON into job info. It then compares the
 * result with an expected picture or value, while the Recorder shows which error codes reached
 * onError. Bad input is expected to come back as null with one onError call, though some cases
 * throw a PrinterException or JSONException instead. The last test checks that startJob swaps the
 * callback and clears the started flag.
 */
package com.melbebex.www.jcprintersdk;

import static com.melbebex.www.jcprintersdk.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Jobs 8-12: AbstractPrintTask2's page bitmaps, job info and job state. */
@RunWith(RobolectricTestRunner.class)
public class PrintTask2Test {
    private final Printer2 printer = new Printer2();
    private final Recorder callback = new Recorder();

    {
        // This runs for each test instance, and JUnit builds a new instance per test, so every
        // test starts with an empty Recorder wired in as printCallback.
        printer.printCallback = callback;
    }

    /** '#' for opaque black, '.' for opaque white, '?' for anything else. */
    private static String picture(Bitmap bitmap) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Only exact opaque black and white count, so a grey, tinted or transparent pixel
                // shows as '?' and stops the expected picture from matching.
                sb.append(pixel == 0xff000000 ? '#' : pixel == 0xffffffff ? '.' : '?');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void labelJsonBecomesBlackAndWhiteBitmap() {
        // A label of 10 x 5 mm at 8 dots per mm gives an 80 x 40 page, with the image's square at
        // x 8..15, y 0..7.
        Bitmap page = (Bitmap) printer.generatePageData(label(), device(""), 0);
        assertEquals(square(80, 40, 8, 16, 0, 8), picture(page));

        // Turned a quarter clockwise, the page becomes 40 x 80 and the square moves to x 32..39
        // (40 - 1 - old y) and y 8..15 (the old x).
        page = (Bitmap) printer.generatePageData(label(), device(",\"orientation\":90"), 0);
        assertEquals(square(40, 80, 32, 40, 8, 16), picture(page));
        // The quantity is taken from the device JSON's printQuantity of 2.
        assertEquals(2, printer.printQuantity);
    }

    @Test
    public void badLabelInputReachesOnError() {
        // In order, the test expects 6147 for a negative height and 6400 for an orientation that
        // isn't a quarter turn. It expects 5376 for a two-entry margin and for side margins of 48
        // dots each (96 > 80), and 6656 for a device JSON that is an array.
        String[] devices = {device(",\"height\":-1"), device(",\"orientation\":1"), device(",\"margin\":[0,0]"),
                device(",\"margin\":[0,6,0,6]"), "[]"};
        for (String device : devices) {
            assertNull(printer.generatePageData(label(), device, 0));
        }
        // A label that isn't JSON also gives 6656, the sixth recorded call.
        assertNull(printer.generatePageData("nothing", device(""), 0));
        assertEquals(Arrays.asList("error 6147", "error 6400", "error 5376", "error 5376", "error 6656", "error 6656"), callback.calls);
        // After these errors the printer is expected to be left in state 3.
        assertEquals(3, printer.state);
    }

    @Test
    public void bitmapBecomesBlackAndWhiteBitmap() {
        // The first argument is the orientation: 0 keeps the 80 x 40 image as drawn, while 30 is
        // refused with 6400, like the label orientation of 1.
        Bitmap page = (Bitmap) printer.generatePageData(0, squareImage(), 10f, 5f, 0, 0, 0, 0, 0);
        assertEquals(square(80, 40, 8, 16, 0, 8), picture(page));
        assertNull(printer.generatePageData(30, squareImage(), 10f, 5f, 0, 0, 0, 0, 0));
        assertEquals(Arrays.asList("error 6400"), callback.calls);
    }

    @Test
    public void rawPixelsBecomeBitmapWithMillimetreMargins() {
        byte[] argb = new byte[24 * 2 * 4];
        Arrays.fill(argb, (byte) 0);   // all black
        // The array holds 24 x 2 pixels at 4 bytes each, and the sixth argument is the left margin
        // in mm. A margin of 1 mm blanks the first 8 columns, and the page stays 24 wide.
        Bitmap page = (Bitmap) printer.generatePageData(1, argb, 24, 2, 0, 1, 0, 0, 0);
        assertEquals(square(24, 2, 8, 24, 0, 2), picture(page));

        // A 1 x 1 page needs 4 bytes, so 3 gives 6656, and 385 dots exceed the 384 limit (6147). A
        // left margin of 3 mm (24 dots) on a 16-dot row, or a negative one, gives 5376.
        assertEquals(6656, code(new byte[3], 1, 1, 0));
        assertEquals(6147, code(new byte[385 * 4], 385, 1, 0));
        assertEquals(5376, code(new byte[16 * 4], 16, 1, 3));
        assertEquals(5376, code(new byte[16 * 4], 16, 1, -1));
    }

    /**
     * Returns the PrinterException's code, or 0 when the raw-pixel call succeeds; these failures
     * arrive as a thrown exception.
     */
    private int code(byte[] argb, int width, int height, int left) {
        try {
            printer.generatePageData(1, argb, width, height, 0, left, 0, 0, 0);
            return 0;
        } catch (PrinterException e) {
            return e.errorCode;
        }
    }

    @Test
    public void cropIsAskedWithOrientationDensityAndPixelSize() {
        final StringBuilder asked = new StringBuilder();
        Printer2 cropping = new Printer2() {
            @Override
            public int[] computeCropRect(int orientation, int dpi, int width, int height) {
                asked.append(orientation).append(' ').append(dpi).append(' ').append(width).append('x').append(height).append(';');
                return new int[]{0, 0, 0, Math.max(0, width - getMaxWidth())};   // the dots past 384 on the right
            }
        };
        cropping.printCallback = callback;
        // The density 5 is expected as the crop request's second value.
        cropping.printDensity = 5;
        cropping.generatePageData(label(), device(",\"orientation\":90"), 3);
        cropping.generatePageData(90, squareImage(), 10f, 5f, 0, 0, 0, 0, 0);
        // The first argument, 2, takes the density's place in the request, and without the crop
        // this 400-dot row would exceed 384.
        Bitmap page = (Bitmap) cropping.generatePageData(2, new byte[400 * 4], 400, 1, 0, 0, 0, 0, 0);
        // Job info asks for 50 x 5 mm, which is 400 x 40 dots, with orientation 0 when none is
        // given.
        cropping.prepareJobInfo("{}", "{\"printerImageProcessingInfo\":{\"width\":50,\"height\":5}}");

        // The label and the bitmap both report 80x40, the size before the quarter turn.
        assertEquals("90 5 80x40;90 5 80x40;0 2 400x1;0 5 400x40;", asked.toString());
        assertEquals(384, page.getWidth());
        // No call reached onError, so the crop kept every width within the limit.
        assertTrue(callback.calls.isEmpty());
    }

    @Test
    public void jobInfoGetsPixelMarginsCropAndMultiple() throws JSONException {
        // Margins go through mm2Pix, ceil(mm * 8): 1 → 8, 0.5 → 4, 0 → 0, 2 → 16. The replace
        // drops any trailing .0 the JSON array prints.
        String job = "{\"printerImageProcessingInfo\":{\"printQuantity\":3,\"width\":10.9,\"height\":5,\"orientation\":0,\"margin\":[1,0.5,0,2]}}";
        JSONObject info = printer.prepareJobInfo("{}", job).getJSONObject("printerImageProcessingInfo");
        assertEquals("[8,4,0,16]", info.getJSONArray("margin").toString().replace(".0", ""));
        // imageCrop comes from computeCropRect and printMultiple from getPrintMultiple.
        assertEquals("[0,0,0,0]", info.getJSONArray("imageCrop").toString());
        assertEquals(8, info.getInt("printMultiple"));
        assertEquals(3, printer.parsePrintQuantity(job));

        // Without a margin entry, the info still gets four zero margins.
        info = printer.prepareJobInfo("{}", "{\"printerImageProcessingInfo\":{\"width\":10,\"height\":5}}").getJSONObject("printerImageProcessingInfo");
        assertEquals("[0,0,0,0]", info.getJSONArray("margin").toString());

        // Both payloads must parse as JSON objects; an empty string or an array fails.
        assertTrue(printer.areJsonPayloadsValid("{}", "{\"a\":1}"));
        assertFalse(printer.areJsonPayloadsValid("", "{}"));
        assertFalse(printer.areJsonPayloadsValid("{}", "[1]"));
    }

    @Test
    public void badJobInfo() {
        // Margin entries 1 and 3 run across the turned page's width, and 0 and 2 across its
        // height. 3 mm + 3 mm is 48 dots, beyond the 40 dots across at 90° here and the 40-dot
        // height at 0° next.
        String tooWide = "{\"printerImageProcessingInfo\":{\"width\":10,\"height\":5,\"orientation\":90,\"margin\":[0,3,0,3]}}";
        assertNull(printer.prepareJobInfo("{}", tooWide));
        assertNull(printer.prepareJobInfo("{}", "{\"printerImageProcessingInfo\":{\"width\":10,\"height\":5,\"orientation\":0,\"margin\":[3,0,3,0]}}"));
        // A negative margin is refused as well.
        assertNull(printer.prepareJobInfo("{}", "{\"printerImageProcessingInfo\":{\"width\":10,\"height\":5,\"orientation\":0,\"margin\":[-1,0,0,0]}}"));
        // The same side margins at orientation 0 leave 32 of the 80 dots, so this one passes.
        assertNotNull(printer.prepareJobInfo("{}", tooWide.replace("90", "0")));
        assertEquals(Arrays.asList("error 5376", "error 5376", "error 5376"), callback.calls);
        try {
            // Leaving orientation out is thrown as PrinterException 1540.
            printer.prepareJobInfo("{}", "{\"printerImageProcessingInfo\":{\"width\":10,\"height\":5,\"margin\":[0,0,0,0]}}");
            fail();
        } catch (PrinterException e) {
            assertEquals(1540, e.errorCode);
        }
        try {
            // Without printerImageProcessingInfo, parsePrintQuantity throws a JSONException.
            printer.parsePrintQuantity("{}");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void jobStateReachesTheCallback() {
        Recorder other = new Recorder();
        // startJob is expected to clear the flag set here and to replace printCallback with the
        // Recorder passed in.
        printer.markStarted();
        printer.startJob(other);
        assertFalse(printer.jobStarted);
        assertTrue(printer.markStarted());
        assertTrue(printer.jobStarted);

        // Both calls take null arguments; state 2 follows a pause and state 1 a resume.
        printer.pause(null, null);
        assertEquals(2, printer.state);
        printer.resume(null, null);
        assertEquals(1, printer.state);
        // notifyPaused sets state 2 from another value too, here 4.
        printer.state = 4;
        printer.notifyPaused();
        assertEquals(2, printer.state);
        printer.notifyError(1234);
        // Every event went to the Recorder given to startJob, and none to the one set up front.
        assertEquals(Arrays.asList("pause true", "resume true", "pause true", "error 1234"), other.calls);
        assertTrue(callback.calls.isEmpty());
    }
}
