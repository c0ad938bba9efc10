/*
 * Drawable that paints in black the band between an outer and an inner rectangle, leaving the
 * inner area unpainted.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class RectFrameDrawable extends Drawable {
    public final RectF innerRect;
    public final RectF outerRect;

    public RectFrameDrawable(RectF outerRect, RectF innerRect) {
        this.outerRect = outerRect;
        this.innerRect = innerRect;
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Path path = new Path();
        // With even-odd filling, points inside both rectangles are crossed twice and left empty.
        // Outer 0,0,100,100 and inner 10,10,90,90 give a 10-pixel black border.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(this.outerRect, Path.Direction.CW);
        path.addRect(this.innerRect, Path.Direction.CCW);
        // A new Path and Paint are built on every draw. The Paint keeps its default fill style, so
        // the band is filled solid.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawPath(path, paint);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // Translucent: the hole shows what lies behind. Alpha and color filters are ignored by the
        // methods below.
        return PixelFormat.TRANSLUCENT;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
