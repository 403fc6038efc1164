/*
 * Animated border drawable: a sweep-gradient circle turns behind a rounded-rectangle stroke that
 * masks it, over an optional filled rounded background. onBoundsChange builds the stroke path, the
 * inset background path, the gradient shader and the per-tick step from the current settings. draw
 * paints these layers. The first draw, or becoming visible, schedules run every 33 ms; run
 * advances angle and asks for a redraw. Settings normally come from SpinnerConfig.build and must
 * be in place before bounds are set, because onBoundsChange reads them.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SpinnerDrawable extends Drawable implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;

    @ColorInt
    public int backgroundColor;
    /**
     * This paint fills backgroundPath with backgroundColor, and its stroke width widens that fill
     * by half a stroke on each side.
     */
    public Paint strokePaint = new Paint();
    public Path backgroundPath;

    public Paint circlePaint = new Paint();
    public Paint arcPaint = new Paint(); // 画弧线的画笔
    public Paint clipPaint = new Paint();
    public Paint maskPaint = new Paint();
    public Path arcPath; // 画弧线的路径
    /**
     * Holds the full bounds and limits both offscreen layers in draw; onBoundsChange sets it.
     */
    public RectF layerRect; // 画边框的矩形
    /**
     * The gradient rotation in degrees; run keeps it within 0 to 359.
     */
    public int angle; // 圆弧偏移量
    /**
     * Degrees added per 33 ms tick, recomputed from period in onBoundsChange.
     */
    public int step; // 每隔多长时间中动画移动的角度

    @ColorInt
    public int[] colors;
    @FloatRange(from = 0.0, to = 1.0)
    public float[] positions;
    /**
     * Lets the first draw start the animation exactly once; after that, run reschedules itself.
     */
    public boolean needsStart;
    public int cornerRadius;
    public int strokeWidth;
    public int period; // 绘制一周需要时间(ms)

    public SpinnerDrawable() {
        super();
        this.layerRect = new RectF();
        this.arcPath = new Path();
        this.backgroundPath = new Path();
        this.angle = 0;
        this.step = 1;
        this.needsStart = true;
        this.cornerRadius = 60;
        this.strokeWidth = 20;
        this.period = 2000;
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 834, new Class[0], Void.TYPE).isSupported) {
            circlePaint.setColor(Color.WHITE);
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            clipPaint.setColor(Color.WHITE);
            // DST_IN keeps the pixels underneath only where the layer drawn with this paint has
            // coverage. When that layer is composited, the gradient survives only along the arc
            // stroke.
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            strokePaint.setAntiAlias(true);
            maskPaint.setColor(Color.WHITE);
            arcPaint.setColor(Color.WHITE);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 836, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            Rect bounds = getBounds();
            // backgroundColor defaults to transparent in SpinnerConfig, and in that case no fill
            // is drawn.
            if (backgroundColor != Color.TRANSPARENT) {
                strokePaint.setColor(backgroundColor);
                strokePaint.setStrokeWidth(strokeWidth);
                canvas.drawPath(backgroundPath, strokePaint);
            }
            // The gradient goes into its own layer, so the DST_IN pass below erases only the
            // gradient and not the background fill or the window drawn first.
            canvas.saveLayer(layerRect, maskPaint, Canvas.ALL_SAVE_FLAG);
            int centerX = bounds.width() / 2;
            int centerY = bounds.height() / 2;
            // A radius equal to the full width is twice the half-width, so for square or wide
            // bounds the circle covers every corner at any angle.
            int radius = bounds.width();
            // Rotating the canvas turns the gradient. Rotating back leaves the arc path unrotated,
            // so the border stays still while the colours move.
            canvas.rotate(angle, centerX, centerY);
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            canvas.rotate(-angle, centerX, centerY);
            arcPaint.setStrokeWidth(strokeWidth);
            canvas.saveLayer(layerRect, clipPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawPath(arcPath, arcPaint);
            // The first restore merges the arc layer through clipPaint's DST_IN, trimming the
            // gradient to the stroke. The second restore draws the result onto the canvas.
            canvas.restore();
            canvas.restore();
            if (needsStart) {
                this.needsStart = false;
                // A 33 ms delay gives roughly 30 frames a second.
                scheduleSelf(this, SystemClock.uptimeMillis() + 33L);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reports translucent because the area outside the rounded border is left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(visible ? (byte) 1: (byte) 0), new Byte(restart ? (byte) 1: (byte) 0)}, this, changeQuickRedirect, false, 835, new Class[]{Boolean.TYPE, Boolean.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        } else {
            boolean changed = super.setVisible(visible, restart);
            // Scheduling changes only when visibility actually changed, so repeat calls do not
            // queue duplicate runs.
            if (!changed) {
                return false;
            } else {
                if (visible) {
                    scheduleSelf(this, SystemClock.uptimeMillis() + 33L);
                } else {
                    // Removing the pending callback stops the run loop, which otherwise
                    // reschedules itself forever.
                    this.unscheduleSelf(this);
                }
                return changed;
            }
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (!PatchProxy.proxy(new Object[]{bounds}, this, changeQuickRedirect, false, 837, new Class[]{Rect.class}, Void.TYPE).isSupported) {
            int width = bounds.width();
            int height = bounds.height();
            // Integer division: a strokeWidth of 20 gives 10, and 21 also gives 10. The inset
            // keeps the stroke, which is centred on the path, inside the bounds.
            float calculated = strokeWidth / 2;
            // For example, a period of 2000 gives 33 / 5.56 = 5.94, truncated to 5 degrees per
            // tick. A period of 1000 gives 11 degrees, so one turn takes about 33 ticks, about 1.1
            // s.
            this.step = (int) (33.0 / (period / 360.0));
            layerRect.set(0, 0, width, height);
            RectF rect = new RectF(layerRect.left + calculated, layerRect.top + calculated, layerRect.right - calculated, layerRect.bottom - calculated);
            arcPath.reset();
            arcPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
            backgroundPath.reset();
            rect = new RectF(rect.left + strokeWidth, rect.top + strokeWidth, rect.right - strokeWidth, rect.bottom - strokeWidth);
            // The background sits another strokeWidth inside the arc, and its corner radius
            // shrinks by the same amount. With the defaults of 60 and 20, the radius becomes 40.
            backgroundPath.addRoundRect(rect, cornerRadius - strokeWidth, cornerRadius - strokeWidth, Path.Direction.CCW);
            // A null positions array spreads the colours evenly around the circle. SweepGradient
            // needs at least two colours.
            SweepGradient sweepGradient = new SweepGradient((float) (width / 2), (float) (height / 2), this.colors, this.positions);
            circlePaint.setShader(sweepGradient);
        }
    }

    @Override
    public void run() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 838, new Class[0], Void.TYPE).isSupported) {
            this.angle += this.step;
            // For example, 355 plus a step of 11 is 366, which wraps to 6.
            this.angle = this.angle % 360;
            invalidateSelf();
            // Each run queues the next, so the loop continues until setVisible(false) unschedules
            // it.
            scheduleSelf(this, SystemClock.uptimeMillis() + 33L);
        }
    }

    public static final class SpinnerConfig {
        public static ChangeQuickRedirect changeQuickRedirect;
        @ColorInt
        public int[] colors = new int[]{Color.BLUE, Color.RED, Color.GREEN, Color.RED, Color.BLUE};
        @FloatRange(from = 0.0, to = 1.0)
        public float[] positions = null;

        public int strokeWidth = 20;
        public int cornerRadius = 10;
        public int period = 1000;

        @ColorInt
        public int backgroundColor = Color.TRANSPARENT;

        /** A spinner frame with these settings; they are set before it gets its bounds. */
        public SpinnerDrawable build() {
            SpinnerDrawable drawable = new SpinnerDrawable();
            // The arrays are passed by reference, so later changes to this config's arrays reach
            // the drawable as well.
            drawable.colors = colors;
            drawable.positions = positions;
            drawable.strokeWidth = strokeWidth;
            drawable.cornerRadius = cornerRadius;
            drawable.period = period;
            drawable.backgroundColor = backgroundColor;
            return drawable;
        }
    }
}
