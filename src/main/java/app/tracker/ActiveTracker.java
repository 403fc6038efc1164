/*
 * Counts one-second ticks while the app reports itself active, through one shared tracker. init
 * must succeed first: it stores the context and initializes LsManager once. start then runs a
 * background HandlerThread and posts message 1, and handleMessage reposts it every 1000 ms,
 * advancing activeTicks when AppConfig's "app_active" flag is true.
 */
package app.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.config.LsManager;
import app.share.AppConfig;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 活跃状态统计单例，按 1 秒 tick 在应用活跃时累加计数，
 * 累计满 60 次后重新计数。
 */
public class ActiveTracker implements Handler.Callback {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Shared by the class; it becomes true only after a non-null context is stored and LsManager
     * is initialized, and start checks it.
     */
    public volatile static boolean initialized = false;

    /**
     * Stays within 0..59 after each tick: from 59, an active tick reaches 60 and is reset to 0.
     */
    public int activeTicks = 0;

    public static volatile ActiveTracker instance;

    public static ActiveTracker getInstance() {
        // When PatchProxy reports the call supported, its result replaces the body; every method
        // here opens with this guard.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 670, new Class[0],ActiveTracker.class);if (proxy.isSupported) {return(ActiveTracker)proxy.result;}
        if (instance == null) {
            synchronized (ActiveTracker.class) {
                if (instance == null) {
                    instance = new ActiveTracker();
                }
            }
        }
        return instance;
    }

    public Handler handler;

    public volatile Context context;

    /**
     * 初始化 Tracker
     */
    public synchronized void init(Context ctx) {
        if (PatchProxy.proxy(new Object[]{ctx}, this, changeQuickRedirect, false, 671, new Class[]{Context.class},Void.TYPE).isSupported){return;}
        if (initialized) return;
        // A null context only logs a warning and leaves initialized false, so a later call can
        // still succeed.
        if (ctx == null) {
            ToastLogger.logWarning("log context is null");
            return;
        }
        this.context = ctx;

        // 初始化 LsManager
        LsManager.getInstance().init(this.context);

        initialized = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 678, new Class[]{Message.class},boolean.class);if (proxy.isSupported) {return(boolean)proxy.result;}
        if (msg.what == 1) {
            // Clearing pending ticks first keeps a single queued message 1; rescheduling comes
            // before the flag check, so ticking continues while the app is inactive.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
            if (AppConfig.getInstance().getBoolean("app_active")){
                activeTicks += 1;
                if (activeTicks >= 60) {
                    // 满 60 秒后重新计数
                    activeTicks = 0;
                }
            }
        }
        return true;
    }

    /**
     * 启动定时任务
     */
    public void start() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 672, new Class[0],Void.TYPE).isSupported){return;}
        // Before init, no thread or handler is created.
        if (!initialized) {
            // 如果没有先调用 init()，直接忽略
            return;
        }
        // 创建后台 HandlerThread
        HandlerThread thread = new HandlerThread("ls_tracker");
        thread.start();

        // 将消息投递到该线程
        handler = new Handler(thread.getLooper(), this);
        // 立刻发送第一条消息，开始 1s tick
        handler.sendEmptyMessage(1);
    }
}
