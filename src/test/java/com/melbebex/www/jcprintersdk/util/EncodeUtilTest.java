/*
 * Checks EncodeUtil's barcode and QR code bitmaps by size, by where dark pixels fall, and by
 * reading them back with ZXing. Each barcode type number is paired with its input and the text
 * ZXing should return, which for some types gains a check digit or a leading zero. Other tests
 * place the readable text below, above or nowhere, and compare the default shown text with an
 * explicit one. They also check whole-module widths at multiples of getBarCodeStandardWidth, and
 * that a QR logo covers the centre.
 */
package com.melbebex.www.jcprintersdk.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 13-15: barcodes, QR codes and their standard widths, read back with ZXing's own reader. */
@RunWith(RobolectricTestRunner.class)
public class EncodeUtilTest {

    /** Decodes the bitmap laid on white with a quiet zone (the codes have a transparent background and none). */
    private static String decode(Bitmap bitmap) throws NotFoundException {
        // The 60 pixels of white on each side give the quiet zone; the reader throws
        // NotFoundException when it finds no code.
        int w = bitmap.getWidth() + 120, h = bitmap.getHeight() + 120;
        Bitmap page = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        new Canvas(page).drawBitmap(bitmap, 60, 60, null);
        int[] pixels = new int[w * h];
        page.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private static boolean dark(Bitmap bitmap, int x, int y) {
        // Transparent pixels fail the alpha test, so they count as light whatever their colour.
        return Color.alpha(bitmap.getPixel(x, y)) > 128 && Color.red(bitmap.getPixel(x, y)) < 128;
    }

    private static boolean darkIn(Bitmap bitmap, int x0, int x1, int y0, int y1) {
        // Ranges are half-open, [x0, x1) and [y0, y1), and the scan stops at the first dark pixel.
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (dark(bitmap, x, y)) return true;
            }
        }
        return false;
    }

    @Test
    public void everyTypeGivesBarsOfTheAskedSizeThatReadBack() throws Exception {
        // Each row is {type, input, text read back}. 0123456 reads as 01234565, and 12345 as
        // 012345 for type 28, while type 21 drops the '-' from its input and gains a final 5.
        Object[][] cases = {{20, "ABC-123", "ABC-123"}, {21, "0123456789-0", "012345678905"}, {22, "0123456", "01234565"},
                {23, "590123412345", "5901234123457"}, {24, "1234567", "12345670"}, {25, "CODE39", "CODE39"},
                {26, "CODE93", "CODE93"}, {27, "12345", "12345"}, {28, "12345", "012345"}, {99, "any 128", "any 128"}};
        for (Object[] c : cases) {
            // After the content and type come width 300 and height 100, and the output must keep
            // exactly that size; the last argument 0 puts the text below.
            Bitmap code = EncodeUtil.createBarcode((String) c[1], (Integer) c[0], 300, 100, 20, 25, 0);
            String message = "type " + c[0];
            assertEquals(message, 300, code.getWidth());
            assertEquals(message, 100, code.getHeight());
            assertEquals(message, c[2], decode(code));
        }
    }

    @Test
    public void shownTextCarriesCheckDigitsAndCodabarStartStop() {
        // Each row gives the shown text the default should equal. Check digits are added, and type
        // 27 wraps bare digits in A...A, turns T...T into A...A, but keeps B...B.
        Object[][] cases = {{21, "01234567890", "012345678905"}, {22, "0123456", "01234565"}, {24, "1234567", "12345670"},
                {27, "123", "A123A"}, {27, "T12T", "A12A"}, {27, "B12B", "B12B"}, {27, "7", "A7A"}};
        for (Object[] c : cases) {
            int type = (Integer) c[0];
            Bitmap shown = EncodeUtil.createBarcode((String) c[1], type, 300, 100, 20, 25, 0);
            // sameAs compares pixels, so the explicit text must render exactly like the default.
            assertTrue("type " + type + " " + c[1], EncodeUtil.createBarcode((String) c[1], (String) c[2], type, 300, 100, 20, 25, 0).sameAs(shown));
        }
        // EAN-13 shows its 13 digits cut into the bars, the first one left of them
        Bitmap ean = EncodeUtil.createBarcode("590123412345", 23, 300, 100, 20, 25, 0);
        assertTrue(EncodeUtil.createBarcode("5901234123457", 23, 300, 100, 20, 25, 0).sameAs(ean));
        // The bars take 300 * 95 / 106, about 269 columns, leaving about 31 on the left. So
        // columns 0..31 hold the first digit at the bottom and nothing above it.
        assertTrue(darkIn(ean, 0, 32, 80, 100));      // the first digit, left of the bars (300 - 300 * 95 / 106)
        assertFalse(darkIn(ean, 0, 32, 0, 70));
        // Bars reach the top row but are absent from the bottom row, where the digits sit.
        assertTrue(darkIn(ean, 45, 150, 0, 1));
        assertFalse(darkIn(ean, 45, 150, 99, 100));   // the bars are cut under the digits
        // at twice the standard width the bars still fill their 95/106 share, right of the first digit
        ean = EncodeUtil.createBarcode("590123412345", 23, 190, 100, 20, 25, 0);
        // 190 is twice 95, and 190 * 95 / 106 is about 170, so the bars start at column 20 and run
        // to the right edge.
        assertTrue(darkIn(ean, 20, 23, 0, 1) && darkIn(ean, 187, 190, 0, 1));
        assertFalse(darkIn(ean, 0, 20, 0, 1));
        // at the standard width the output widens so that the first digit has room
        ean = EncodeUtil.createBarcode("590123412345", 23, 95, 100, 20, 25, 0);
        // At the bare standard width of 95 no room is left for the first digit, so the bitmap is
        // expected 100 wide, with that digit in columns 0..4.
        assertEquals(100, ean.getWidth());
        assertTrue(darkIn(ean, 0, 5, 80, 100));
    }

    @Test
    public void textGoesBelowAboveOrNowhere() throws Exception {
        Bitmap below = EncodeUtil.createBarcode("ABC-123", 20, 300, 100, 20, 25, 0);
        Bitmap above = EncodeUtil.createBarcode("ABC-123", 20, 300, 100, 20, 25, 1);
        Bitmap none = EncodeUtil.createBarcode("ABC-123", 20, 300, 100, 20, 25, 2);
        // The last argument places the text: 0 below, 1 above, 2 none.
        Bitmap custom = EncodeUtil.createBarcode("ABC-123", "shown", 20, 300, 100, 20, 25, 0);

        assertTrue(darkIn(below, 0, 300, 80, 100));
        assertTrue(darkIn(above, 0, 300, 0, 20));
        // With no text, the top and bottom rows match column by column, so the bars run the full
        // height. The below and above versions show the same bars, one at its top and the other at
        // its bottom.
        for (int x = 0; x < 300; x++) {
            assertEquals("column " + x, dark(none, x, 0), dark(none, x, 99));
            assertEquals("column " + x, dark(below, x, 0), dark(above, x, 99));
        }
        // Shown text that differs from the encoded content changes the picture.
        assertFalse(below.sameAs(custom));
        assertEquals("ABC-123", decode(none));
        // A width of 0 gives null.
        assertNull(EncodeUtil.createBarcode("ABC-123", 20, 0, 100, 20, 25, 0));
    }

    @Test
    public void widthsThatAreMultiplesOfTheStandardWidthKeepWholeModules() {
        int standard = EncodeUtil.getBarCodeStandardWidth("1234567", 24);
        // Three times the standard width gives every module three columns, so columns x and x + 2
        // of one module agree. Text is off (2), so only bars are tested.
        Bitmap code = EncodeUtil.createBarcode("1234567", 24, standard * 3, 60, 0, 0, 2);
        assertEquals(standard * 3, code.getWidth());
        for (int x = 0; x < code.getWidth(); x += 3) {
            assertEquals(dark(code, x, 0), dark(code, x + 2, 0));
        }
    }

    @Test
    public void qrCodeReadsBackAndHoldsTheLogo() throws Exception {
        // Without a logo, the code is 200 pixels wide and reads back.
        Bitmap qr = EncodeUtil.createQrCode("hello label", 200, null);
        assertEquals(200, qr.getWidth());
        assertEquals("hello label", decode(qr));

        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap withLogo = EncodeUtil.createQrCode("hello label", 200, logo);
        // The 10 x 10 logo is drawn larger: it covers the centre (100, 100) and reaches (81, 81),
        // but not (75, 75).
        assertEquals(Color.RED, withLogo.getPixel(100, 100));
        assertEquals(Color.RED, withLogo.getPixel(81, 81));
        assertNotEquals(Color.RED, withLogo.getPixel(75, 75));
        // Empty content gives null even with a logo.
        assertNull(EncodeUtil.createQrCode("", 200, logo));
    }

    @Test
    public void standardWidthsAreModuleCounts() {
        // Widths are counted in modules: types 21 and 23 both give 95, and type 99 counts 'AB' as
        // the same 57 as type 20.
        assertEquals(95, EncodeUtil.getBarCodeStandardWidth("01234567890", 21));
        assertEquals(51, EncodeUtil.getBarCodeStandardWidth("0123456", 22));
        assertEquals(95, EncodeUtil.getBarCodeStandardWidth("590123412345", 23));
        assertEquals(67, EncodeUtil.getBarCodeStandardWidth("1234567", 24));
        assertEquals(57, EncodeUtil.getBarCodeStandardWidth("AB", 20));
        assertEquals(57, EncodeUtil.getBarCodeStandardWidth("AB", 99));
        // Empty content gives 0 for a barcode and for a QR code; 'hello' fits the smallest QR size
        // of 21 modules.
        assertEquals(0, EncodeUtil.getBarCodeStandardWidth("", 20));
        assertEquals(21, EncodeUtil.getQrCodeStandardWidth("hello"));
        assertEquals(0, EncodeUtil.getQrCodeStandardWidth(""));
    }
}
