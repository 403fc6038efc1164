/*
 * A plain holder that the cutout measurement writes and the callbacks receive.
 */
package lib.screen.notch.args;

/** What the notch detection found. */
public class NotchProperty {
    public String manufacturer;
    public boolean notchEnabled;
    /** Height of the cutout at the top, in pixels. */
    public int notchHeight;
}
