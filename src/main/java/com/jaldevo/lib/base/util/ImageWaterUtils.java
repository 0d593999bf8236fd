package com.jaldevo.lib.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers for stamping a watermark picture onto a photo.
 */
public class ImageWaterUtils {

    /**
     * Scales src to exactly width x height into a new bitmap; src is left untouched (the caller
     * may recycle it).
     */
    public static Bitmap zoomBitmap(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Draws watermark horizontally centred at the bottom of a copy of src, paddingBottom dp above
     * its bottom edge.
     */
    public static Bitmap createWaterMaskCenterBottom(Context context, Bitmap src, Bitmap watermark, int paddingBottom) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, null);
        if (watermark != null) {
            float density = context.getResources().getDisplayMetrics().density;
            float left = (src.getWidth() - watermark.getWidth()) / 2f;
            float top = src.getHeight() - watermark.getHeight() - paddingBottom * density;
            canvas.drawBitmap(watermark, left, top, null);
        }
        return out;
    }
}
