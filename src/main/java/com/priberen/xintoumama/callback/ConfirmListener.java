/*
 * Declares a no-argument callback that an implementer runs to handle a confirm.
 */
package com.priberen.xintoumama.callback;

/*******************************************************************************
 * 功能：确认回调
 ******************************************************************************/
public interface ConfirmListener {
    void onConfirm();
}
