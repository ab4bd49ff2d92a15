/*
 * Abstract base for a label-printer print task: it renders label data into a one-byte-per-pixel
 * black/white page and streams that page to the printer over the stored input/output streams. The
 * generatePageData variants render or take pixels, crop the printer-specific border from
 * computeMarginOffsets, force margin bands white, and wrap the result via buildPageData. A job
 * runs as startJob, then commitData, which runs printPage; printPage loops page start, page
 * height, row data and page end until the task finishes or the state leaves 1. The atomic state
 * plus stateLock coordinate printPage with pause, cancelJob and endJob. Progress and ribbon
 * callbacks are posted to the main looper.
 */
package com.melbebex.www.jcprintersdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.bean.ImageParam;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter.PrinterException;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.niimbot.canvas.image.NBCanvasImage;
import com.niimbot.canvas.image.NBCanvasImageApi;
import com.niimbot.canvas.image.NBCanvasImageApiSzwy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印任务抽象类
 */
public abstract class AbstractPrintTask implements PrintTask {
    /**
     * Set by either startJob overload; most error paths, pause and the posted progress runnables
     * call it without a null check, so a job must be started before use.
     */
    public PrintCallback printCallback;

    //输入输出流
    public OutputStream outputStream;
    /**
     * Both streams are stored by the three-argument startJob (endJob fills them only when still
     * null) and are passed to every DataSend/DataCheck call.
     */
    public InputStream inputStream;

    //打印参数
    public PagePrintTask pagePrintTask;
    /**
     * Stored by commitData along with the task.
     */
    public String jobName;
    //打印数量
    public int printQuantity = 0;

    //回调使用的handler
    public Handler handler = new Handler(Looper.getMainLooper());

    //打印机型
    public int printerType = -1;
    
    //打印页码
    public int pageIndex = 1;
    //当前打印页
    public PrintPageData currentPage;
    //打印状态：0 空闲，1 开始，2 暂停，3 停止，4 错误，6 打印中已暂停
    public AtomicInteger state = new AtomicInteger();
    
    //写入数据后用于短暂延时
    public StringBuffer delayBuffer;
    public final Object lock = new Object();
    
    /**
     * pause copies pageCursor into this; resume, cancelJob and both startJob overloads reset it to
     * zero.
     */
    public int pausedPageIndex = 0;
    public int pageCursor = 0;
    // ── 页发送分块参数 ────────────────────────────────────────────────────────────
    /** 每页分块发送时每块的最大行数 */
    public static int pageChunkSize = 200;

    /**
     * Not read anywhere in this class; pageChunkSize is what paces the block checks in
     * sendPrintData.
     */
    public int maxPageHeight = 200;
    /**
     * printPage holds this lock for the whole page loop except during its 10 ms wait, so pause and
     * cancelJob can only send their end-job command between pages.
     */
    public final Object stateLock = new Object(); // printPage、pause、cancelJob 共用的锁

    public boolean cancelled = false;


    /**
     * Pixels per millimetre: mm2Pix multiplies by it, and both rendering calls pass it as the
     * horizontal and vertical scale.
     */
    public abstract float getScale();

    /**
     * Pixel width limit passed to PageDataBuilder; the raw-byte generatePageData also rejects
     * wider images with 6147.
     */
    public abstract int getMaxWidth();

    /**
     * 根据具体的打印机和打印方向计算需要裁切掉的部分
     *
     * @param printerType 打印机型号
     * @param orientation 打印方向
     * @param contentWidthAfterMargin    文档宽度
     * @param contentHeightAfterMargin   文档高度
     * @return 裁切掉的部分 (上，左，下，右)
     */
    public abstract int[] computeMarginOffsets(int printerType, int orientation, double contentWidthAfterMargin, double contentHeightAfterMargin);

    @Override
    public PagePrintTask getPagePrintTask() {
        // Returns the task set by commitData; cancelJob clears it to null.
        return pagePrintTask;
    }

    /**
     * 打印之前是否需要更新打印状态
     *
     * @return true 需要更新
     * false 不需要
     */
    public boolean needsPreprocess() {
        // Subclasses may return false so that printPage does not mark the status notifier busy
        // before sending.
        return true;
    }

    /**
     * 获取实际打印像素
     *
     * @param mm 长度，毫米
     * @return 像素
     */
    @Override
    public int mm2Pix(double mm) {
        // Rounds up to the next whole pixel, but treats a fraction below 1e-10 as zero, so float
        // noise just above an integer does not add a pixel. With a scale of 8, 25.3 mm gives
        // 202.4, which becomes 203, while 25 mm gives exactly 200.0 and stays 200.
        double v = mm * getScale();
        double digits = v - Math.floor(v);
        if (digits >= 1.0E-10D)
            return (int) v + 1;
        else
            return (int) v;
    }


    /**
     * 构建单页打印的数据
     *
     * @param pageData    打印图片的bitmap数组
     * @param width       图片宽
     * @param height      图片高
     * @param isFullWidth 是否为整宽打印
     * @param isPrint     是否为打印
     * @return 页数据
     */
    public PrintPageData buildPageData(byte[] pageData, int width, int height, boolean isFullWidth, boolean isPrint) {
        // The chunk-line argument is passed as a literal 200 here, separate from the static
        // pageChunkSize.
        return PageDataBuilder.build(pageData, width, height, 200, getMaxWidth(), isFullWidth, isPrint);
    }

    /**
     * Reports failure through the two-argument onError and returns false instead of throwing, so
     * pause and cancelJob continue with their state changes even when the printer rejects the
     * end-job command.
     */
    public boolean sendEndJob() {
        //结束打印
        PrintLogger.log("s0", "sendEndJob", "begin");
        try {
            // The first argument is handed to DataCheck.checkEndJob unchanged; a zero result means
            // success.
            int code = DataCheck.checkEndJob(15, outputStream, inputStream, printCallback);
            if (code == 0) {
                return true;
            } else if (printCallback != null) {
                printCallback.onError(5632, 3);
            }
        } finally {
            // Runs whether the check succeeds, fails or throws, so every begin log has a matching
            // end.
            PrintLogger.log("s0", "sendEndJob", "end");
        }
        return false;
    }

    /**
     * 发送打印次数指令
     *
     */
    public void sendPrintTimes(int printTimes) {
        // A -1 result is mapped to 5632; any other non-zero result is thrown as its own code.
        int code = DataSend.printTimesInstructionSend(printTimes, outputStream, inputStream, printCallback);
        if (code != 0) {
            if (code == -1) {
                throw new PrinterException(5632);
            }
            throw new PrinterException(code);
        }
    }

    /**
     * 发送开始打印指令
     */
    public void sendStartJob() {
        // Sends the start instruction only when the job is not already in state 1, so repeated
        // calls within a running job are harmless. On failure the state becomes 4 before the
        // exception propagates.
        if (state.get() != 1) {
            if (DataSend.printStartInstructionSend(outputStream, inputStream) != 0) {
                state.set(4);
                throw new PrinterException(2306);
            }
        }
        PrintLogger.logInfo("NiimbotPrinterTask", "startJob", "设置为PRINT_STATE_START");
        // Reached on both paths, so after a normal return the state is always 1, which is what
        // printPage's loop requires.
        state.set(1);
    }

    /**
     * 发送页开始指令
     */
    public void sendPageStart() {
        // A non-zero result sets the error state and throws, which aborts the current page in
        // printPage before any height or row data is sent.
        int code = DataSend.printPageStartInstructionSend(outputStream, inputStream, printCallback);
        //如果返回值不等于0，直接抛出异常
        if(code != 0){
            state.set(4);
            throw new PrinterException(5637);
        }else{
            PrintLogger.logInfo("NiimbotPrinterTask", "sendPageStart", "页开始成功");
        }
    }

    /**
     * 发送这一页的图片打印数据
     *
     */
    public void sendPrintData(PrintPageData pageData) {
        // Local copy counted down by pageChunkSize after each block; pageData.pageHeight itself is
        // left untouched.
        int pageHeight = pageData.pageHeight;
        // Sequence number sent with each block check, starting at 1 for the first full block of
        // the page.
        int index = 1;

        PrintLogger.log("s0", "sendPrintData", "pageHeight is " + pageHeight);
        //从左到右 从上到下 每一行的数据进行发送
        for (PrintPageData.PageBlock block : pageData.blocks) {
            PrintPageData.PageLine[] pageLines = block.lines;
            for (PrintPageData.PageLine pageLine : pageLines) {
                writeDataBlock(pageLine);
            }
            // A check is sent only while at least a full chunk of rows remains. For a 450-row page
            // with chunk size 200, blocks 1 and 2 are checked with index 1 and 2 (remaining 250,
            // then 50), and block 3 is sent without a check.
            if (pageHeight >= pageChunkSize) {
                // The last argument is true only when the state is 0 (idle) at the moment of the
                // check.
                boolean ok = DataCheck.printCheckData200(outputStream, inputStream, index++, state.get() == 0);
                //每满一块校验一次，index 递增
                pageHeight -= pageChunkSize;
                if (!ok) {
                    throw new PrinterException(1539);
                }
            }
        }
    }

    /**
     * 发送这一页的长度
     */
    public void sendPageHeight(PrintPageData pageData) {
        // Sends the page's row count before the row data so the printer knows how many lines
        // follow.
        int code = DataSend.printPageHeightInstructionSend(pageData.pageHeight, outputStream, inputStream, printCallback);
        if (code != 0) {
            throw new PrinterException(5642);
        }
    }

    public void sendEndPage() {
        //结束当前页
        int ok = DataCheck.checkEndPage(15, outputStream, inputStream, printCallback);
        PrintLogger.logInfo("s0","sendEndPage","receive response");
        if (ok != 0) {
            throw new PrinterException(5638);
        }


    }

    @Override
    public Object generatePageData(String jsonInfo, String deviceConfigs, int type) {
        try {
            //处理打印机的信息
            JSONObject deviceConfigsJsonObj = new JSONObject(deviceConfigs);
            // Reads all printing parameters from the device configuration; jsonInfo itself is
            // passed only to the renderer.
            JSONObject printerImageProcessingInfo = deviceConfigsJsonObj.getJSONObject("printerImageProcessingInfo");

            //打印数量
            printQuantity = printerImageProcessingInfo.getInt("printQuantity");

            //获取实际宽高
            double realWidth = printerImageProcessingInfo.getDouble("width");
            // Width and height are in millimetres; either being zero or negative is rejected with
            // 6147 before any rendering.
            double realHeight = printerImageProcessingInfo.getDouble("height");
            if (realWidth <= 0 || realHeight <= 0) {
                throw new PrinterException(6147);
            }

            // Orientation defaults to 0 when absent; only the four right angles are accepted.
            int orientation = 0;
            if (printerImageProcessingInfo.has("orientation")) {
                orientation = printerImageProcessingInfo.getInt("orientation");
            }
            if (orientation != 0 && orientation != 90 && orientation != 180 && orientation != 270) {
                throw new PrinterException(6400);
            }

            // 根据不同的打印机转换成像素，计算出实际打印的宽度
            int width = mm2Pix(realWidth);
            // Page size in pixels. For example, a 50 x 30 mm label at scale 8 gives 400 x 240.
            int height = mm2Pix(realHeight);

            //根据不同的打印机，计算出需要扩边的长度
            int[] marginOffsets = computeMarginOffsets(type, orientation, width, height);

            PrintLogger.log("s0", "generatePageData", "SDK测试-开始生成数据，打印数据为:" + jsonInfo + "," + "打印机信息数据为:" + deviceConfigsJsonObj.toString());

            // Margins default to zero. When given, the array must hold exactly four non-negative
            // values in the order top, left, bottom, right; otherwise 5376 is thrown.
            float[] margins = {0,0,0,0};
            if (printerImageProcessingInfo.has("margin")) {
                JSONArray margin = printerImageProcessingInfo.getJSONArray("margin");
                if (margin.length() == 4) {
                    for (int i = 0; i < margin.length(); i++) {
                        if(margin.getDouble(i) < 0){
                            throw new PrinterException(5376);
                        }
                        margins[i] = (float) margin.getDouble(i);
                    }
                } else {
                    throw new PrinterException(5376);
                }
            }
            float topMargin = margins[0];
            float leftMargin = margins[1];
            float bottomMargin = margins[2];
            float rightMargin = margins[3];

            //如果上下、左右偏移量的距离加起来已经超过原始尺寸范围，说明这个打印数据本身就有问题，直接抛出图片参数错误异常
            if (leftMargin + rightMargin > realWidth || topMargin + bottomMargin > realHeight || topMargin < 0 || leftMargin < 0 || bottomMargin < 0 || rightMargin < 0) {
                // Rejects margins whose opposite pair together exceed the label size, such as left
                // 30 plus right 25 on a 50 mm label.
                throw new PrinterException(5376);
            }

            // 图片偏移量
            int horizontalOffset = printerImageProcessingInfo.optInt("horizontalOffset");
            int verticalOffset = printerImageProcessingInfo.optInt("verticalOffset");
            //调用图片渲染接口
            NBCanvasImage canvasImage = NBCanvasImageApi.nPrintDrawMargin(orientation, jsonInfo, getScale(), getScale(), false, new float[]{topMargin, leftMargin, bottomMargin, rightMargin}, new float[]{verticalOffset, horizontalOffset}, new int[0]);

            // Guards against a missing render or too little RGBA data before indexing into it, and
            // against non-positive dimensions.
            if (canvasImage == null || canvasImage.data == null || canvasImage.data.length < realWidth * 4 * realHeight) {
                throw new PrinterException(6656);
            } else if (canvasImage.width <= 0 || canvasImage.height <= 0) {
                throw new PrinterException(6147);
            }
            // Exclusive end bounds after removing the printer's cropped border. For a 400 x 240
            // render with offsets top 0, left 8, bottom 0, right 8, widthEnd is 392 and heightEnd
            // is 240, so the buffer holds 384 x 240 bytes.
            int heightEnd = canvasImage.height - marginOffsets[2];
            int widthEnd = canvasImage.width - marginOffsets[3];
            ByteBuffer byteBuffer = ByteBuffer.allocate((heightEnd - marginOffsets[0]) * (widthEnd - marginOffsets[1]));
            // Four bytes per source pixel; one output byte is written per kept pixel, row by row,
            // so the buffer order matches imageParam's width and height.
            byte[] pix = canvasImage.data;
            //针对图片做分块，处理上下左右四个位置的扩边间距
            for (int y = 0; y < canvasImage.height; y++) {
                for (int x = 0; x < canvasImage.width; x++) {
                    //如果图片处于边界之内
                    if (marginOffsets[1] <= x && x < widthEnd && marginOffsets[0] <= y && y < heightEnd) {
                        //在画面偏移量之内的情况下，未作渲染处理，保持纯白色
                        boolean isRectWhichNeedMargin = x < leftMargin + marginOffsets[1] || x > widthEnd - rightMargin || y < topMargin + marginOffsets[0] || y >= heightEnd - bottomMargin;
                        // Byte offset of this pixel; bytes 1 to 3 are compared below and byte 0 is
                        // not read.
                        int pixelLocation = (x + canvasImage.width * y) * 4;
                        if (isRectWhichNeedMargin) {
                            byteBuffer.put((byte) 0xff);
                        } else {
                            int red = 0;
                            int green;
                            int blue;
                            try {
                                // Any index failure falls into the catch and the pixel is treated
                                // as white.
                                red = pix[pixelLocation + 1];
                                green = pix[pixelLocation + 2];
                                blue = pix[pixelLocation + 3];
                            } catch (Exception e) {
                                green = red = blue = (byte) 0xff;
                            }
                            // Thresholding: only a pure white pixel stays white (0xff); every
                            // other colour, including light grey, becomes black (0x00). Sign
                            // extension makes the int comparison with (byte) 0xff match the stored
                            // byte -1.
                            if (red == (byte) 0x0ff && green == (byte) 0x0ff && blue == (byte) 0x0ff) //白底黑字
                            {
                                byteBuffer.put((byte) 0x0ff); //white
                            } else {
                                byteBuffer.put((byte) 0x00);  //black
                            }
                        }
                    }
                }
            }
            ImageParam imageParam = new ImageParam();
            // Output size is the render minus the cropped border on each side, matching the buffer
            // allocated above.
            imageParam.width = canvasImage.width - marginOffsets[1] - marginOffsets[3];
            imageParam.height = canvasImage.height - marginOffsets[0] - marginOffsets[2];
            imageParam.data = byteBuffer.array();

            // The millimetre size and orientation are copied onto the result so later steps need
            // not recompute them.
            PrintPageData pageData = this.buildPageData(byteBuffer.array(), imageParam.width, imageParam.height, false, true);
            pageData.widthMm = realWidth;
            pageData.heightMm = realHeight;
            pageData.orientation = orientation;
            pageData.data = imageParam.data;
            return pageData;
        } catch (JSONException e) {
            // All three catch branches stop the job (state 3) and report through the callback,
            // then the method returns null, so callers must check for null instead of catching.
            state.set(3);
            printCallback.onError(6656);
        } catch (PrinterException e) {
            state.set(3);
            printCallback.onError(e.errorCode);
        } catch (Exception e) {
            state.set(3);
            printCallback.onError(6656);
        }
        return null;
    }

    public void reportProgress(final int current, final int total) {
        // Posting to the main looper runs the callback on the UI thread; printCallback is read
        // when the runnable runs, not when it is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This variant always sends an empty feedback map; reportProgressDetail passes the
                // caller's map through.
                printCallback.onProgress(current, total, new HashMap<>());
            }
        });
    }

    /**
     * 上报共用的进度信息
     */
    public void reportProgressDetail(final int current, final int total, final HashMap<String, Object> feedback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                printCallback.onProgress(current, total, feedback);
            }
        });
    }

    /**
     * 上报使用的碳带进度信息
     */
    public void reportRibbonUsed(final double ribbonUsedLength) {
        // Posted like the progress reports, so the length arrives on the main thread after the
        // call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                printCallback.onRibbonUsed(ribbonUsedLength);
            }
        });
    }

    /**
     * 写入行数据
     *
     */
    public void writeDataBlock(PrintPageData.PageLine line) {
        try {
            // Writes one row's bytes; an IOException becomes PrinterException 5632, which
            // printPage turns into the error state.
            DataSend.writeData(outputStream, line.data);
            //写入后忙等约1毫秒
            long startTime = System.currentTimeMillis();
            delayBuffer = new StringBuffer();
            while (System.currentTimeMillis() - startTime < 1) {
                delayBuffer.append("1111111111");
            }
            delayBuffer = null;
        } catch (IOException e) {
            throw new PrinterException(5632);
        }
    }

    @Override
    public void startJob(final PrintCallback callback) {
        pausedPageIndex = 0;
        this.printCallback = callback;
        // Clears the static cancel flag that cancelJob sets, so a previously cancelled job does
        // not affect this one.
        DataSend.sCancelJob = false;
        try {
            // Unlike the three-argument overload, this one sends the start instruction
            // immediately, using whatever streams are already stored.
            sendStartJob();
        } catch (PrinterException e) {
            handleException(e);
        }
    }

    @Override
    public void startJob(PrintCallback callback, InputStream inputStream, OutputStream outputStream) {
        pausedPageIndex = 0;
        // Resets the page counter and stores the streams; the start instruction is deferred to
        // printPage, which sends it when it sees state 0.
        pageIndex = 1;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.printCallback = callback;
        PrintLogger.logInfo("NiimbotPrinterTask", "startJob", "inputStream:" + inputStream + "  this:" + this);
        DataSend.sCancelJob = false;
        try {
            // Marks the printer busy before any page is submitted; endJob, pause and cancelJob set
            // it idle again.
            PrintStatusNotifier.getInstance().setIdle(false);
            state.set(0);
            PrintLogger.logInfo("NiimbotPrinterTask", "startJob", "设置为PRINT_STATE_IDLE");
        } catch (PrinterException e) {
            handleException(e);
        }
    }

    @Override
    public void commitJob(String jobName, String jobId, String encryptData, OutputStream outputStream, InputStream inputStream) {

    }

    @Override
    public void commitJob(boolean isFile, int copies, int shutDownTime, String extraInfo, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {

    }

    @Override
    public void commitData(PagePrintTask task, String commitId, String jobName) {
        // Locks on this so two commits cannot run printPage at the same time; the page loop itself
        // locks stateLock.
        synchronized (this) {
            int s = state.get();
            // Commits are silently ignored unless the state is 0, 1 or 5; after a pause (6), stop
            // (3) or error (4), resume or endJob must first return the state to 0.
            if (s != 0 && s != 1 && s != 5) {
                return;
            }
            this.pagePrintTask = task;
            PrintLogger.log("s0", "commitData", "task is " + task.toString());
            this.jobName = jobName;
            // The task's page data must already be a PrintPageData, as built by generatePageData.
            currentPage = (PrintPageData) task.pageData;
            try {
                // Non-printer runtime failures from printPage only reach this catch and are
                // printed, not reported to the callback.
                printPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public void printPage() {
        // Local copy, so cancelJob setting the field to null does not break a loop that is already
        // running.
        PagePrintTask task = pagePrintTask;
        try {
            // Starts each page run with an empty ignored-error list in DataProcess.
            DataProcess.setIgnoredErrors(new byte[0]);  //添加到ignoredErrors中的错误，则忽略这些错误
            //更新打印状态
            if (needsPreprocess()) {
                PrintStatusNotifier.getInstance().setIdle(false);
            }
            synchronized (stateLock) {
                PrintLogger.log("s0", "printPage", "begin state:" + state.get());
                // A paused or stopped job returns without sending anything.
                if (state.get() == 2 || state.get() == 3) return;
                PrintLogger.logInfo("NiimbotPrinterTask", "startJob", "printPage");
                //如果当前的状态为空闲，直接发送开始打印指令
                if (state.get() == 0) sendStartJob();
                // The same currentPage is sent on each pass; the task's counter, advanced once per
                // pass, decides how many copies are printed.
                while (!task.isFinished() && state.get() == 1) {
                    PrintLogger.log("s0", "printPage", "send PageData begin");
                    //页开始
                    sendPageStart();
                    //页行数
                    sendPageHeight(currentPage);
                    //页内容
                    sendPrintData(currentPage);

                    sendEndPage();
                    // Advances before reporting, so the first completed copy is reported as
                    // progress 1 of the total.
                    task.advance();
                    reportProgress(task.getCurrent(), task.getTotal());
                    //剩余页数用完且已暂停时退出
                    if (task.remaining <= 0 && state.get() == 2) {
                        PrintLogger.log("s0", "startPrint", "pagePrintTask.remain is"+task.remaining+"----print state is "+state);
                        break;
                    }
                    try {
                        // Waiting on stateLock releases it for up to 10 ms, the only window in
                        // which pause or cancelJob can take the lock and change the state mid-job.
                        stateLock.wait(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    PrintLogger.log("s0", "printPage", "send PageData end, state:"+state.get());
                }
            }

        } catch (PrinterException e) {
            // Any printer error puts the job in state 4, which ends the loop and makes later
            // commits no-ops until the state is reset.
            state.set(4);
            handleException(e);
        }
        PrintLogger.log("s0", "printPage", "end state:" + state);
    }

    public HashSet<Integer> getIgnoredErrors() {
        // Empty by default, so every error is reported; subclasses can return codes that
        // handleException should suppress.
        return new HashSet<>();
    }

    public void handleException(PrinterException exception) {
        PrintLogger.logError("s0", "handleException", exception);
        // Errors are dropped when there is no callback, when the job is already stopped, or when
        // the code is ignored, so errors raised during a cancel are not reported.
        if (printCallback != null && !isStopped() && !getIgnoredErrors().contains(exception.errorCode)) {
            printCallback.onError(exception.errorCode);
        }
    }

    /**
     * 是否停止
     *
     * @return true
     * false
     */
    public boolean isStopped() {
        //打印机当前状态为停止
        return state.get() == 3;
    }

    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        PrintLogger.log("s0", "resume", "begin");
        // Returns to the idle state so the next printPage sends a fresh start-job command; the
        // passed streams are not used.
        pausedPageIndex = 0;
        pageCursor = 0;
        state.set(0);
        if (printCallback != null) {
            printCallback.onResume(true);
        }
        PrintLogger.log("s0", "resume", "end " + state);
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLogger.log("s0", "pause", "begin, state:" + state.get());
        synchronized (stateLock) {
            // Runs under stateLock, so it waits for any page in progress and the end-job command
            // never interleaves with row data.
            pausedPageIndex = pageCursor;
            state.set(2);
            // The end-job result is not checked; state 6 is set even if the printer rejects it,
            // and cancelJob and endJob then skip sending it again.
            sendEndJob();
            state.set(6);
        }
        PrintStatusNotifier.getInstance().setIdle(true);
        // Requires printCallback to be set, since there is no null check here.
        printCallback.onPause(true);
        PrintLogger.log("s0", "pause", "end, state:" + state.get());
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        PrintLogger.log("s0", "cancelJob", "call method");
        // Sets the static cancel flag for DataSend before taking the lock, then drops the task
        // reference so no further commit reuses it.
        DataSend.sCancelJob = true;
        pagePrintTask = null;
        synchronized (stateLock) {
            int currentState = state.get();
            // A paused job already received end-job from pause, so it returns here with the state
            // left at 6 and the idle flag untouched.
            if (currentState == 6) {
                // Paused: endJob was already sent by pause().
                pausedPageIndex = 0;
                pageCursor = 0;
                return true;
            }
            sendEndJob();
        }
        // Stops the job; from now on isStopped is true, so handleException suppresses later
        // errors.
        state.set(3);
        PrintStatusNotifier.getInstance().setIdle(true);
        pausedPageIndex = 0;
        pageCursor = 0;
        // Always returns true, whether or not the end-job command succeeded.
        return true;
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        try {
            // The passed streams are used only when none are stored yet, so a started job keeps
            // its own streams.
            if (this.outputStream == null) this.outputStream = outputStream;
            if (this.inputStream == null) this.inputStream = inputStream;
            int currentState = state.get();
            // Skips the end-job command when pause has already sent it (6) or the job was stopped
            // (3).
            if (currentState != 6 && currentState != 3) {
                sendEndJob();
            }
            // Any path that reaches here returns the job to idle, so a new commit can print again.
            state.set(0);
            return true;
        } catch (PrinterException e) {
            handleException(e);
            return false;
        } finally {
            // The printer is marked idle even when sending end-job throws.
            PrintStatusNotifier.getInstance().setIdle(true);
        }
    }

    /**
     * 寻找字节数组中的字节子数组
     *
     * @param source 字节数组
     * @param search 需要寻找的字节数组
     * @param start  开始位置
     * @param end    结束位置
     * @return 第一次出现的位置对应的索引
     */
    public int indexOfBytes(final byte[] source, final byte[] search, int start, int end) {
        // Null or empty arrays give -1 rather than throwing.
        if (source == null || search == null || source.length == 0 || search.length == 0) {
            return -1;
        }
        //如果设置的字节位置大于了存储字节的总长度，重新赋值为字节最大长度
        if (end > source.length) {
            // Clamps end to the array length; start is used as given.
            end = source.length;
        }
        for (int i = start; i < end; i++) {
            // A match must fit entirely before end. For source {1,2,3,2,3}, search {2,3}, start 0
            // and end 5, the first byte matches at index 1, byte 2 confirms it, and 1 is returned.
            if (source[i] == search[0] && i + search.length <= end) {
                int loopCount = 1;
                boolean flag = true;
                while (loopCount < search.length) {
                    if (source[i + loopCount] != search[loopCount]) {
                        flag = false;
                        break;
                    }
                    loopCount++;
                }
                // The flag is only true when the inner loop compared every byte, so this returns
                // the first full match.
                if (flag && loopCount == search.length) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public Bitmap getPreview() {
        // No preview is produced at this level; always null.
        return null;
    }

    /**
     * 循环生成每页打印数据
     *
     * @param orientation  旋转角度
     * @param bitmap       渲染好的图片
     * @param realWidth    真实宽度
     * @param realHeight   真实高度
     * @param printType    未使用
     * @param topMargin    上偏移
     * @param leftMargin   左偏移
     * @param bottomMargin 下偏移
     * @param rightMargin  右偏移
     */
    @Override
    public Object generatePageData(int orientation, Bitmap bitmap, float realWidth, float realHeight, int printType, int topMargin, int leftMargin, int bottomMargin, int rightMargin) {
        try {
            if (orientation != 0 && orientation != 90 && orientation != 180 && orientation != 270) {
                throw new PrinterException(6400);
            }
            // Draws the given bitmap at the origin of a white page of the label's pixel size, so
            // any area it does not cover prints white.
            Bitmap background = Bitmap.createBitmap(mm2Pix(realWidth), mm2Pix(realHeight), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(background);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Uses the printerType field, not the printType argument, to choose the cropped
            // border.
            int[] marginOffsets = computeMarginOffsets(printerType, orientation, mm2Pix(realWidth), mm2Pix(realHeight));
            NBCanvasImageApiSzwy.InitDrawingBoard(realWidth, realHeight, orientation, new String[0]);
            // The page is base64-encoded into a label image so the same renderer as the JSON path
            // can apply margins and orientation.
            NBCanvasImageApiSzwy.DrawLableImage(Base64BitmapUtil.bitmapToBase64(background), 0, 0, realWidth, realHeight, 0, 1, 127);
            byte[] labelJson = NBCanvasImageApiSzwy.GenerateLableJson();
            // Unlike the JSON path, no offsets are applied here (0, 0).
            NBCanvasImage canvasImage = NBCanvasImageApi.nPrintDrawMargin(orientation, new String(labelJson), getScale(), getScale(), false, new float[]{topMargin, leftMargin, bottomMargin, rightMargin}, new float[]{0, 0}, new int[]{255, 0, 0, 0});

            // Here the length check uses the rendered pixel dimensions times four bytes.
            if (canvasImage == null || canvasImage.data == null || canvasImage.data.length < canvasImage.width * 4 * canvasImage.height) {
                throw new PrinterException(6656);
            } else if (canvasImage.width <= 0 || canvasImage.height <= 0) {
                throw new PrinterException(6147);
            }
            // Same crop-and-threshold as the JSON variant: the border from computeMarginOffsets is
            // dropped, margin bands stay white, and only pure white pixels stay white.
            int heightEnd = canvasImage.height - marginOffsets[2];
            int widthEnd = canvasImage.width - marginOffsets[3];
            ByteBuffer byteBuffer = ByteBuffer.allocate((heightEnd - marginOffsets[0]) * (widthEnd - marginOffsets[1]));
            byte[] pix = canvasImage.data;
            for (int y = 0; y < canvasImage.height; y++) {
                for (int x = 0; x < canvasImage.width; x++) {
                    if (marginOffsets[1] <= x && x < widthEnd && marginOffsets[0] <= y && y < heightEnd) {
                        boolean isRectWhichNeedMargin = x < leftMargin + marginOffsets[1] || x > widthEnd - rightMargin || y < topMargin + marginOffsets[0] || y >= heightEnd - bottomMargin;
                        int pixelLocation = (x + canvasImage.width * y) * 4;
                        if (isRectWhichNeedMargin) {
                            byteBuffer.put((byte) 0xff);
                        } else {
                            int red = 0, green, blue;
                            try {
                                red = pix[pixelLocation + 1];
                                green = pix[pixelLocation + 2];
                                blue = pix[pixelLocation + 3];
                            } catch (Exception e) {
                                green = red = blue = (byte) 0xff;
                            }
                            if (red == (byte) 0x0ff && green == (byte) 0x0ff && blue == (byte) 0x0ff) //白底黑字
                            {
                                byteBuffer.put((byte) 0x0ff); //white
                            } else {
                                byteBuffer.put((byte) 0x00);  //black
                            }
                        }
                    }
                }
            }
            ImageParam imageParam = new ImageParam();
            imageParam.width = canvasImage.width - marginOffsets[1] - marginOffsets[3];
            imageParam.height = canvasImage.height - marginOffsets[0] - marginOffsets[2];
            imageParam.data = byteBuffer.array();

            PrintPageData pageData = this.buildPageData(byteBuffer.array(), imageParam.width, imageParam.height, false, true);
            pageData.widthMm = realWidth;
            pageData.heightMm = realHeight;
            pageData.orientation = orientation;
            pageData.data = imageParam.data;
            return pageData;
        } catch (Exception e) {
            //所有错误统一按生成页数据失败上报
            state.set(3);
            // Every failure, including an invalid orientation, is reported as 6656 and stops the
            // job; the caller receives null.
            printCallback.onError(6656);
        }
        return null;
    }


    /**
     * 根据已有的图片，循环生成每页打印数据（图片颠倒时使用）
     *
     * @param printType    打印机型号
     * @param printData    图片像素数据
     * @param realWidth    宽度
     * @param realHeight   高度
     * @param topMargin    上偏移
     * @param leftMargin   左偏移
     * @param bottomMargin 下偏移
     * @param rightMargin  右偏移
     * @param orientation  未使用
     */
    @Override
    public Object generatePageData(int printType, byte[] printData, int realWidth, int realHeight, int topMargin, int leftMargin, int bottomMargin, int rightMargin, int orientation) {
        // Expects four bytes per pixel for the given pixel size; unlike the other variants, errors
        // here are thrown to the caller, not reported through the callback.
        if (printData.length < realWidth * 4 * realHeight) {
            throw new PrinterException(6656);
        }
        // Orientation 0 is always used for the crop, matching the orientation 0 stored on the
        // result.
        int[] marginOffsets = computeMarginOffsets(printType, 0, realWidth, realHeight);
        int widthEnd = realWidth - marginOffsets[3];
        int heightEnd = realHeight - marginOffsets[2];
        ByteBuffer byteBuffer = ByteBuffer.allocate((widthEnd - marginOffsets[1]) * (heightEnd - marginOffsets[0]));
        // Margins here are in pixels; a negative margin, or opposite margins exceeding the image
        // size, throws 5376 after the buffer has been allocated.
        if (leftMargin + rightMargin <= realWidth && topMargin + bottomMargin <= realHeight && topMargin >= 0 && leftMargin >= 0 && bottomMargin >= 0 && rightMargin >= 0) {
            for (int y = 0; y < realHeight; y++) {
                for (int x = 0; x < realWidth; x++) {
                    if (marginOffsets[1] <= x && x < widthEnd && marginOffsets[0] <= y && y < heightEnd) {
                        boolean isRectWhichNeedMargin = x < leftMargin + marginOffsets[1] || x > widthEnd - rightMargin || y < topMargin + marginOffsets[0] || y >= heightEnd - bottomMargin;
                        // Rows are realWidth pixels wide, so the offset of (x, y) is (x +
                        // realWidth * y) * 4.
                        int pixelLocation = (x + realWidth * y) * 4;
                        // As in the other variants, the white test uses bytes 1 to 3 and ignores
                        // byte 0.
                        if (isRectWhichNeedMargin) {
                            byteBuffer.put((byte) 0xff);
                        } else {
                            int red, green, blue;
                            try {
                                red = printData[pixelLocation + 1];
                                green = printData[pixelLocation + 2];
                                blue = printData[pixelLocation + 3];
                            } catch (Exception e) {
                                red = green = blue = (byte) 0xff;
                            }
                            if (red == (byte) 0x0ff && green == (byte) 0x0ff && blue == (byte) 0x0ff) //白底黑字
                            {
                                byteBuffer.put((byte) 0x0ff); //white
                            } else {
                                byteBuffer.put((byte) 0x00);  //black
                            }
                        }
                    }
                }
            }
            ImageParam imageParam = new ImageParam();
            // Width and height after the cropped border is removed, which must match the buffer
            // size allocated above.
            imageParam.width = realWidth - marginOffsets[1] - marginOffsets[3];
            imageParam.height = realHeight - marginOffsets[0] - marginOffsets[2];
            imageParam.data = byteBuffer.array();
            PrintLogger.log("s0", "generatePageData", "pageHeight is " + imageParam.height);
            // Rejects images wider than the printer's limit as well as empty ones, both with 6147.
            if (imageParam.width > getMaxWidth()) {                //判断是否超过最大宽度
                throw new PrinterException(6147);
            } else if (imageParam.width <= 0 || imageParam.height <= 0) {   //判断宽高是否有效
                throw new PrinterException(6147);
            } else {
                PrintPageData pageData = this.buildPageData(imageParam.data, imageParam.width, imageParam.height, false, true);
                // Converts back to millimetres with float division; for example, 384 pixels at
                // scale 8 gives 48 mm.
                pageData.widthMm = realWidth / getScale();
                pageData.heightMm = realHeight / getScale();
                // Height and width are set explicitly here, overwriting whatever buildPageData
                // stored.
                pageData.pageHeight = imageParam.height;
                pageData.pageWidth = imageParam.width;
                pageData.data = imageParam.data;
                pageData.orientation = 0;
                return pageData;
            }
        } else {
            throw new PrinterException(5376);
        }
    }

    @Override
    public void startJob(double width, double height, int orientation, double x_d, double y_d, double width_d, double height_d) {

    }

    @Override
    public int getPageIndex() {
        // Set to 1 by the three-argument startJob; this class never increments it.
        return pageIndex;
    }

    @Override
    public void startPage(Canvas graphics, int width) {

    }

    @Override
    public void endPage(int index) {

    }

    /**
     * The drawing hooks here do nothing; pages come only from the generatePageData variants.
     */
    @Override
    public void drawRectangle(
            Canvas graphics,
            double x,
            double y,
            double width,
            double height,
            double angle,
            int thickness,
            int color
    ) {
    }

    @Override
    public void drawRectangle(
            Canvas graphics,
            double x,
            double y,
            double width,
            double height,
            double angle,
            double pivotx,
            double pivoty,
            int thickness,
            int color
    ) {
    }


    @Override
    public void drawLine(Canvas graphics, double x, double y, double targetX, double targetY, double angle, int color) {

    }

    @Override
    public void drawLine(Canvas graphics, double x, double y, double targetX, double targetY, double angle, double pivotX, double pivotY, int color) {

    }


    @Override
    public void drawText(Canvas graphics, String text, double x, double y, double width, double height, double angle, double lineSpacing, float fontSize, byte fontStyle, int align, int color, boolean autoWrap, String fontPath) {

    }

    @Override
    public void drawText(Canvas graphics, String text, double x, double y, double width, double height, double angle, double lineSpacing, float fontSize, byte fontStyle, int align, int color, boolean autoWrap, Typeface typeface) {

    }

    @Override
    public void drawBitmap(Canvas graphics, Bitmap data, double x, double y, double width, double height, int angle) {

    }


    @Override
    public void drawBarCode(Canvas graphics, String content, int format, double x, double y, double width, double height, double textHeight, double angle, int textPosition, int color) {

    }

    @Override
    public void drawQrCode(Canvas graphics, String content, double x, double y, double size, int color) {

    }

    @Override
    public void drawCircle(Canvas canvas, double x, double y, double radius, double angle, int color) {

    }

    @Override
    public void drawCircle(Canvas canvas, double x, double y, double radius, double angle, double pivotX, double pivotY, int color) {

    }

    @Override
    public void drawOval(Canvas canvas, double x, double y, double width, double height, double angle, int thickness, int color) {

    }

    @Override
    public void drawOval(Canvas canvas, double x, double y, double width, double height, double angle, double pivotX, double pivotY, int thickness, int color) {

    }

    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double width, double height, double angle, double cornerRadius, int thickness, int color) {

    }

    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double width, double height, double angle, double cornerRadius, double pivotX, double pivotY, int thickness, int color) {

    }
}
