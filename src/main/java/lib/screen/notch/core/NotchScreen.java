/*
 * Lets callers set the cutout layout without depending on NotchHelper.
 */
package lib.screen.notch.core;

import android.app.Activity;

/** The cutout handling of a device. */
public interface NotchScreen {
    void applyFullScreen(Activity activity, boolean intoCutout);
}
