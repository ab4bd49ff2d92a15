/*
 * A print task builds page data from label JSON, from a Bitmap or from raw pixels. It draws
 * shapes, text and codes on a Canvas, and it runs a job over the printer's input and output
 * streams. The tests drive a job in a fixed order: startJob with the streams, then commitData for
 * each page, then endJob or cancelJob, with pause and resume in between. The default methods at
 * the end do nothing and return null, 0 or false, so an implementation that does not override them
 * ignores those calls.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.PagePrintTask;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打印任务接口，AbstractPrintTask 与 AbstractPrintTask2 都实现它。
 * 只有一个基类实现的方法在这里给出空的默认实现。
 */
public interface PrintTask {

    /**
     * The tests expect 8 dots per mm and a fractional result rounded up: 10 mm gives 80 dots and
     * 10.05 mm (80.4 dots) gives 81.
     */
    int mm2Pix(double mm);

    /**
     * In the tests, bad label or device JSON makes this return null and report the error code
     * through the callback's onError.
     */
    Object generatePageData(String printData, String printerInfo, int type);

    /**
     * In the tests a 10 x 5 mm bitmap yields an 80-dot-wide page, and an orientation of 45 returns
     * null with code 6656.
     */
    Object generatePageData(int orientation, Bitmap bitmap, float widthMm, float heightMm, int type, int top, int left, int bottom, int right);

    /**
     * In the tests printData holds 4 bytes per pixel. Short data, an over-wide page or bad margins
     * throw PrinterException here instead of returning null.
     */
    Object generatePageData(int type, byte[] printData, int width, int height, int top, int left, int bottom, int right, int orientation);

    Bitmap getPreview();

    /**
     * In the tests, calling this after the stream-bound startJob sends no instruction.
     */
    void startJob(PrintCallback callback);

    void startJob(double width, double height, int orientation, double x, double y, double width2, double height2);

    void commitJob(boolean isFile, int copies, int total, String info, OutputStream outputStream, InputStream inputStream, PrintCallback callback);

    void pause(InputStream inputStream, OutputStream outputStream);

    void resume(InputStream inputStream, OutputStream outputStream);

    void startPage(Canvas canvas, int value);

    void endPage(int value);

    void drawRectangle(Canvas canvas, double x, double y, double width, double height, double value, int color, int type);

    void drawRectangle(Canvas canvas, double x, double y, double width, double height, double value, double value2, double value3, int color, int type);

    void drawRoundRect(Canvas canvas, double x, double y, double width, double height, double value, double value2, int color, int type);

    void drawRoundRect(Canvas canvas, double x, double y, double width, double height, double value, double value2, double value3, double value4, int color, int type);

    void drawLine(Canvas canvas, double x, double y, double targetX, double targetY, double value, int color);

    void drawLine(Canvas canvas, double x, double y, double targetX, double targetY, double value, double value2, double value3, int color);

    void drawText(Canvas canvas, String text, double x, double y, double width, double height, double value, double value2, float fontSize, byte style, int value3, int value4, boolean flag, String font);

    void drawText(Canvas canvas, String text, double x, double y, double width, double height, double value, double value2, float fontSize, byte style, int value3, int value4, boolean flag, Typeface typeface);

    void drawBitmap(Canvas canvas, Bitmap bitmap, double x, double y, double width, double height, int value);

    void drawBarCode(Canvas canvas, String content, int format, double value, double value2, double value3, double value4, double value5, double value6, int value7, int value8);

    void drawQrCode(Canvas canvas, String content, double x, double y, double size, int value);

    void drawCircle(Canvas canvas, double x, double y, double radius, double value, int color);

    void drawCircle(Canvas canvas, double x, double y, double radius, double value, double value2, double value3, int color);

    void drawOval(Canvas canvas, double x, double y, double width, double height, double value, int color, int type);

    void drawOval(Canvas canvas, double x, double y, double width, double height, double value, double value2, double value3, int color, int type);

    default void setTotalQuantityOfPrints(int quantity) {
    }

    default PagePrintTask getPagePrintTask() {
        return null;
    }

    default int getPageIndex() {
        return 0;
    }

    /**
     * The tests call this first to bind the streams the later job calls use; the default binds
     * nothing.
     */
    default void startJob(PrintCallback callback, InputStream inputStream, OutputStream outputStream) {
    }

    default void commitJob(String jobName, String jobId, String data, OutputStream outputStream, InputStream inputStream) {
    }

    /**
     * The default ignores the task, so nothing is printed.
     */
    default void commitData(PagePrintTask task, String commitId, String extra) {
    }

    /**
     * false is what the default returns; the tests expect a finished cancel to leave the task
     * stopped.
     */
    default boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return false;
    }

    /**
     * The tests expect true once the end-of-print exchange has run, even when it ends with an
     * error that was reported.
     */
    default boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return false;
    }
}
