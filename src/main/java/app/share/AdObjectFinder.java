/*
 * Pulls ad details out of SDK objects whose classes are not compiled against. field walks a class
 * and its superclasses for a declared field and opens it, and findValue and findObject read
 * through it. searchAdData instead walks the object graph breadth-first over every non-primitive
 * field. It stops at the first matching JSONObject or query-style string, or after MAX_OBJECTS
 * objects.
 */
package app.share;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the material of a loaded ad (ids, the advertised app, icon and video URLs) out of the ad
 * SDK's objects by reflection. Whatever cannot be found or read gives null.
 */
public class AdObjectFinder {
    public static ChangeQuickRedirect changeQuickRedirect;
    /** How many objects a search looks into at most. */
    private static final int MAX_OBJECTS = 50;

    /** The field of that name on obj or one of its superclasses, or null. */
    private static Field field(String fieldName, Object obj) {
        // A null obj gives no class, so the loop never runs and null comes back. The nearest
        // declaration wins when a subclass hides a superclass field of the same name.
        for (Class<?> type = obj == null ? null : obj.getClass(); type != null; type = type.getSuperclass()) {
            // If a field is not declared here, or setAccessible is refused with a runtime
            // exception such as SecurityException, the search moves on to the superclass.
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException | RuntimeException ignored) {
                // not declared here, or not accessible: look further up
            }
        }
        return null;
    }

    /** The value of a field of a campaign object, searched up its class hierarchy. */
    public static Object findValue(String fieldName, Object obj) {
        Field field = field(fieldName, obj);
        try {
            return field == null ? null : field.get(obj);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** The value of a field of a response object (HyAdX ad data), searched up its class hierarchy. */
    public static Object findObject(String fieldName, Object obj) {
        // Delegates unchanged to findValue, so both behave identically.
        return findValue(fieldName, obj);
    }

    /**
     * The Pangle ad's material: the first JSONObject holding "open_ad_sdk_download_extra", or else
     * the first "k=v&..." string with an ad id, found walking the ad's fields breadth-first.
     */
    public static Object searchAdData(Object ad) {
        List<Object> pending = new ArrayList<>();
        // seen is checked with List.contains, which uses equals. Objects equal to one already
        // visited are skipped, so cycles between fields cannot loop forever.
        List<Object> seen = new ArrayList<>();
        if (ad != null) {
            pending.add(ad);
        }
        // Bounds the walk: once 50 objects have been taken off the queue the search gives up with
        // null, even if more are pending.
        while (!pending.isEmpty() && seen.size() < MAX_OBJECTS) {
            // Taking from the front makes the walk breadth-first, so shallower fields are checked
            // before deeper ones.
            Object current = pending.remove(0);
            seen.add(current);
            if (current instanceof JSONObject && ((JSONObject) current).has("open_ad_sdk_download_extra")) {
                return current;
            }
            if (current instanceof String) {
                String text = (String) current;
                // A string needs both '&' and an adid= or ad_id= key. For example, "x=1&adid=9"
                // matches but "adid=9" alone does not. Strings that do not match are not walked
                // further.
                if (text.contains("&") && (text.contains("adid=") || text.contains("ad_id="))) {
                    return text;
                }
                continue;
            }
            // Contexts, numbers and booleans are leaves here; their fields are never queued.
            if (current instanceof Context || current instanceof Number || current instanceof Boolean) {
                continue;
            }
            // Only fields declared on the object's own class are queued, not inherited ones,
            // unlike the lookup in field().
            for (Field field : current.getClass().getDeclaredFields()) {
                if (field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(current);
                    if (value != null && !seen.contains(value)) {
                        pending.add(value);
                    }
                } catch (IllegalAccessException | RuntimeException ignored) {
                    // a field the runtime does not open is skipped
                }
            }
        }
        return null;
    }
}
