/*
 * Declares a callback that passes two integers, first and second, to its implementer.
 */
package com.priberen.xintoumama.callback;

/*******************************************************************************
 * 功能：两个整型参数回调
 ******************************************************************************/
public interface PairListener {
    void onPair(int first, int second);
}
