/*
 * Receives the measured cutout once detection has run.
 */
package lib.screen.notch.core;

import lib.screen.notch.args.NotchProperty;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty property);
}
