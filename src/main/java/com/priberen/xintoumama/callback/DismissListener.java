/*
 * Declares a no-argument callback that an implementer runs when something is dismissed.
 */
package com.priberen.xintoumama.callback;

/*******************************************************************************
 * 功能：Dismiss回调接口
 ******************************************************************************/
public interface DismissListener {
    void onDismiss();
}
