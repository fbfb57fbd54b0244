/*
 * Declares a no-argument callback that an implementer runs when an event fires.
 */
package com.priberen.xintoumama.callback;

/*******************************************************************************
 * 功能：事件触发
 ******************************************************************************/
public interface ActionListener {
    void onAction();
}
