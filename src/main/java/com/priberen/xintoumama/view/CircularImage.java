package com.priberen.xintoumama.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {
    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 绘制遮罩
     * @return Bitmap
     */
    @Override
    public Bitmap createMask() {
        // The mask is as large as the view when it is drawn. A zero width or height
        // makes createBitmap throw, and MaskedImage.onDraw catches that.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        float width = getWidth();
        float height = getHeight();
        RectF oval = new RectF(0, 0, width, height);
        // Only the alpha of this opaque oval matters under DST_IN. It fills the bounds, so it is a
        // circle only when width equals height.
        canvas.drawOval(oval, paint);

        return bitmap;
    }
}
