/*
 * The caller implements these to hear about errors, with or without a print state, progress per
 * copy, ribbon length used and the outcome of pause and resume.
 */
package com.melbebex.www.jcprintersdk.callback;

import java.util.HashMap;

/**
 * 打印回调，由调用方传入
 */
public interface PrintCallback {

    void onError(int errorCode);

    void onError(int errorCode, int printState);

    void onProgress(int pageIndex, int quantityIndex, HashMap<String, Object> customData);

    void onRibbonUsed(double usedLength);

    void onPause(boolean success);

    void onResume(boolean success);
}
