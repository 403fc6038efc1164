/*
 * A Robolectric shadow of MobclickAgent: onEvent adds the event name to a static list, then calls
 * the real onEvent through a reflector, whose @Direct call skips this shadow and so does not loop
 * back into it.
 */
package com.dortetix.h5game;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Notes each event the app hands to the served Umeng SDK, which then runs it as it would. */
@Implements(MobclickAgent.class)
public class UmengEvents {
    /**
     * Thread-safe, and never cleared in this class.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void onEvent(Context context, String event) {
        events.add(event);
        reflector(Agent.class).onEvent(context, event);
    }

    @ForType(MobclickAgent.class)
    interface Agent {
        @Static
        @Direct
        void onEvent(Context context, String event);
    }
}
