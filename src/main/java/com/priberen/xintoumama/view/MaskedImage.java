/*
 * Draws the image through an alpha mask. The drawable is painted into an offscreen layer, and then
 * a mask bitmap from the subclass's createMask is drawn over it with DST_IN. Only pixels where the
 * mask is opaque remain, and the layer is then merged back onto the view's canvas.
 */
package com.priberen.xintoumama.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public abstract class MaskedImage extends AppCompatImageView {
    /**
     * DST_IN keeps the image's pixels, scales their alpha by the mask's alpha, and discards the
     * mask's own colors.
     */
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Paint maskPaint;
    private Bitmap maskBitmap;

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Starts as the current save count so that restoreToCount in the finally block still
            // works if saveLayer throws.
            int layerId = canvas.getSaveCount();
            try {
                if (maskPaint == null) {
                    maskPaint = new Paint();
                    maskPaint.setFilterBitmap(false);
                    maskPaint.setXfermode(xfermode);
                }
                layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                        null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                // super.onDraw is never called, so the drawable is stretched to fill the whole
                // view, and padding, scale type and the image matrix are not applied.
                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(canvas);
                // The mask is built once and reused on later draws at the same size.
                if (maskBitmap == null || maskBitmap.isRecycled()
                        || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
                    maskBitmap = createMask();
                }
                canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                canvas.restoreToCount(layerId);
            }
        }
    }

    /**
     * 创建遮罩图片，子类实现
     * @return Bitmap
     */
    public abstract Bitmap createMask();
}
