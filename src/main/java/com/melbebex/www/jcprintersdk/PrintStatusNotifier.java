/*
 * Holds one process-wide idle flag in an eagerly created single instance. The field is volatile so
 * that a write on one thread is seen by reads on others, and the flag starts out idle.
 */
package com.melbebex.www.jcprintersdk;

/**
 * 进程内唯一的打印机空闲状态
 */
public class PrintStatusNotifier {
    private static final PrintStatusNotifier INSTANCE = new PrintStatusNotifier();

    private volatile boolean idle = true;

    public static PrintStatusNotifier getInstance() {
        return INSTANCE;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public boolean isIdle() {
        return idle;
    }
}
