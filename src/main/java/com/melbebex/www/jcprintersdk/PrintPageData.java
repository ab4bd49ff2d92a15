/*
 * Plain holder for one page: its size in dots, the source pixels and the rows grouped into blocks.
 * PageDataBuilder fills every field except widthMm, heightMm and orientation.
 */
package com.melbebex.www.jcprintersdk;

/**
 * 单页打印数据：页尺寸、每像素一个字节的数据，以及按块分好的行指令
 */
public class PrintPageData {
    public int pageWidth;
    public int pageHeight;
    public double widthMm;
    public double heightMm;
    public int orientation;
    public byte[] data;
    public PageBlock[] blocks;

    /**
     * 一块行数据
     */
    public static class PageBlock {
        public PageLine[] lines;
    }

    /**
     * 一行数据
     */
    public static class PageLine {
        public byte[] data;
    }
}
