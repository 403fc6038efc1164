/*
 * Shrinks ViewPager pages as they slide away from the centre, pivoting each one toward the centre
 * page so that the pages on both sides appear to recede.
 */
package app.poster;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 图片分享海报放大缩小动画类
 */

public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (PatchProxy.proxy(new Object[]{page, new Float(position)}, this, changeQuickRedirect, false, 822, new Class[]{View.class, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        final float mMinScale = 0.6f;
        // Position 0 keeps scale 1. At -1 or 1 the scale is 1 - 0.4 = 0.6, and at 0.5 it is 0.8.
        float factor = (position < 0) ? (1 - mMinScale) : -(1 - mMinScale);
        float scaleFactor = 1 + position * factor;
        // Pages on the left pivot on their right edge and pages on the right pivot on their left
        // edge.
        if (position < 0) {
            page.setPivotX(page.getWidth());
            page.setPivotY(page.getHeight() / 2);
        } else {
            page.setPivotX(0);
            page.setPivotY(page.getHeight() / 2);
        }
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
    }
}
