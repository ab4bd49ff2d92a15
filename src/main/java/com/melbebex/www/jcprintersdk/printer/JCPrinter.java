/*
 * Holds PrinterException, an unchecked exception that carries a numeric error code in a public
 * field and puts it into the message as "printer error <code>". The tests catch it to read codes
 * such as 6656.
 */
package com.melbebex.www.jcprintersdk.printer;

/**
 * 打印机
 */
public class JCPrinter {

    /**
     * 打印异常，携带错误码
     */
    public static class PrinterException extends RuntimeException {
        public final int errorCode;

        public PrinterException(int errorCode) {
            super("printer error " + errorCode);
            this.errorCode = errorCode;
        }
    }
}
