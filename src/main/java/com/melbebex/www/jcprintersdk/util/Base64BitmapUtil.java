/*
 * Compresses the bitmap to lossless PNG and returns it as Base64 on a single line, with no line
 * breaks inserted.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 与 Base64 的转换
 */
public class Base64BitmapUtil {

    /**
     * @return PNG 格式的 Base64，不换行
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
