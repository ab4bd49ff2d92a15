/*
 * Stand-in for the outside label renderer's image (a native library, not rebuilt here).
 */
package com.niimbot.canvas.image;

/**
 * A rendered page: 4 bytes a pixel (A, R, G, B), row by row.
 */
public class NBCanvasImage {
    public byte[] data;
    public int width;
    public int height;
}
