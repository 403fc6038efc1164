/*
 * Shared static map from an integer key to a splash ad instance.
 */
package app.splash;

import java.util.HashMap;
import java.util.Map;

public class SplashCache {

    public static Map<Integer, SplashBase> cache = new HashMap<>();

}
