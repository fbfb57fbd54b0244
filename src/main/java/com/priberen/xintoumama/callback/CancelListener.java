/*
 * Declares a no-argument callback that an implementer runs to handle a cancel.
 */
package com.priberen.xintoumama.callback;

/*******************************************************************************
 * 功能：取消回调
 ******************************************************************************/
public interface CancelListener {
    void onCancel();
}
