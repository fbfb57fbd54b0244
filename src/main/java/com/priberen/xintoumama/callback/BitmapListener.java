/*
 * Declares a callback that delivers an Android Bitmap together with an integer index to its
 * implementer.
 */
package com.priberen.xintoumama.callback;

import android.graphics.Bitmap;

/*******************************************************************************
 * 功能：bitmap回调
 ******************************************************************************/
public interface BitmapListener {
    void onBitmap(Bitmap bitmap, int index);
}
