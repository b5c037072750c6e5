/*
 * Crops a Glide-loaded bitmap to a centered circle: transform hands the source to cropToCircle,
 * which cuts the centered square of the shorter side and paints it as a filled circle onto an
 * ARGB_8888 bitmap, taken from the pool when one is available.
 */
package com.company.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransform extends BitmapTransformation {


    public CircleCropTransform(Context context) {
        super(context);
    }

    private static Bitmap cropToCircle(BitmapPool pool,Bitmap source) {
        if (source == null) return null;
        // The square side is the shorter edge, and the offsets center it; a 200x100 source gives
        // size 100, x offset 50 and y offset 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int width = (source.getWidth() - size) / 2;
        int height = (source.getHeight() - size) / 2;
        Bitmap bitmap = Bitmap.createBitmap(source, width, height, size, size);
        // A pooled bitmap of the right size and config is reused when available; otherwise a new
        // one is allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader and the target are both size by size, so each pixel of the square lands at
        // the same spot on the canvas.
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Only the source and the pool are used, so the result is always the source's shorter side
        // squared, whatever outWidth and outHeight request.
        return cropToCircle(pool,toTransform);
    }

    @Override
    public String getId() {
        // The class name serves as the cache key, so every instance shares one key.
        return getClass().getName();
    }
}
