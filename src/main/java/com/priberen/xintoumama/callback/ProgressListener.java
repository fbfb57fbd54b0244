/*
 * Declares a callback that reports a single integer progress value to its implementer.
 */
package com.priberen.xintoumama.callback;

/*******************************************************************************
 * 功能：进度回调
 ******************************************************************************/
public interface ProgressListener {
    void onProgress(int value);
}
