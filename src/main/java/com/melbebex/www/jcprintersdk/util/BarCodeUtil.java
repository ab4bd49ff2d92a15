/*
 * Prepares barcode content and computes check digits, using symbology numbers that must match
 * EncodeUtil's constants. Only the five numeric symbologies are changed; any other symbology
 * passes through as it is.
 */
package com.melbebex.www.jcprintersdk.util;

import com.google.zxing.oned.UPCEReader;

/**
 * 条形码内容处理，码制编号同 EncodeUtil 的常量
 */
public class BarCodeUtil {
    private static final int UPC_A = 21;
    private static final int UPC_E = 22;
    private static final int EAN_13 = 23;
    private static final int EAN_8 = 24;
    private static final int ITF = 28;

    /**
     * 转成对应码制编码器接受的内容：UPC-A、UPC-E、EAN-13、EAN-8 和 ITF 只保留数字，ITF 位数为奇数时前补 0
     */
    public static String barcodeContentFormat(int codeType, String content) {
        if (codeType != UPC_A && codeType != UPC_E && codeType != EAN_13 && codeType != EAN_8 && codeType != ITF) {
            return content;
        }
        // For example, "12-34-5" for ITF becomes "12345", which has an odd length and so becomes
        // "012345".
        String digits = content.replaceAll("[^0-9]", "");
        if (codeType == ITF && digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        return digits;
    }

    /**
     * UPC-A（11 位）、UPC-E（7 位，按展开后的 UPC-A 计算）、EAN-13（12 位）、EAN-8（7 位）内容的校验位
     */
    public static int getCheckNumber(int codeType, String content) {
        if (codeType == UPC_E) {
            // convertUPCEtoUPCA 需要 8 位（含校验位），补一位占位后取前 11 位
            content = UPCEReader.convertUPCEtoUPCA(content + "0").substring(0, 11);
        }
        int sum = 0;
        // 从右往左，奇数位权重 3，偶数位权重 1
        for (int i = content.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (content.charAt(i) - '0') * weight;
        }
        // The outer % 10 turns a remainder of 0 into 0 instead of 10.
        return (10 - sum % 10) % 10;
    }
}
