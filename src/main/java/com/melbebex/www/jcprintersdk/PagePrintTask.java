/*
 * Pairs one page object with a countdown of copies. A caller calls advance once per printed copy
 * and stops when isFinished turns true, while getCurrent reports how many copies are done.
 */
package com.melbebex.www.jcprintersdk;

/**
 * 一页数据及其打印份数
 */
public class PagePrintTask {
    public Object pageData;
    //剩余份数
    public int remaining;
    private final int total;

    public PagePrintTask(Object pageData, int copies) {
        this.pageData = pageData;
        this.remaining = copies;
        this.total = copies;
    }

    public boolean isFinished() {
        // Uses <= 0, so a task created with zero or negative copies counts as finished at once.
        return remaining <= 0;
    }

    /**
     * 一份打完
     */
    public void advance() {
        remaining--;
    }

    /**
     * 已打印份数
     */
    public int getCurrent() {
        // For example, 2 copies after one advance give 2 - 1 = 1 done.
        return total - remaining;
    }

    public int getTotal() {
        return total;
    }
}
