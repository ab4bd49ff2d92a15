/*
 * With filtering off, Bitmap.createScaledBitmap uses nearest-neighbour sampling. Doubling a
 * bitmap, for example, turns each pixel into a 2 x 2 block of the same colour and mixes in no
 * grey.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;

/**
 * Bitmap 工具
 */
public class CommonBitmapUtil {

    /**
     * 拉伸到指定尺寸，不做滤波，保持模块边缘清晰
     */
    public static Bitmap flex(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
