/*
 * Chooses how an activity lays out its content around the cutout.
 */
package lib.screen.notch.args;

/** How the activity uses the screen: into the cutout, with translucent bars, or as the app sets it. */
public enum NotchScreenType {
    FULL_SCREEN,
    TRANSLUCENT,
    CUSTOM
}
