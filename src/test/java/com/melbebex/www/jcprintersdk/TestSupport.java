/*
 * Supplies the fixtures the printer tests share: two AbstractPrintTask subclasses fixed to 8 dots
 * per mm and a 384-dot width, and a PrintCallback that writes each call as one line of text. It
 * also builds a label image, its label JSON, device JSON, and the text pictures that assertions
 * compare.
 */
package com.melbebex.www.jcprintersdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Callers' subclasses for one printer (8 dots/mm, 384 dots wide), a recording callback and label fixtures. */
class TestSupport {

    static class Printer extends AbstractPrintTask {
        /**
         * computeMarginOffsets returns this array as is, so a test can set the offsets it wants
         * before printing.
         */
        int[] crop = {0, 0, 0, 0};

        @Override
        public float getScale() {
            return 8;
        }

        @Override
        public int getMaxWidth() {
            return 384;
        }

        @Override
        public int[] computeMarginOffsets(int printerType, int orientation, double width, double height) {
            return crop;
        }
    }

    static class Printer2 extends AbstractPrintTask2 {
        @Override
        public int mm2Pix(double mm) {
            // Rounds up, so any part of a dot counts as a whole one: 0.5 mm gives 4, and 10.9 mm
            // gives 88 (87.2 rounded up).
            return (int) Math.ceil(mm * 8);
        }

        @Override
        public int getMaxWidth() {
            return 384;
        }

        @Override
        public int[] computeCropRect(int orientation, int dpi, int width, int height) {
            // No crop on any side, so pages keep their full pixel size.
            return new int[]{0, 0, 0, 0};
        }

        @Override
        public int getPrintMultiple() {
            return 8;
        }
    }

    /** Records each callback as one line, e.g. "error 6147", "progress 1/2". */
    static class Recorder implements PrintCallback {
        /**
         * Tests compare this list with expected lines in order, so a missing or extra callback
         * shows up as a mismatch.
         */
        final List<String> calls = new ArrayList<>();

        public void onError(int errorCode) {
            calls.add("error " + errorCode);
        }

        public void onError(int errorCode, int printState) {
            calls.add("error " + errorCode + " " + printState);
        }

        public void onProgress(int page, int total, HashMap<String, Object> data) {
            // The data map is added only when it holds entries.
            calls.add("progress " + page + "/" + total + (data.isEmpty() ? "" : " " + data));
        }

        public void onRibbonUsed(double length) {
            calls.add("ribbon " + length);
        }

        public void onPause(boolean ok) {
            calls.add("pause " + ok);
        }

        public void onResume(boolean ok) {
            calls.add("resume " + ok);
        }
    }

    /** A white 80 x 40 px (10 x 5 mm) image with a black 8 x 8 square at x 8..15, y 0..7. */
    static Bitmap squareImage() {
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Right and bottom are exclusive, so the square covers x 8..15 and y 0..7.
        canvas.drawRect(8, 0, 16, 8, paint);
        return bitmap;
    }

    /** A 10 x 5 mm label holding squareImage() over its whole area. */
    static String label() {
        // The image fills the label's whole 10 x 5 mm, so at 8 dots per mm it keeps its 80 x 40
        // pixel size.
        return "{\"width\":10,\"height\":5,\"elements\":[{\"type\":\"image\",\"imageData\":\""
                + Base64BitmapUtil.bitmapToBase64(squareImage()) + "\",\"x\":0,\"y\":0,\"width\":10,\"height\":5}]}";
    }

    static String device(String extra) {
        // extra is pasted before the closing braces, so it must begin with a comma; an empty
        // string gives just quantity and size.
        return "{\"printerImageProcessingInfo\":{\"printQuantity\":2,\"width\":10,\"height\":5" + extra + "}}";
    }

    /** The dark pixels of a one-byte-a-pixel page as a picture of '#' and '.'. */
    static String picture(byte[] pixels, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pixels.length; i++) {
            // A zero byte is dark, and a line break follows every width bytes, so a length that
            // isn't a multiple of width leaves the last row unterminated.
            sb.append(pixels[i] == 0 ? '#' : '.');
            if (i % width == width - 1) sb.append('\n');
        }
        return sb.toString();
    }

    /** The expected picture: '#' inside [x0, x1) x [y0, y1). */
    static String square(int width, int height, int x0, int x1, int y0, int y1) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < height; y++) {
            // The rectangle is half-open, as in squareImage: '#' runs from x0 up to, but not
            // including, x1.
            for (int x = 0; x < width; x++) sb.append(x >= x0 && x < x1 && y >= y0 && y < y1 ? '#' : '.');
            sb.append('\n');
        }
        return sb.toString();
    }
}
