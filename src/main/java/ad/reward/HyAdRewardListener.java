package ad.reward;

import android.util.Log;
import android.view.View;

import app.share.AdObjectFinder;
import app.report.ActionReporter;

import com.hytt.hyadxopensdk.hyadxopenad.HyAdXOpenMotivateVideoAd;
import com.hytt.hyadxopensdk.interfoot.HyAdXOpenListener;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Forwards HyAdX open-SDK callbacks to its HyAdRewardAd; reportStart, reportView and
 * reportComplete follow click, show and close.
 */
public class HyAdRewardListener implements HyAdXOpenListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final HyAdRewardAd rewardAd;

    public HyAdRewardListener(HyAdRewardAd rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public void onAdClick(int code, String message) {
        if (PatchProxy.proxy(new Object[]{new Integer(code), message}, this, changeQuickRedirect, false, 553, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.rewardAd.reportStart();
    }

    @Override
    public void onAdClose(int code, String message) {
        if (PatchProxy.proxy(new Object[]{new Integer(code), message}, this, changeQuickRedirect, false, 554, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.rewardAd.reportComplete();
        // Uses the same platform code as the load and fail reports below; completed is true only
        // after onVideoPlayEnd.
        AdVideoManager.onPlayEnd(this.rewardAd.selfAd, 10, this.rewardAd.completed);
    }

    @Override
    public void onAdFailed(int code, String message) {
        if (PatchProxy.proxy(new Object[]{new Integer(code), message}, this, changeQuickRedirect, false, 555, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        AdVideoManager.onItemDone(this.rewardAd.selfAd, 10);
        // Action "2001" carries the SDK error code here, "0" when a request starts, and the fill
        // code in onAdFill.
        ActionReporter.reportAction("2001", "" + code);
    }

    @Override
    public void onAdFill(int code, String message, View view) {
        if (PatchProxy.proxy(new Object[]{new Integer(code), message, view}, this, changeQuickRedirect, false, 551, new Class[]{Integer.TYPE, String.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only code 200 counts as a fill; any other code is reported as a failure.
        if (code == 200) {
            HyAdXOpenMotivateVideoAd motivateVideoAd = this.rewardAd.motivateVideoAd;
            // A patch may supply the finder, and its result becomes the raw data; otherwise the
            // fields are walked by reflection.
            PatchProxyResult finderResult = PatchProxy.proxy(new Object[]{motivateVideoAd}, null, AdObjectFinder.changeQuickRedirect, true, 863, new Class[]{Object.class}, Object.class);
            Object adData = null;
            if (finderResult.isSupported) {
                adData = finderResult.result;
            } else if (motivateVideoAd != null) {
                // Walks the SDK object's fields breadth-first until the list of ads in the response is reached
                ArrayList<Object> pending = new ArrayList<>();
                pending.add(motivateVideoAd);
                int depth = 0;
                // set once the inner ad or the response body has been reached; from then on strings are searched too
                Object found = null;
                search:
                while (pending.size() > 0) {
                    Object current = pending.remove(0);
                    // Checked after the remove, so the object taken here is dropped when the cap
                    // is hit; depth grows only for objects that have declared fields.
                    if (depth > 50) {
                        Log.w("2019hyrun", "errmax");
                        break;
                    }
                    Field[] declaredFields = current.getClass().getDeclaredFields();
                    if (declaredFields != null && declaredFields.length > 0) {
                        try {
                            for (Field field : declaredFields) {
                                field.setAccessible(true);
                                String typeName = field.getGenericType().toString();
                                if (!typeName.equals("class android.content.Context")
                                        && !typeName.equals("class demo.MainActivity")
                                        && !typeName.equals("class android.app.Activity")
                                        && !typeName.equals("class com.hytt.hyadxopensdk.b.c$a")
                                        && !typeName.equals("class com.hytt.hyadxsdk.request.HyAdXRequest")
                                        && !typeName.equals("interface com.hytt.hyadxsdk.interfoot.HyAdXListener")
                                        && !typeName.equals("interface com.hytt.hyadxsdk.interfoot.HyAdXMultiThirdSdkCallback")
                                        && !typeName.equals("class java.util.concurrent.Executors$FinalizableDelegatedExecutorService")
                                        && !typeName.equals("interface com.hytt.hyadxsdk.interfoot.HyAdXThirdSdkCallback")
                                        && !typeName.equals("interface java.util.concurrent.ExecutorService")
                                        && !typeName.contains("HashMap")
                                        && !typeName.contains("Boolean")
                                        && !typeName.contains("boolean")
                                        && !typeName.equals("class java.util.concurrent.atomic.AtomicBoolean")
                                        && !typeName.equals("class java.lang.ref.WeakReference")
                                        && !typeName.equals("class demo.GDTActionApplication")
                                        && (found != null || !typeName.equals("class java.lang.String"))) {
                                    Object value = field.get(current);
                                    if (value != null) {
                                        // Only the first inner ad object narrows the queue; after
                                        // that, fields of this type are queued like any other.
                                        if (typeName.equals("class com.hytt.hyadxsdk.ad.HyAdXMotivateVideoAd") && found == null) {
                                            pending.clear();
                                            pending.add(value);
                                            found = value;
                                            break;
                                        }
                                        // Each response body found narrows the queue to itself and
                                        // lets its string fields be searched.
                                        if (typeName.equals("class com.hytt.hyadxsdk.request.HyAdXRespBody")) {
                                            pending.clear();
                                            pending.add(value);
                                            found = value;
                                            break;
                                        }
                                        // The full generic type string has to match; break search
                                        // leaves both loops with this list as the raw data.
                                        if (typeName.equals("java.util.ArrayList<com.hytt.hyadxsdk.request.HyAdXRespBody$Ad>")) {
                                            adData = value;
                                            break search;
                                        }
                                        pending.add(value);
                                    }
                                }
                            }
                        } catch (IllegalAccessException e) {
                            // Skips the rest of this object's fields; the walk goes on with the
                            // queue.
                            e.printStackTrace();
                        }
                        depth++;
                    }
                }
            }
            // Null when the walk hits its cap or runs out of objects first; parseAdData still
            // runs.
            this.rewardAd.rawData = adData;
            this.rewardAd.parseAdData();
            AdVideoManager.cacheItem(this.rewardAd.selfAd, 10);
        } else {
            AdVideoManager.onItemDone(this.rewardAd.selfAd, 10);
        }
        // Sent for every fill callback, successful or not, with the SDK code.
        ActionReporter.reportAction("2001", code + "");
    }

    @Override
    public void onAdShow(int code, String message) {
        if (PatchProxy.proxy(new Object[]{new Integer(code), message}, this, changeQuickRedirect, false, 552, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.rewardAd.reportView();
    }

    @Override
    public void onVideoDownloadFailed(int code, String message) {
    }

    @Override
    public void onVideoDownloadSuccess(int code, String message) {
    }

    @Override
    public void onVideoPlayEnd(int code, String message) {
        // Read by onAdClose to tell a full view from an early close.
        this.rewardAd.completed = true;
    }

    @Override
    public void onVideoPlayStart(int code, String message) {
    }
}
