/*
 * Renders one-dimensional barcodes and QR codes as ARGB bitmaps with ZXing, and reports how many
 * modules wide a given content would be. createBarcode measures the chosen symbology's module
 * count and encodes at the requested width or at the next whole multiple of that count, then
 * shrinks the result horizontally. It adds readable text through showContent, or through
 * showEan13Content for EAN-13, which cuts the digits into the bars. processingContent only
 * prepares that text, adding a check digit or Codabar guards after encoding. createQrCode
 * stretches an undersized matrix and can centre a logo via addLogo, and every method is static and
 * keeps no state.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

/**
 * 条形码和 QR 码编码工具类
 */
public class EncodeUtil {

    /**
     * 一维码类型
     */
    private static final int CODE_128 = 20;
    /**
     * Numeric codes for the codeType parameter run from 20 to 28. Any other value is handled as
     * Code 128 by both getBarCodeStandardWidth and createBarcode.
     */
    private static final int UPC_A = 21;
    private static final int UPC_E = 22;
    private static final int EAN_13 = 23;
    private static final int EAN_8 = 24;
    private static final int CODE_39 = 25;
    private static final int CODE_93 = 26;
    private static final int CODABAR = 27;
    private static final int ITF = 28;


    /**
     * ean13 需要补充校验位时的内容长度
     */
    private static final int EAN_13_NEED_FILL_LENGTH = 12;
    /**
     * upca 需要补充校验位时的内容长度
     */
    private static final int UPC_A_NEED_FILL_LENGTH = 11;
    /**
     * upce 需要补充校验位时的内容长度
     */
    private static final int UPC_E_NEED_FILL_LENGTH = 7;
    /**
     * ean8 需要补充校验位时的内容长度
     */
    private static final int EAN_8_NEED_FILL_LENGTH = 7;


    /**
     * 将Logo添加到QRcode中间
     *
     * @param src  QR code
     * @param logo logo
     * @return QR code with logo
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        // A null source gives null. A null logo returns the source object itself rather than a
        // copy.
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        // A zero-sized source gives null, while a zero-sized logo leaves the source as it is.
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }
        //logo 宽度为二维码的五分之一
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0f, 0f, null);
            // Scaling about the centre keeps the logo centred, because it is drawn centred in
            // unscaled coordinates below, while its width becomes srcWidth / 5. For a 500 px code
            // and a 200 px logo the factor is 0.5 and the logo covers the middle 100 px. The
            // source was drawn before the scale, so it keeps its size.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);

        } catch (Exception e) {
            // Any drawing failure discards the image and returns null rather than a partly drawn
            // copy.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }


    /**
     * 创建条形码
     *
     * @param contentToEncode 编码图片的内容
     * @param codeType        码制
     * @param codeWidth       需要的宽度
     * @param codeHeight      需要的高度
     * @param textSize        字体大小
     * @param textHeight      文字高度
     * @param textPosition    显示位置
     * @return 显示内容的条形码
     */
    public static Bitmap createBarcode(String contentToEncode, int codeType, int codeWidth, int codeHeight, int textSize, int textHeight, int textPosition) {
        // With an empty display string, the full method shows the processed encoded content
        // instead, whenever it draws text at all.
        return createBarcode(contentToEncode, "", codeType, codeWidth, codeHeight, textSize, textHeight, textPosition);
    }


    /**
     * 创建二维码图片
     *
     * @param contentToEncode 编码图片的内容
     * @param codeWidth       需要的宽度
     * @param logo            logo
     * @return 二维码图片
     */
    public static Bitmap createQrCode(String contentToEncode, int codeWidth, Bitmap logo) {
        try {
            // Null or empty content returns null before any encoding.
            if (contentToEncode == null || "".equals(contentToEncode)) {
                return null;
            }
            //配置二维码参数
            HashMap<EncodeHintType, Object> hints = new HashMap<>(3);
            // 字符转码格式设置
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置容错等级
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            //设置二维码边的空度
            hints.put(EncodeHintType.MARGIN, 0);

            // Level L needs the fewest modules for a given content, and MARGIN 0 adds no quiet
            // zone around the symbol. getQrCodeStandardWidth measures at level H, so the two can
            // disagree on size.
            BitMatrix bitMatrix = new QRCodeWriter().encode(contentToEncode, BarcodeFormat.QR_CODE, codeWidth, codeWidth, hints);
            //二维码实际宽度
            int qrWidth = bitMatrix.getWidth();
            int qrHeight = bitMatrix.getHeight();
            //像素数组
            int[] pixels = new int[qrWidth * qrHeight];
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * qrWidth + x] = Color.BLACK;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);

            // The matrix width is read back rather than assumed. When it is narrower than
            // requested, the bitmap is stretched to a codeWidth square by CommonBitmapUtil.flex
            // before the logo is added, so the logo is sized against the final width.
            if (codeWidth > qrWidth) {
                Bitmap flexBitmap = CommonBitmapUtil.flex(bitmap, codeWidth, codeWidth);
                if (logo != null) {
                    flexBitmap = addLogo(flexBitmap, logo);
                }
                return flexBitmap;

            } else {
                if (logo != null) {
                    bitmap = addLogo(bitmap, logo);
                }
            }

            return bitmap;

        } catch (WriterException e) {
            // Encoding failures are logged and reported as null, the same as empty input.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取条形码宽度的标准长度
     *
     * @param barCodeContent 条形码内容
     * @param codeType       条形码类型
     * @return 标准条码宽度
     */
    public static int getBarCodeStandardWidth(String barCodeContent, int codeType) {
        // Null or empty content gives 0 without calling any writer.
        if (barCodeContent == null || TextUtils.isEmpty(barCodeContent)) return 0;

        int standardWidth = 0;
        switch (codeType) {
            case CODE_128:
                // The single-argument encode of a ZXing one-dimensional writer gives one boolean
                // per module, so the array length is the narrowest width at which each module is
                // one pixel.
                standardWidth = new Code128Writer().encode(barCodeContent).length;
                break;
            case UPC_A:
                // UPC-A is measured as EAN-13 with a leading zero, the same way createBarcode
                // measures it.
                standardWidth = new EAN13Writer().encode("0" + barCodeContent).length;
                break;
            case UPC_E:
                standardWidth = new UPCEWriter().encode(barCodeContent).length;
                break;
            case EAN_13:
                standardWidth = new EAN13Writer().encode(barCodeContent).length;
                break;
            case EAN_8:
                standardWidth = new EAN8Writer().encode(barCodeContent).length;
                break;
            case CODE_39:
                standardWidth = new Code39Writer().encode(barCodeContent).length;
                break;
            case CODE_93:
                standardWidth = new Code93Writer().encode(barCodeContent).length;
                break;
            case CODABAR:
                standardWidth = new CodaBarWriter().encode(barCodeContent).length;
                break;
            case ITF:
                standardWidth = new ITFWriter().encode(barCodeContent).length;
                break;
            default:
                // Unknown type codes fall back to Code 128, matching createBarcode.
                standardWidth = new Code128Writer().encode(barCodeContent).length;
                break;
        }
        return standardWidth;
    }


    /**
     * 获取二维码标准宽度
     *
     * @param contentToEncode 内容
     * @return 标准宽度
     */
    public static int getQrCodeStandardWidth(String contentToEncode) {
        // Null and empty content both give 0.
        if (contentToEncode == null) return 0;
        if (TextUtils.isEmpty(contentToEncode)) return 0;

        int codeWidth;
        // The code is requested at 0 px, so the writer returns the bare matrix. The width returned
        // is its module count with margin 0 and level H.
        int standardHeightAndWidth = 0;
        try {
            //配置二维码参数
            HashMap<EncodeHintType, Object> hints = new HashMap<>(3);
            // 字符转码格式设置
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置容错等级
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //设置二维码边的空度
            hints.put(EncodeHintType.MARGIN, 0);

            // Level H can need more modules than the level L that createQrCode uses, so for the
            // same content this width can exceed the symbol createQrCode draws.
            BitMatrix bitMatrix = new QRCodeWriter().encode(contentToEncode, BarcodeFormat.QR_CODE, standardHeightAndWidth, standardHeightAndWidth, hints);
            //二维码实际宽度
            codeWidth = bitMatrix.getWidth();

        } catch (WriterException e) {
            e.printStackTrace();
            // A failed encode reports width 0, the same as empty content.
            codeWidth = 0;
        }
        return codeWidth;
    }

    /**
     * 条形码内容处理
     *
     * @param barcodeContent 原始条形码内容
     * @param codeType       条形码类型
     * @param needLength     内容长度
     * @return 处理后的条码内容
     */
    private static String processingContent(String barcodeContent, int codeType, int needLength) {
        // Each check-digit branch fires only when the content is exactly one digit short of the
        // full symbol, for example 12 digits for EAN-13. Content that already has its check digit,
        // or has any other length, is returned untouched. The result is used only for the text
        // drawn with the bars.
        if (codeType == UPC_A && needLength == UPC_A_NEED_FILL_LENGTH) {
            barcodeContent = barcodeContent + BarCodeUtil.getCheckNumber(codeType, barcodeContent);

        } else if (codeType == UPC_E && needLength == UPC_E_NEED_FILL_LENGTH) {
            barcodeContent = barcodeContent + BarCodeUtil.getCheckNumber(codeType, barcodeContent);

        } else if (codeType == EAN_13 && needLength == EAN_13_NEED_FILL_LENGTH) {
            barcodeContent = barcodeContent + BarCodeUtil.getCheckNumber(codeType, barcodeContent);

        } else if (codeType == EAN_8 && needLength == EAN_8_NEED_FILL_LENGTH) {
            barcodeContent = barcodeContent + BarCodeUtil.getCheckNumber(codeType, barcodeContent);

        } else if (codeType == CODABAR) {
            //首尾没有合法起止符时默认加 A 作为起止符
            int length = barcodeContent.length();
            // A single character cannot carry both a start and a stop guard, so it is wrapped in
            // A: "5" becomes "A5A".
            if (length == 1) {
                barcodeContent = "A" + barcodeContent + "A";

            } else {
                String startAndEndChar = barcodeContent.substring(0, 1);
                String endChar = barcodeContent.substring(length - 1, length);
                // 符合条件的起始字符有 A B C D T N * E，其中 T N * E 转换为 A B C D
                if (startAndEndChar.equals(endChar) && startAndEndChar.matches("[ABCDTN*E]")) {
                    if (startAndEndChar.equals("T")) {
                        barcodeContent = "A" + barcodeContent.substring(1, length - 1) + "A";

                    } else if (startAndEndChar.equals("N")) {
                        barcodeContent = "B" + barcodeContent.substring(1, length - 1) + "B";

                    } else if (startAndEndChar.equals("*")) {
                        barcodeContent = "C" + barcodeContent.substring(1, length - 1) + "C";

                    } else if (startAndEndChar.equals("E")) {
                        barcodeContent = "D" + barcodeContent.substring(1, length - 1) + "D";
                    }

                } else {
                    // Content whose ends differ or are not guards is wrapped: "12345" becomes
                    // "A12345A" and "A12B" becomes "AA12BA".
                    barcodeContent = "A" + barcodeContent + "A";
                }
            }
        }

        return barcodeContent;
    }


    /**
     * 显示文本到图片上
     *
     * @param codeType     码制
     * @param codeBitmap   已经生成好的条形码图片
     * @param contentStr   要显示的条形码内容
     * @param codeHeight   条形码的高度
     * @param textSize     字体的大小
     * @param maxTextSize  文字最大的高度
     * @param textPosition 字体的位置 0--下面   1-上面  2--不显示
     * @return 附加上指定文本的图片
     */
    private static Bitmap showContent(int codeType, Bitmap codeBitmap, String contentStr,
                                      int codeHeight, int textSize, int maxTextSize, int textPosition) {
        // Returns null when there is no text or no bitmap, and createBarcode passes that null
        // straight to its own caller.
        if (TextUtils.isEmpty(contentStr) || codeBitmap == null) {
            return null;
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        // With antialiasing and dithering off, glyph edges have no partly transparent pixels.
        textPaint.setAntiAlias(false);
        textPaint.setDither(false);
        textPaint.setHinting(TextPaint.HINTING_ON);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        //条形码的宽度
        int barWidth = codeBitmap.getWidth();

        //EAN13、UPC-E 和 UPC-A 的文本不显示在上面，改为下面
        if (codeType == EAN_13 || codeType == UPC_E || codeType == UPC_A) {
            // Text above the bars is not allowed for these three types, so position 1 becomes 0
            // and other positions pass through unchanged.
            if (textPosition == 1) {
                textPosition = 0;
            }
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // The font shrinks one size at a time until its full height, bottom minus top, fits in
        // maxTextSize, which is the height createBarcode reserved for text. textSize only ever
        // decreases here.
        while (fontHeight > maxTextSize) {
            textSize--;
            textPaint.setTextSize(textSize);
            fontMetrics = textPaint.getFontMetrics();
            fontHeight = fontMetrics.bottom - fontMetrics.top;
        }

        //文字绘制的基线
        float baseline = codeHeight - fontMetrics.descent;
        // The baseline set just above puts the descent on the bottom edge of a codeHeight-tall
        // image, so text placed below lands in the strip under the bars. Text wider than the bars
        // is cut with a trailing ellipsis instead of shrinking the font further.
        int textWidth = (int) textPaint.measureText(contentStr);
        //如果文字的宽度比条码的宽度要大
        if (textWidth > barWidth) {
            contentStr = TextUtils.ellipsize(contentStr, textPaint, barWidth, TextUtils.TruncateAt.END).toString();
        }

        // The output is as wide as the bars and codeHeight tall. With bars encoded at codeHeight
        // minus textHeight, for example 100 minus 20, the bars fill rows 0 to 79 and the text
        // fills the last 20 rows.
        Bitmap textBitmap = Bitmap.createBitmap(barWidth, codeHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(textBitmap);

        if (textPosition == 0) {
            canvas.drawBitmap(codeBitmap, 0f, 0f, null);
            textPaint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(contentStr, barWidth / 2f, baseline, textPaint);

        } else if (textPosition == 1) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            // A baseline at -ascent puts the top of the glyphs at row 0. The bars are then moved
            // down by the reserved text height so they start below the text.
            canvas.drawText(contentStr, barWidth / 2f, -fontMetrics.ascent, textPaint);
            canvas.drawBitmap(codeBitmap, 0f, maxTextSize, null);

        } else if (textPosition == 2) {
            canvas.drawBitmap(codeBitmap, 0f, 0f, null);
        }

        return textBitmap;
    }


    /**
     * 显示文本到EAN13图片上
     *
     * @param eanBitmap    EAN 码图片
     * @param contentStr   要显示的条形码内容
     * @param codeWidth    条形码的宽度
     * @param codeHeight   条形码的高度
     * @param textSize     字体的大小
     * @param maxTextSize  文字最大高度
     * @return 附加上指定文本的EAN码图片
     */
    private static Bitmap showEan13Content(Bitmap eanBitmap, String contentStr, int codeWidth, int codeHeight,
                                           int textSize, int maxTextSize) {

        // Returns null on empty text or a null bitmap. contentStr needs at least 13 characters,
        // because digits 7 to 12 are taken with substring(7, 13). eanBitmap is drawn on directly,
        // so its bars are changed in place.
        if (TextUtils.isEmpty(contentStr) || eanBitmap == null) {
            return null;
        }
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(false);
        textPaint.setDither(false);
        textPaint.setHinting(TextPaint.HINTING_ON);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);

        //条形码控制
        int eanWidth = eanBitmap.getWidth();
        // If the target is not wider than the bars, the output is widened so the bars take 95 of
        // every 100 px. For example, 190 px of bars gives 200 px, leaving 10 px on the left for
        // the first digit.
        if (codeWidth - eanWidth <= 0) {
            //目标宽度不足时按 95：100 的比例放大
            codeWidth = ((eanWidth * 100) / 95);
        }
        // The space left of the bars holds the first digit. With codeWidth 212 from createBarcode
        // and 190 px of bars, that space is 22 px.
        int changeCodeWidth = codeWidth - eanWidth;
        //单片段子长度
        double eanSegmentLength = 0.4421052631578947 * eanWidth;
        //单片段子间距
        double eanSegmentDistance = 0.05263157894736842 * eanWidth;
        //左侧起始边距
        double eanContainerMargin = 0.031578947368421054 * eanWidth;
        // Counting the bar width as 95 units, the four factors are 42, 5, 3 and 84 units: segment
        // length, gap, left margin and the width the middle digits may take. For 190 px of bars
        // that is 84, 10, 6 and 168 px.
        double eanContainerMaxWidth = 0.8842105263157894 * eanWidth;

        //第一位数字
        String firstStr = contentStr.substring(0, 1);
        // Three shrink passes run in order, each only lowering textSize. First the leading digit
        // must fit the left space, then the font height must fit maxTextSize, then the middle
        // digits must fit eanContainerMaxWidth. Each pass starts from the size the earlier ones
        // left.
        int textWidth = (int) textPaint.measureText(firstStr);
        //如果文字的宽度比条码的宽度要大
        while (textWidth > changeCodeWidth) {
            textSize--;
            textPaint.setTextSize(textSize);
            textWidth = (int) textPaint.measureText(firstStr);
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        while (fontHeight > maxTextSize) {
            textSize--;
            textPaint.setTextSize(textSize);
            fontMetrics = textPaint.getFontMetrics();
            fontHeight = fontMetrics.bottom - fontMetrics.top;
        }
        //中间数字
        String centerStr = contentStr.substring(1, contentStr.length() - 1);
        // centerStr drops only the first and last character, so 11 of 13 digits are measured
        // together against the 84-unit width. The digits drawn later are two groups: 1 to 6 and 7
        // to 12.
        textWidth = (int) textPaint.measureText(centerStr);
        //如果文字的宽度比条码的宽度要大
        while (textWidth > eanContainerMaxWidth) {
            textSize--;
            textPaint.setTextSize(textSize);
            fontMetrics = textPaint.getFontMetrics();
            textWidth = (int) textPaint.measureText(centerStr);
        }

        //文字绘制基线
        float baseline = codeHeight - fontMetrics.descent;
        //文字高度
        float textHeight = (int) (fontMetrics.bottom - fontMetrics.top);

        // DST_OUT with an opaque paint clears whatever lies under each rectangle, erasing a
        // text-high strip from the bottom of each bar segment so the digits have room. The white
        // colour only supplies the alpha.
        Canvas canvas = new Canvas(eanBitmap);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        //第一个片段
        canvas.drawRect((float) eanContainerMargin, eanBitmap.getHeight() - textHeight, (float) (eanSegmentLength + eanContainerMargin), eanBitmap.getHeight(), textPaint);
        // 第二个片段（单片段子长度+间距）
        canvas.drawRect((float) (eanSegmentLength + eanSegmentDistance + eanContainerMargin), eanBitmap.getHeight() - textHeight, (float) (eanSegmentLength * 2 + eanSegmentDistance + eanContainerMargin), eanBitmap.getHeight(), textPaint);


        // The final image is codeWidth by codeHeight. The first digit is centred in the left space
        // and the bars follow at x = changeCodeWidth. The paint is reset to SRC_OVER and black
        // before any text is drawn.
        Bitmap textBitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvastext = new Canvas(textBitmap);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvastext.drawText(firstStr, (float) (changeCodeWidth / 2.0), baseline, textPaint);
        //向右移动
        double prevContainerWidth = changeCodeWidth;
        canvastext.drawBitmap(eanBitmap, (float) prevContainerWidth, 0f, null);
        //画中间6个数字
        double centerStrRight = prevContainerWidth + eanContainerMargin;
        // Digits 1 to 6 are centred on the first segment, at the bar offset plus the margin plus
        // half a segment. With the numbers above that is 22 + 6 + 42 = 70 px.
        canvastext.drawText(contentStr.substring(1, 7), (float) (centerStrRight + eanSegmentLength / 2), baseline, textPaint);
        //画右边六个数字
        double rightTextOffsetRight = centerStrRight + eanSegmentLength * 3 / 2 + eanSegmentDistance;
        // Digits 7 to 12 are centred on the second segment, one and a half segments plus the gap
        // past the margin: 22 + 6 + 126 + 10 = 164 px.
        canvastext.drawText(contentStr.substring(7, 13), (float) rightTextOffsetRight, baseline, textPaint);

        return textBitmap;
    }


    /**
     * @param contentToEncode 编码内容
     * @param displayContent  要显示的内容
     * @param codeType        生成的条形码类型
     * @param codeWidth       生成的条形码宽度
     * @param codeHeight      生成的条形码高度
     * @param textSize        字体大小
     * @param textHeight      字体高度
     * @param textPosition    字体的位置 0--下面   1-上面  2--不显示
     * @return bitmap
     */
    public static Bitmap createBarcode(String contentToEncode, String displayContent,
                                       int codeType, int codeWidth, int codeHeight, int textSize, int textHeight, int textPosition) {
        // BarCodeUtil reformats the content for the chosen type before anything is measured or
        // encoded. The writers and processingContent both work on that formatted string.
        try {
            //根据条形码类型 重组条形码
            String barcodeContent = BarCodeUtil.barcodeContentFormat(codeType, contentToEncode);

            //配置条码参数
            HashMap<EncodeHintType, Object> hints = new HashMap<>(3);
            // 字符转码格式设置
            hints.put(EncodeHintType.CHARACTER_SET, "uft-8");
            //设置容错等级
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //设置边的空度
            hints.put(EncodeHintType.MARGIN, 0);


            // A zero width or height gives null before any encoding. Negative values are not
            // checked here.
            if (codeHeight == 0 || codeWidth == 0) {
                return null;
            }
            //条码实际高度
            float barCodeHeight = codeHeight;
            // Unless text is hidden, textHeight rows are taken from the bars for the text, so 100
            // and 20 leave 80 px of bars. If nothing would be left, the bars keep the full height.
            if (textPosition == 2) {
                barCodeHeight = codeHeight;
            } else {
                barCodeHeight = codeHeight - textHeight;
            }

            if (barCodeHeight <= 0) {
                barCodeHeight = codeHeight;
            }

            // EAN-13 always keeps the full height, because its digits are cut into the bars rather
            // than placed beside them.
            if (codeType == EAN_13) {
                barCodeHeight = codeHeight;
            }

            BitMatrix bitMatrix = null;
            //标准条码宽度
            int standardWidth = 0;

            //一维码是否需要缩放：宽度不是标准宽度的整数倍时，按更大的整数倍生成，再缩放到所需宽度
            boolean needScale = false;
            // 获取bitMatrix对象
            int barCodeWidth = 0;
            // Each case except EAN-13 measures the module count first. It encodes at codeWidth
            // when codeWidth is at most that count or a whole multiple of it. Otherwise it encodes
            // at the next multiple above and sets needScale so the result is shrunk back to
            // codeWidth. For a count of 90 and codeWidth 200 the matrix is 270 px wide and is
            // later scaled by 200 / 270, while codeWidth 180 is encoded as it is.
            switch (codeType) {
                case CODE_128:
                    standardWidth = new Code128Writer().encode(barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODE_128, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                        break;
                    }
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODE_128, codeWidth, (int) barCodeHeight, hints);
                    break;

                case UPC_A:
                    // UPC-A is measured as EAN-13 with a leading zero, matching
                    // getBarCodeStandardWidth.
                    standardWidth = new EAN13Writer().encode("0" + barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.UPC_A, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                    } else {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.UPC_A, codeWidth, codeHeight, hints);
                    }
                    break;
                case UPC_E:
                    standardWidth = new UPCEWriter().encode(barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.UPC_E, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                        break;
                    }
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.UPC_E, codeWidth, (int) barCodeHeight, hints);
                    break;
                case EAN_13:
                    standardWidth = new EAN13Writer().encode(barcodeContent).length;
                    //EAN13 条码部分按 95：106 的比例占用宽度，左侧留出首位数字的位置
                    barCodeWidth = (int) (codeWidth * 95 / 106.0);
                    // The bars fill barCodeWidth, not codeWidth, and it is seldom a whole multiple of
                    // the standard width, so above that width they are always encoded larger and
                    // scaled down to barCodeWidth.
                    if (codeWidth > standardWidth) {
                        // For example, codeWidth 212 gives 190 px of bars. If the standard width
                        // is 95, the matrix is encoded 285 px wide and later scaled to 190.
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.EAN_13, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), codeHeight, hints);
                        needScale = true;
                        break;
                    }
                    // At or below the standard width, the bars are encoded straight at
                    // barCodeWidth with no scaling.
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.EAN_13, barCodeWidth, codeHeight, hints);
                    break;
                case EAN_8:
                    standardWidth = new EAN8Writer().encode(barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.EAN_8, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                        break;
                    }
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.EAN_8, codeWidth, (int) barCodeHeight, hints);
                    break;
                case CODE_39:
                    standardWidth = new Code39Writer().encode(barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODE_39, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                        break;
                    }
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODE_39, codeWidth, (int) barCodeHeight, hints);
                    break;
                case CODE_93:
                    standardWidth = new Code93Writer().encode(barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODE_93, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                        break;
                    }
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODE_93, codeWidth, (int) barCodeHeight, hints);
                    break;
                case CODABAR:
                    standardWidth = new CodaBarWriter().encode(barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODABAR, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                        break;
                    }
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODABAR, codeWidth, (int) barCodeHeight, hints);
                    break;
                case ITF:
                    standardWidth = new ITFWriter().encode(barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.ITF, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                        break;
                    }
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.ITF, codeWidth, (int) barCodeHeight, hints);
                    break;
                default:
                    // Unknown types encode as Code 128, as in getBarCodeStandardWidth.
                    standardWidth = new Code128Writer().encode(barcodeContent).length;
                    if (isNotMultiplesOfStandardWidth(codeWidth, standardWidth)) {
                        bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODE_128, getNeedGenerateBarcodeWidth(codeWidth, standardWidth), (int) barCodeHeight, hints);
                        needScale = true;
                        break;
                    }
                    bitMatrix = new MultiFormatWriter().encode(barcodeContent, BarcodeFormat.CODE_128, codeWidth, (int) barCodeHeight, hints);
                    break;
            }

            // The width is read from the matrix because the writer may return a width other than
            // the one requested. It becomes the bitmap width and the base for scaling.
            int width = bitMatrix != null ? bitMatrix.getWidth() : 0;

            // The row count comes from barCodeHeight, not from the matrix, so the bitmap height is
            // the bar height worked out above.
            int height = (int) barCodeHeight;
            int[] pixels = new int[width * height];

            // As with the QR code, only dark modules are set, so the spaces between bars stay
            // transparent.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix == null) {
                        return null;
                    }
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            //如果需要缩放
            if (needScale) {
                //所需条码宽度与计算条码宽度的比例尺寸
                Matrix matrix = new Matrix();
                // EAN-13 is shrunk to barCodeWidth to leave the left space for its first digit,
                // and every other type is shrunk to codeWidth. Only x is scaled, with filtering
                // on, so the height stays barCodeHeight.
                float hor = codeType == EAN_13 ? barCodeWidth : codeWidth;
                matrix.postScale(hor / width, 1);
                // 创建缩放后的 Bitmap对象
                Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                // The text is built from the formatted content after encoding, so an added check
                // digit or Codabar guard changes only what is printed, not the bars.
                contentToEncode = processingContent(barcodeContent, codeType, barcodeContent.length());

                // EAN-13 always gets its digits, whatever textSize is. Other types get text only
                // when textSize is positive, and a non-blank displayContent is used in preference
                // to the processed content. Without text they are returned at bar height alone.
                if (codeType == EAN_13)
                    dstBmp = showEan13Content(dstBmp, contentToEncode, codeWidth, codeHeight, textSize, textHeight);
                else if (textSize > 0) {
                    if (displayContent != null && !"".equals(displayContent.trim())) {
                        dstBmp = showContent(codeType, dstBmp, displayContent, codeHeight, textSize, textHeight, textPosition);
                    } else {
                        dstBmp = showContent(codeType, dstBmp, contentToEncode, codeHeight, textSize, textHeight, textPosition);
                    }
                }


                return dstBmp;
            }

            //根据需要处理 一维码转义字符
            contentToEncode = processingContent(barcodeContent, codeType, barcodeContent.length());

            //判断是否需要显示文本
            if (codeType == EAN_13) {
                // The same text step as the scaled branch, applied to the unscaled bitmap.
                bitmap = showEan13Content(bitmap, contentToEncode, codeWidth, codeHeight, textSize, textHeight);
            } else if (textSize > 0) {
                if (displayContent != null && !"".equals(displayContent.trim())) {
                    bitmap = showContent(codeType, bitmap, displayContent, codeHeight, textSize, textHeight, textPosition);
                } else {
                    bitmap = showContent(codeType, bitmap, contentToEncode, codeHeight, textSize, textHeight, textPosition);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught here. It is logged and the method returns null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 是否不是标准宽度的倍数
     *
     * @param codeWidth     设置的条形码宽度
     * @param standardWidth 条形码的标准宽度
     * @return true和false
     */
    private static boolean isNotMultiplesOfStandardWidth(int codeWidth, int standardWidth) {
        // True only when codeWidth exceeds the standard and leaves a remainder: 200 against 90 is
        // true, while 180 or 60 against 90 is false.
        return codeWidth > standardWidth && codeWidth % standardWidth != 0;
    }

    /**
     * 获取生成的一维码宽度
     *
     * @param codeWidth     设置的 一维码宽度
     * @param standardWidth 一维码标准宽度
     * @return 生成的一维码宽度
     */
    private static int getNeedGenerateBarcodeWidth(int codeWidth, int standardWidth) {
        // The integer quotient plus one, times the standard, gives the next multiple above
        // codeWidth: 200 and 90 give a quotient of 2, then 270. The result is always larger than
        // codeWidth, so the later scale only ever shrinks.
        int mod = codeWidth / standardWidth;
        return (mod + 1) * standardWidth;
    }


}
