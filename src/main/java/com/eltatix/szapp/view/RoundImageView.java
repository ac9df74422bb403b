/*
 * Draws the image as a filled circle. onDraw first paints a disc of defaultColor, then paints the
 * same circle again with a shader that scales and centres the bitmap. toBitmap renders drawables
 * that are not bitmaps into a new bitmap. When no bitmap can be had, or there is no room inside
 * the padding, the plain ImageView drawing is used.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cropped to a circle (centre-cropped), on a disc of
 * defaultColor. RoundImageView_ sets defaultColor from R.color.white.
 */
public class RoundImageView extends ImageView {

    int defaultColor = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The circle fits the smaller side of the area inside the padding and is centred in that
        // area.
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // The paint is shared with the image pass below, so its shader is cleared before the plain
        // disc is drawn.
        paint.setShader(null);
        paint.setColor(defaultColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // The bitmap's shorter side is scaled to the diameter and the result is centred, so the
        // longer side is cropped. For example, a 100×60 view has radius 30; a 200×100 bitmap then
        // gets scale 0.6, becomes 120×60 and is shifted by −10 in x.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        android.graphics.Rect bounds = drawable.copyBounds();
        // The drawable is drawn at its intrinsic size, then its old bounds are restored, so the
        // view's own placement of it is left unchanged.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
