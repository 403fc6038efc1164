/*
 * Holds one NotchHelper for the whole process, made when the class loads, so every caller shares
 * it and the result it keeps.
 */
package lib.screen.notch.core;

/** Gives the cutout handling of this device. */
public class NotchFactory {
    private static final NotchFactory INSTANCE = new NotchFactory();
    private final NotchScreen notchScreen = new NotchHelper();

    public static NotchFactory getInstance() {
        return INSTANCE;
    }

    public NotchScreen getNotchScreen() {
        return notchScreen;
    }
}
