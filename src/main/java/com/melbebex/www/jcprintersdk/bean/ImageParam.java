/*
 * Plain holder for a monochrome image: its width, its height and one byte per pixel.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * 单色图片参数：宽、高和每像素一个字节的数据
 */
public class ImageParam {
    public int width;
    public int height;
    public byte[] data;
}
