/*
 * Declares a callback that hands an integer array of values to its implementer.
 */
package com.priberen.xintoumama.callback;

/*******************************************************************************
 * 功能：回调方法，参数为整型数组
 ******************************************************************************/
public interface ArrayListener {
    void onArray(int[] values);
}
