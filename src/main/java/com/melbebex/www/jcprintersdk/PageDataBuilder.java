/*
 * Packs a page stored one byte per pixel into 1-bit rows, grouped into blocks of at most blockRows
 * lines. Each line is either framed as a CMD_ROW instruction by DataSend.frame, carrying a
 * two-byte row number, or kept as bare dots. The source pixels are kept on the result as they are.
 */
package com.melbebex.www.jcprintersdk;

import com.melbebex.www.jcprintersdk.data.DataSend;

import java.util.Arrays;

/**
 * 把每像素一个字节的页面（0x00 黑，其余白）打包成按块分组的行数据
 */
public class PageDataBuilder {

    /**
     * @param pixels      每像素一个字节
     * @param width       宽
     * @param height      高
     * @param blockRows   每块行数
     * @param maxWidth    打印机最大宽度
     * @param isFullWidth 为 true 时每行以白色补足到 maxWidth
     * @param isPrint     为 true 时每行是完整的行打印指令，否则只有点阵
     */
    public static PrintPageData build(byte[] pixels, int width, int height, int blockRows, int maxWidth, boolean isFullWidth, boolean isPrint) {
        // With isFullWidth the row is padded with white (0 bits) out to maxWidth; a page already
        // wider than maxWidth keeps its own width.
        int dots = isFullWidth ? Math.max(width, maxWidth) : width;
        // Rounds up to whole bytes, so 73 dots need 10 bytes and the last 7 bits stay 0.
        int rowBytes = (dots + 7) / 8;
        PrintPageData pageData = new PrintPageData();
        pageData.pageWidth = dots;
        pageData.pageHeight = height;
        pageData.data = pixels;
        // Ceiling division: 450 rows in blocks of 200 give 3 blocks.
        pageData.blocks = new PrintPageData.PageBlock[(height + blockRows - 1) / blockRows];
        for (int b = 0; b < pageData.blocks.length; b++) {
            PrintPageData.PageBlock block = new PrintPageData.PageBlock();
            // Only the last block can be short; in the 450-row case it has 450 - 400 = 50 lines.
            block.lines = new PrintPageData.PageLine[Math.min(blockRows, height - b * blockRows)];
            for (int l = 0; l < block.lines.length; l++) {
                int row = b * blockRows + l;
                // 行号占两个字节，后面是点阵，每字节 8 点，高位在前，1 为黑
                byte[] line = new byte[2 + rowBytes];
                // The row number goes big-endian into two bytes, so only its low 16 bits are kept.
                line[0] = (byte) (row >> 8);
                line[1] = (byte) row;
                for (int x = 0; x < width; x++) {
                    // Only a byte of exactly 0x00 sets a black bit; every other value stays white.
                    // pixels must hold width x height bytes for this index to stay in range.
                    if (pixels[row * width + x] == 0) {
                        line[2 + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                block.lines[l] = new PrintPageData.PageLine();
                // Without isPrint the two row-number bytes are dropped and only the rowBytes dot
                // bytes remain.
                block.lines[l].data = isPrint ? DataSend.frame(DataSend.CMD_ROW, line) : Arrays.copyOfRange(line, 2, line.length);
            }
            pageData.blocks[b] = block;
        }
        return pageData;
    }
}
