/*
 * Turns label designs into black-and-white Android bitmaps for a printer, and keeps a shared job
 * state that the pause, resume and error paths update. The three generatePageData overloads take a
 * JSON drawing with printer JSON, a caller's Bitmap, or raw four-bytes-per-pixel data. The first
 * two render through NBCanvasImageApi.nPrintDrawMargin. All three keep only the window returned by
 * computeCropRect, whiten pixels outside the margins, turn pure white into white and any other
 * colour into black, and build an ARGB_8888 bitmap. Subclasses supply the millimetre-to-pixel
 * conversion, the crop rectangle, the maximum width and the print multiple.
 */
package com.melbebex.www.jcprintersdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.ImageParam;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.niimbot.canvas.image.NBCanvasImage;
import com.niimbot.canvas.image.NBCanvasImageApi;
import com.niimbot.canvas.image.NBCanvasImageApiSzwy;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPrintTask2 implements PrintTask {
    /**
     * Set by startJob(PrintCallback). The catch blocks of generatePageData and prepareJobInfo call
     * it without a null check, so startJob must run first.
     */
    public PrintCallback printCallback;
    /**
     * Cleared by startJob(PrintCallback) and set by markStarted; no method in this class reads it.
     */
    public boolean jobStarted = false;
    // 状态: 1 运行中, 2 暂停, 3 错误
    public int state = 0;
    /**
     * Only notifyPaused locks on this object, around its non-4 state write; the other assignments
     * to state in this class do not take it.
     */
    public final Object stateLock = new Object();
    /**
     * Used as the dpi argument to computeCropRect by the JSON and Bitmap overloads and by
     * prepareJobInfo; the raw-bytes overload takes its own density instead.
     */
    public int printDensity = 1;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Queues an empty Runnable on the main thread; it changes no state.
     */
    public void postNoop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    /**
     * Converts millimetres to a pixel count; page sizes, crop sizes and the raw-bytes margins all
     * pass through it.
     */
    @Override
    public abstract int mm2Pix(double mm);
    @Override
    public void startJob(double width, double height, int orientation, double offsetHor, double offsetVer, double spaceCol, double spaceRow) {

    }
    @Override
    public void setTotalQuantityOfPrints(int quantity) {
    }
    @Override
    public void commitJob(boolean isFile, int midAlready, final int midTotal, String printInfo, OutputStream printOut, InputStream printStatusIn, PrintCallback printerCallback) {
    }
    /**
     * Only the raw-bytes overload compares its output width against this value.
     */
    public abstract int getMaxWidth();

    /**
     * Returns a Bitmap, or null after setting state to 3 and reporting the error code to
     * printCallback; the data is read from the nested printerImageProcessingInfo object.
     */
    @Override
    public Object generatePageData(String printData, String printerInfo, int type) {
        try {
            JSONObject jobInfoJson = new JSONObject(printerInfo);
            JSONObject printerInfoJson = jobInfoJson.getJSONObject("printerImageProcessingInfo");

            // Stored before any validation, so a page that is rejected below still updates
            // printQuantity.
            this.printQuantity = printerInfoJson.getInt("printQuantity");
            double width = printerInfoJson.getDouble("width");
            double imageHeight = printerInfoJson.getDouble("height");
            if (width <= 0 || imageHeight <= 0) {
                throw new JCPrinter.PrinterException(6147);
            }
            // Orientation defaults to 0 when absent; only 0, 90, 180 and 270 pass the check below.
            int orientation = 0;
            if (printerInfoJson.has("orientation")) {
                orientation = printerInfoJson.getInt("orientation");
            }
            if (orientation != 0
                    && orientation != 90
                    && orientation != 180
                    && orientation != 270) {
                // 打印方向有问题
                throw new JCPrinter.PrinterException(6400);
            }
            // The crop array is indexed as [0] top rows, [1] left columns, [2] bottom rows, [3]
            // right columns, which is how widthEnd, heightEnd and the loop bounds use it.
            int[] imageCrop = computeCropRect(orientation, printDensity, mm2Pix(width), mm2Pix(imageHeight));

            PrintLogger.log("s0", "generatePageData", "SDK测试-开始生成数据，打印数据为:" + printData + ",打印机信息数据为:" + jobInfoJson.toString());
            // Margins are read in the order top, left, bottom, right, stay in the units given, and
            // default to zero when the key is absent.
            float[] marginArry = {0f, 0f, 0f, 0f};
            if (printerInfoJson.has("margin")) {
                JSONArray margin = printerInfoJson.getJSONArray("margin");
                if (margin.length() != 4) {
                    throw new JCPrinter.PrinterException(5376);
                }
                for (int i = 0; i < margin.length(); i++) {
                    if (margin.getDouble(i) < 0) {
                        throw new JCPrinter.PrinterException(5376);
                    }
                    marginArry[i] = (float) margin.getDouble(i);
                }
            }
            float top = marginArry[0];
            float left = marginArry[1];
            float bottom = marginArry[2];
            float right = marginArry[3];

            // 解析偏移
            int horizontalOffset = printerInfoJson.optInt("horizontalOffset");
            int verticalOffset = printerInfoJson.optInt("verticalOffset");

            // Checked in the units of width and height; for example, width 50 with left 30 and
            // right 25 gives 55 > 50 and is rejected.
            if ((left + right) > width || (top + bottom) > imageHeight
                    || !(top >= 0 && left >= 0 && bottom >= 0 && right >= 0)) {
                throw new JCPrinter.PrinterException(5376);
            }

            // The print multiple is passed as both scale factors, and the offsets go in
            // vertical-then-horizontal order.
            NBCanvasImage nbCanvasImage = NBCanvasImageApi.nPrintDrawMargin(orientation, printData, getPrintMultiple(), getPrintMultiple(), false, new float[]{top, left, bottom, right},new float[]{verticalOffset,horizontalOffset},new int[]{255, 0, 0, 0});

            // This compares the byte count with width * 4 * imageHeight, using the width and
            // height values read from the JSON.
            if (nbCanvasImage == null || nbCanvasImage.data == null || nbCanvasImage.data.length < width * 4 * imageHeight) {
                throw new JCPrinter.PrinterException(6656);
            }

            // From here on, the rendered image's own pixel size is used, not the requested width
            // and height.
            int imgWidth = nbCanvasImage.width;
            int imgHeight = nbCanvasImage.height;
            if (imgWidth <= 0 || imgHeight <= 0) {
                throw new JCPrinter.PrinterException(6147);
            }

            // These are exclusive end bounds. For example, imgWidth 400 with crop[1]=8 and
            // crop[3]=8 keeps columns 8 to 391, which is 384 columns.
            int widthEnd = imgWidth - imageCrop[3];
            int heightEnd = imgHeight - imageCrop[2];

            // One byte per kept pixel. The loop writes exactly one byte for each pixel inside the
            // crop window, so the buffer fills completely.
            ByteBuffer byteBuffer = ByteBuffer.allocate((widthEnd - imageCrop[1]) * (heightEnd - imageCrop[0]));


            byte[] imgBytes = nbCanvasImage.data;
            for (int i = 0; i < imgHeight; i++) {
                for (int j = 0; j < imgWidth; j++) {
                    if (imageCrop[1] <= j && j < widthEnd && imageCrop[0] <= i && i < heightEnd) {

                        // Margins are offset from the crop edge. The right bound here is inclusive
                        // while the bottom bound is exclusive.
                        boolean isInsideMargins = (imageCrop[1] + left <= j && j <= widthEnd - right) && (imageCrop[0] + top <= i && i < heightEnd - bottom);

                        // -1 is 0xFF, which means white, so a pixel whose read throws stays white.
                        byte pixel = -1;
                        // Each source pixel is four bytes: byte 0 is skipped and bytes 1 to 3 are
                        // read as red, green and blue.
                        int arrIdx = (imgWidth * i + j) * 4;

                        if (isInsideMargins) {
                            byte red, green, blue;
                            try {
                                red = imgBytes[arrIdx + 1];
                                green = imgBytes[arrIdx + 2];
                                blue = imgBytes[arrIdx + 3];
                                // A pixel is white only when all three channels equal 0xFF (-1 as
                                // a signed byte); any grey or colour becomes black (0).
                                pixel = (red == -1 && green == -1 && blue == -1) ? (byte) 0xFF : (byte) 0x0;
                            } catch (Exception e) {
                                // 读取失败时按白色处理
                            }
                        } else {
                            pixel = (byte) 0xFF;
                        }
                        byteBuffer.put(pixel);
                    }
                }
            }
            ImageParam imageParam = new ImageParam();
            // The output size equals the crop window, which matches the buffer size allocated
            // above.
            imageParam.width = imgWidth - imageCrop[1] - imageCrop[3];
            imageParam.height = imgHeight - imageCrop[0] - imageCrop[2];
            imageParam.data = byteBuffer.array();

            // Byte 0 becomes opaque black, and any other byte (here only 0xFF) becomes opaque
            // white.
            int[] intArray = new int[imageParam.data.length];
            for (int i = 0; i < intArray.length; i++) {
                if (imageParam.data[i] == 0) {
                    intArray[i] = Color.rgb(0, 0, 0);
                } else {
                    intArray[i] = Color.rgb(255, 255, 255);
                }
            }

            return Bitmap.createBitmap(intArray, imageParam.width, imageParam.height, Bitmap.Config.ARGB_8888);
        } catch (JCPrinter.PrinterException printerException) {
            // State 3 marks the error. A PrinterException reports its own code, and a JSON parse
            // failure reports 6656.
            state = 3;
            printCallback.onError(printerException.errorCode);
            return null;
        } catch (JSONException jsonException) {
            state = 3;
            printCallback.onError(6656);
            return null;
        }
    }
    /**
     * Written by the JSON generatePageData overload and by parsePrintQuantity.
     */
    public int printQuantity = 0;

    /**
     * Throws JSONException when printerImageProcessingInfo or printQuantity is missing; otherwise
     * stores the value and returns it.
     */
    public int parsePrintQuantity(String printInfo) throws JSONException {
        JSONObject jobInfoJson = new JSONObject(printInfo);
        JSONObject printerInfoJson = jobInfoJson.getJSONObject("printerImageProcessingInfo");
        printQuantity = printerInfoJson.getInt("printQuantity");
        return printQuantity;
    }
    /**
     * True only when both strings are non-empty and each parses as a JSON object; no keys are
     * checked.
     */
    public boolean areJsonPayloadsValid(String printInfo, String jobInfo) {
        if (TextUtils.isEmpty(printInfo) || TextUtils.isEmpty(jobInfo)) {
            return false;
        }

        try {
            new JSONObject(printInfo);
            new JSONObject(jobInfo);
        } catch (JSONException je) {
            return false;
        }
        return true;
    }
    @Override
    public void startPage(Canvas canvas, int angle) {
    }
    @Override
    public void endPage(int tag) {

    }
    @Override
    public void startJob(PrintCallback printerCallback) {
        // The callback is replaced and jobStarted is cleared, but state is left unchanged.
        printCallback = printerCallback;
        jobStarted = false;
    }

    /**
     * 生成位图
     *
     * @param orientation    方向
     * @param bitmap         位图
     * @param widthMM        宽
     * @param heightMM       高
     * @param top            边距
     */
    @Override
    public Object generatePageData(final int orientation, final Bitmap bitmap,
                                   final float widthMM, final float heightMM, int rotate, final int top, final int left, final int bottom, final int right) {
        // The caller's bitmap is wrapped into a label at the page size and rendered by the same
        // renderer as the JSON overload. Only PrinterException is caught, so the method returns
        // null after reporting it.
        try {
            if (orientation != 0
                    && orientation != 90
                    && orientation != 180
                    && orientation != 270) {
                // 打印方向有问题
                throw new JCPrinter.PrinterException(6400);
            }
            // The page is sized in pixels from millimetres and filled white first. A smaller
            // source bitmap leaves white edges, and a larger one is clipped to the page.
            Bitmap pageData = Bitmap.createBitmap(mm2Pix(widthMM), mm2Pix(heightMM), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pageData);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            int[] imageCrop = computeCropRect(orientation, printDensity, mm2Pix(widthMM), mm2Pix(heightMM));

            // The calls run in this order: set up the board in millimetres, draw the whole page as
            // one base64 image, then generate the label JSON that nPrintDrawMargin parses.
            NBCanvasImageApiSzwy.InitDrawingBoard(widthMM, heightMM, orientation, new String[0]);
            NBCanvasImageApiSzwy.DrawLableImage(Base64BitmapUtil.bitmapToBase64(pageData), 0, 0, widthMM, heightMM, 0, 1, 127);
            byte[] labelJson = NBCanvasImageApiSzwy.GenerateLableJson();
            // Margins come from the int parameters in top, left, bottom, right order, and the
            // offsets are zero.
            NBCanvasImage nbCanvasImage = NBCanvasImageApi.nPrintDrawMargin(orientation, new String(labelJson), getPrintMultiple(), getPrintMultiple(), false, new float[]{top, left, bottom, right}, new float[]{0, 0}, new int[]{255, 0, 0, 0});
            // Here the byte-count check uses the rendered image's own width and height.
            if (nbCanvasImage == null || nbCanvasImage.data == null || nbCanvasImage.data.length < nbCanvasImage.width * 4 * nbCanvasImage.height) {
                throw new JCPrinter.PrinterException(6656);
            }
            int imgWidth = nbCanvasImage.width;
            int imgHeight = nbCanvasImage.height;
            if (imgWidth <= 0 || imgHeight <= 0) {
                throw new JCPrinter.PrinterException(6147);
            }

            int widthEnd = imgWidth - imageCrop[3];
            int heightEnd = imgHeight - imageCrop[2];

            ByteBuffer byteBuffer = ByteBuffer.allocate((widthEnd - imageCrop[1]) * (heightEnd - imageCrop[0]));

            byte[] imgBytes = nbCanvasImage.data;
            for (int i = 0; i < imgHeight; i++) {
                for (int j = 0; j < imgWidth; j++) {
                    if (imageCrop[1] <= j && j < widthEnd && imageCrop[0] <= i && i < heightEnd) {

                        // The int margin parameters are compared directly against pixel indices,
                        // with the same bound rules as the JSON overload.
                        boolean isInsideMargins = (imageCrop[1] + left <= j && j <= widthEnd - right) && (imageCrop[0] + top <= i && i < heightEnd - bottom);

                        byte pixel = -1;
                        int arrIdx = (imgWidth * i + j) * 4;

                        if (isInsideMargins) {
                            byte red, green, blue;
                            try {
                                red = imgBytes[arrIdx + 1];
                                green = imgBytes[arrIdx + 2];
                                blue = imgBytes[arrIdx + 3];
                                pixel = (red == -1 && green == -1 && blue == -1) ? (byte) 0xFF : (byte) 0x0;
                            } catch (Exception e) {
                                // 读取失败时按白色处理
                            }
                        } else {
                            pixel = (byte) 0xFF;
                        }
                        byteBuffer.put(pixel);
                    }
                }
            }
            ImageParam imageParam = new ImageParam();
            imageParam.width = imgWidth - imageCrop[1] - imageCrop[3];
            imageParam.height = imgHeight - imageCrop[0] - imageCrop[2];
            imageParam.data = byteBuffer.array();

            int[] intArray = new int[imageParam.data.length];
            for (int i = 0; i < intArray.length; i++) {
                if (imageParam.data[i] == 0) {
                    intArray[i] = Color.rgb(0, 0, 0);
                } else {
                    intArray[i] = Color.rgb(255, 255, 255);
                }
            }
            return Bitmap.createBitmap(intArray, imageParam.width, imageParam.height, Bitmap.Config.ARGB_8888);
        } catch (JCPrinter.PrinterException e) {
            // State 3 marks the error; the code goes to printCallback, which must already be set.
            state = 3;
            printCallback.onError(e.errorCode);
        }
        return null;
    }

    @Override
    public Object generatePageData(int density, byte[] imageData, int width, int height, int top, int left, int bottom, int right, int rotate) {
        // Unlike the other overloads, errors here are thrown to the caller. For example, 384×240
        // needs at least 368,640 bytes (384 × 4 × 240).
        if (imageData.length < width * 4 * height) {
            throw new JCPrinter.PrinterException(6656);
        }
        // Orientation is fixed at 0 for the crop, and density comes from the parameter rather than
        // printDensity.
        int[] imageCrop = computeCropRect(0, density, width, height);
        int widthEnd = width - imageCrop[3];
        int heightEnd = height - imageCrop[2];

        ByteBuffer byteBuffer = ByteBuffer.allocate((widthEnd - imageCrop[1]) * (heightEnd - imageCrop[0]));

        // Margins are converted with mm2Pix and must each be non-negative and fit inside the
        // image; otherwise control skips to the 5376 throw at the end.
        if (mm2Pix(left) + mm2Pix(right) <= width
                && mm2Pix(top) + mm2Pix(bottom) <= height
                && top >= 0 && left >= 0 && bottom >= 0 && right >= 0) {
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (imageCrop[1] <= j && j < widthEnd && imageCrop[0] <= i && i < heightEnd) {

                        // Both the right and the bottom bounds are inclusive here.
                        boolean isInsideMargins = (imageCrop[1] + mm2Pix(left) <= j && j <= widthEnd - mm2Pix(right))
                                && (imageCrop[0] + mm2Pix(top) <= i && i <= heightEnd - mm2Pix(bottom));

                        int arrIdx = (width * i + j) * 4;
                        // The pixel is read before the margin test, so every pixel in the crop
                        // window must lie in imageData; the length check above guarantees this.
                        byte red = imageData[arrIdx + 1];
                        byte green = imageData[arrIdx + 2];
                        byte blue = imageData[arrIdx + 3];
                        byte pixel = (red == -1 && green == -1 && blue == -1) ? (byte) 0xFF : (byte) 0x0;
                        if (isInsideMargins) {
                            byteBuffer.put(pixel);
                        } else {
                            byteBuffer.put((byte) 0xFF);
                        }
                    }
                }
            }
            ImageParam imageParam = new ImageParam();
            imageParam.width = width - imageCrop[1] - imageCrop[3];
            imageParam.height = height - imageCrop[0] - imageCrop[2];
            imageParam.data = byteBuffer.array();
            PrintLogger.log("s0", "generatePageData", "pageHeight is " + imageParam.height);

            // Checked after the pixel loop. An output wider than getMaxWidth(), or with zero or
            // negative size, is rejected with 6147.
            if (imageParam.width > getMaxWidth()) {
                throw new JCPrinter.PrinterException(6147);
            }
            if (imageParam.width <= 0 || imageParam.height <= 0) {
                throw new JCPrinter.PrinterException(6147);
            }

            int[] intArray = new int[imageParam.data.length];
            for (int i = 0; i < intArray.length; i++) {
                if (imageParam.data[i] == 0) {
                    intArray[i] = Color.rgb(0, 0, 0);
                } else {
                    intArray[i] = Color.rgb(255, 255, 255);
                }
            }
            return Bitmap.createBitmap(intArray, imageParam.width, imageParam.height, Bitmap.Config.ARGB_8888);
        }
        // Reached only when the margin check above fails.
        throw new JCPrinter.PrinterException(5376);
    }

    @Override
    public void drawRectangle(Canvas canvas, double left, double right, double width, double height, double lineWidth, int color, int lineType) {

    }

    @Override
    public void drawRectangle(Canvas canvas, double left, double right, double width, double height, double lineWidth, double topLeftRadius, double topRightRadius, int color, int lineType) {

    }

    @Override
    public void drawRoundRect(Canvas canvas, double left, double top, double width, double height, double radius, double lineWidth, int color, int lineType) {

    }

    @Override
    public void drawRoundRect(Canvas canvas, double left, double top, double width, double height, double radius, double lineWidth, double dashLength, double dashGap, int color, int lineType) {

    }

    @Override
    public void drawText(Canvas canvas, String text, double startX, double startY, double width, double height, double letterSpacing, double tracking, float fontSize, byte align, int arrangement, int rotate, boolean antiColor, Typeface typefaceStyle) {

    }

    @Override
    public void drawText(Canvas canvas, String text, double startX, double startY, double width, double height, double letterSpacing, double tracking, float fontSize, byte align, int arrangement, int rotate, boolean antiColor, String typefaceStyle) {

    }

    @Override
    public void drawQrCode(Canvas canvas, String text, double left, double top, double size, int type) {

    }

    @Override
    public void drawBarCode(Canvas canvas, String text, int type, double width, double height, double startY, double startX, double rotate, double left, int top, int visibility) {

    }

    /**
     * The streams are not used; pausing only updates state and notifies the callback.
     */
    @Override
    public void pause(InputStream in, OutputStream out) {
        notifyPaused();
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, double lineWidth, int color) {

    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, double lineWidth, double dashLength, double dashGap, int color) {

    }

    @Override
    public void drawOval(Canvas canvas, double left, double top, double radiusX, double radiusY, double strokeWidth, int color, int fill) {

    }

    @Override
    public void drawOval(Canvas canvas, double left, double top, double radiusX, double radiusY, double startAngle, double sweepAngle,
                         double strokeWidth, int color, int fill) {

    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double left, double top, double width, double height, int alpha) {

    }
    /**
     * Returns four pixel counts to trim, indexed as [0] top, [1] left, [2] bottom, [3] right; each
     * caller here relies on that order.
     */
    public abstract int[] computeCropRect(int orientation, int dpi, int width, int height);

    @Override
    public void resume(InputStream in, OutputStream out) {
        // Sets the running state without taking stateLock, then reports onResume(true) if a
        // callback is set.
        this.state = 1;
        if (printCallback != null) {
            printCallback.onResume(true);
        }
    }

    /**
     * Rewrites the margin array of printInfo in place from millimetres to pixels after validating
     * it. When the margin key is absent, it inserts [0,0,0,0] instead. When margin is present,
     * orientation is required and getInt throws JSONException without it.
     */
    public void applyMargin(JSONObject printInfo, int pageWidth, int pageHeight) throws JSONException {
        if (printInfo.has("margin")) {
            JSONArray margin = printInfo.getJSONArray("margin");
            int orientation = printInfo.getInt("orientation");
            if (margin.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }
            float[] marginArry = {0f, 0f, 0f, 0f};
            for (int i = 0; i < margin.length(); i++) {
                double marginEle = margin.getDouble(i);
                if (marginEle < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
                // mm2Pix returns an int, so each margin is rounded to whole pixels before being
                // stored as a float.
                marginArry[i] = mm2Pix(marginEle);
            }
            // Page dimensions are scaled by the print multiple, while margins get mm2Pix only. For
            // example, pageHeight 30 with multiple 8 gives 240.
            int tmpHeight = pageHeight * getPrintMultiple();
            int tmpWidth = pageWidth * getPrintMultiple();
            //垂直方向的范围
            if (orientation == 0 || orientation == 180) {
                if (tmpHeight <= (marginArry[0] + marginArry[2])
                        || tmpWidth <= (marginArry[1] + marginArry[3])) {
                    throw new JCPrinter.PrinterException(5376);
                }
            } else {
                if (tmpWidth <= (marginArry[0] + marginArry[2])
                        || tmpHeight <= (marginArry[1] + marginArry[3])) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }

            // Overwrites the same JSONArray, so the caller's JSON now holds pixel margins.
            for (int i = 0; i < margin.length(); i++) {
                margin.put(i, marginArry[i]);
            }
        } else {
            JSONArray arr = new JSONArray();
            arr.put(0).put(0).put(0).put(0);
            printInfo.put("margin", arr);
        }
    }

    /**
     * 打印倍率
     */
    public abstract int getPrintMultiple();

    public void notifyPaused() {
        // State 4 skips the lock and sets state 2 directly; both branches report onPause(true)
        // when a callback is set.
        if (state == 4) {
            state = 2;
            if (printCallback != null) {
                printCallback.onPause(true);
            }
            return;
        }
        synchronized (stateLock) {
            state = 2;
        }
        if (printCallback != null) {
            printCallback.onPause(true);
        }
    }

    /**
     * Empty hook that subclasses may override to receive the printed count.
     */
    public void onPrintStep(int printedQuantity) {

    }

    /**
     * Forwards the code only when a callback is set; state is left unchanged.
     */
    public void notifyError(int errorCode) {
        if (printCallback != null) {
            printCallback.onError(errorCode);
        }
    }
    /**
     * Parses jobInfo, normalises the margins through applyMargin, and adds imageCrop and
     * printMultiple to printerImageProcessingInfo, then returns the whole parsed object. JSON
     * failures are rethrown as PrinterException 1540, while margin errors go to the callback and
     * the method returns null.
     */
    public JSONObject prepareJobInfo(String printInfo, String jobInfo) {
        try {
            JSONObject printInfoAndJobInfoJson = new JSONObject(jobInfo);

            //解析JsonJob参数
            JSONObject printResultJsonObject = printInfoAndJobInfoJson.getJSONObject("printerImageProcessingInfo");
            // getInt is used here, so fractional sizes are truncated to whole millimetres before
            // mm2Pix.
            int width = printResultJsonObject.getInt("width");
            int height = printResultJsonObject.getInt("height");
            int orientation = 0;
            if (printResultJsonObject.has("orientation")) {
                orientation = printResultJsonObject.getInt("orientation");
            }
            applyMargin(printResultJsonObject, width, height);
            //计算边框裁剪
            int[] imageCrop = computeCropRect(orientation, printDensity, mm2Pix(width), mm2Pix(height));
            // Stores the four crop values as a JSON array in the same top, left, bottom, right
            // order.
            JSONArray arr = new JSONArray(imageCrop);
            printResultJsonObject.put("imageCrop", arr);
            printResultJsonObject.put("printMultiple", getPrintMultiple());
            return printInfoAndJobInfoJson;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JCPrinter.PrinterException(1540);
        } catch (JCPrinter.PrinterException e) {
            printCallback.onError(e.errorCode);
        }
        return null;
    }
    /**
     * Always returns true after marking the job started.
     */
    public boolean markStarted() {
        jobStarted = true;
        return true;
    }
    @Override
    public void drawCircle(Canvas canvas, double cx, double cy, double radius, double lineWidth, int color) {

    }

    @Override
    public void drawCircle(Canvas canvas, double x, double y, double radius, double strokeWidth, double arc, double toAngle, int color) {

    }
    /**
     * No preview is kept, so this always returns null.
     */
    @Override
    public Bitmap getPreview() {
        return null;
    }

}
