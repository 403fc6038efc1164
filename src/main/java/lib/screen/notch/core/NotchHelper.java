/*
 * Applies the cutout layout mode to an activity's window and measures the top cutout from the
 * window insets. Below API 28 both methods do nothing.
 */
package lib.screen.notch.core;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import lib.screen.notch.args.NotchProperty;

/** The platform's display cutout API (Android 9 and later). */
public class NotchHelper implements NotchScreen {
    /** The result of the last detection. */
    public NotchProperty property;

    @Override
    public void applyFullScreen(Activity activity, boolean intoCutout) {
        if (Build.VERSION.SDK_INT >= 28) {
            // These are the window's own attributes; they must be set back for the changed mode to
            // take effect.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = intoCutout
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            activity.getWindow().setAttributes(params);
        }
    }

    /** Measures the cutout of an attached window into property. */
    public void detect(View decorView) {
        // property must be set before this runs. Below API 28 it is left as it was.
        if (Build.VERSION.SDK_INT >= 28) {
            // Insets are null until the view is attached, and that reads as no cutout:
            // notchEnabled false and notchHeight 0. Example: a top safe inset of 80 gives true and
            // 80.
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            property.notchEnabled = cutout != null && cutout.getSafeInsetTop() > 0;
            property.notchHeight = cutout == null ? 0 : cutout.getSafeInsetTop();
        }
    }
}
