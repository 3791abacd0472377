/*
 * Glide calls transform with the decoded bitmap. It draws that bitmap through a shader into a
 * pooled bitmap of the same size, masked by a rounded-rect path in which only one corner has a
 * radius. equals, hashCode and updateDiskCacheKey are all built from radius, margin and
 * cornerType, so Glide caches each combination apart and treats equal settings as the same
 * transformation.
 */
package com.health.zc.commonlibrary.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide transformation that rounds one corner of the image with the given radius, inset by
 * margin pixels; the other corners stay as they are, so several can be chained.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
    }

    private static final String ID = "com.health.zc.commonlibrary.widget.RoundedCornersTransformation";

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth(), height = toTransform.getHeight();
        // The result has the source's own size; outWidth and outHeight are not used. ARGB_8888 is
        // used so the cut-off corner can be transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader has no matrix, so each source pixel lands at the same place; the path only
        // decides which pixels are drawn.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // radii go clockwise from the top left corner, an x and a y for each
        float[] radii = new float[8];
        // Index ordinal * 2 picks the x and y slots of the corner: BOTTOM_RIGHT, ordinal 2, fills
        // slots 4 and 5, the bottom-right pair in addRoundRect's order.
        radii[cornerType.ordinal() * 2] = radius;
        radii[cornerType.ordinal() * 2 + 1] = radius;
        Path path = new Path();
        // Pixels outside the rectangle, inset by margin on every side, stay transparent; with a
        // margin of 0 the image keeps its full area.
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the same three fields that hashCode and the cache key use, so Glide's memory
        // and disk caches agree on which transformations are the same.
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin && ((RoundedCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return (ID + radius + margin + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // If transform changes what it draws, this key must change as well, or results cached
        // under the old key are used again.
        messageDigest.update((ID + radius + margin + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
