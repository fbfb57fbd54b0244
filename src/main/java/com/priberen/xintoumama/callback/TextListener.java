/*
 * Declares a callback that hands one String of output text to its implementer.
 */
package com.priberen.xintoumama.callback;

/*******************************************************************************
 * 功能：文字输出回调接口
 ******************************************************************************/
public interface TextListener {
    void onText(String text);
}
