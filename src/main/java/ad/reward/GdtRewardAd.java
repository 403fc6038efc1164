package ad.reward;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.config.GameConfig;
import app.share.AppConfig;
import app.share.AdObjectFinder;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rewarded video from the com.qq.e SDK; this object is also the SDK listener. The AdapterView
 * listener methods only log.
 */
public class GdtRewardAd extends VideoReportBase implements RewardVideoADListener, AdapterView.OnItemSelectedListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    public RewardVideoAD rewardVideoAd;
    /**
     * False from the start of each request until onADLoad; prepare shows nothing while it is
     * false.
     */
    public boolean loaded = false;
    public int adPosition;
    /**
     * Null until requestAd runs; every AdVideoManager callback passes it, so callbacks before a request
     * report null.
     */
    public GdtRewardAd selfAd;

    @Override
    public void requestAd(final String placementId, int adPosition, boolean preload, boolean isSingle) {
        // If a Robust patch in changeQuickRedirect supports this method, the patch runs instead
        // and this body is skipped. Every method here starts with the same check.
        if (PatchProxy.proxy(new Object[]{placementId, new Integer(adPosition), new Byte(preload ? (byte) 1 : (byte) 0), new Byte(isSingle ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 532, new Class[]{String.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.isSingle = isSingle;
        selfAd = this;
        this.platform = 2;
        this.adPosition = adPosition;
        this.title = placementId;
        // The reset-and-load step has its own patch check, so a patch can replace just this step
        // while the fields above are still set.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 533, new Class[0], Void.TYPE).isSupported) {
            // Clear everything parsed for the previous ad so it is not reported against this one.
            this.completed = false;
            this.rawData = null;
            this.packageName = "";
            this.adId = "";
            this.startTime = 0L;
            // A new SDK object for each request replaces the old one; the placement id is kept in
            // title.
            this.rewardVideoAd = new RewardVideoAD(AppConfig.getInstance().context, GameConfig.platform2AppId, this.title, this);
            // Cleared before loadAD so prepare cannot show the previous ad while this one loads.
            loaded = false;
            this.rewardVideoAd.loadAD();
        }
    }

    @Override
    public String getItemKey() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 546, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // adId stays "" until parseAdData fills it; with adPosition 3 that gives "_3".
        return this.adId + "_" + this.adPosition;
    }

    @Override
    public void prepare() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 534, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Shows only an ad that is loaded, not yet shown and not close to expiry; every other case
        // reports not-ready.
        if (this.loaded && this.rewardVideoAd != null) {
            /**
             * 广告展示检查1：广告是否已展示过
             */
            if (!this.rewardVideoAd.hasShown()) {
                /**
                 * 广告展示检查2：广告是否已过期
                 */
                if (SystemClock.elapsedRealtime() < this.rewardVideoAd.getExpireTimestamp() - 1000) {
                    // Reached only while elapsedRealtime is more than 1000 ms before the SDK's
                    // expiry; expiry 500000 means showing stops at 499000.
                    this.rewardVideoAd.showAD();
                } else {
                    AdVideoManager.onVideoError(this.selfAd);
                }
            } else {
                AdVideoManager.onVideoError(this.selfAd);
            }
        } else {
            AdVideoManager.onVideoError(this.selfAd);
        }
    }

    @Override
    public void onADClick() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 540, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Read only for the log line.
        String clickUrl = (String) this.rewardVideoAd.getExts().get("clickUrl");
        Log.v("idiom", "gdt onADClick clickUrl: " + clickUrl);
        // A click is reported as the start event.
        reportStart();
    }

    @Override
    public void onADClose() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 542, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // reportComplete runs before the close report; completed is true only if onVideoComplete
        // fired for this request.
        reportComplete();
        AdVideoManager.onPlayEnd(this.selfAd, 2, this.completed);
    }

    @Override
    public void onADExpose() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 538, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.v("idiom", "gdt onADExpose...");
    }

    @Override
    public void onADLoad() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 535, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.loaded = true;
        RewardVideoAD ad = this.rewardVideoAd;
        // A patch may supply the finder, and its result becomes the raw data; otherwise the fields
        // are walked by reflection.
        PatchProxyResult finderResult = PatchProxy.proxy(new Object[]{ad}, null, AdObjectFinder.changeQuickRedirect, true, 861, new Class[]{Object.class}, Object.class);
        Object adData = null;
        if (finderResult.isSupported) {
            adData = finderResult.result;
        } else if (ad != null) {
            // Walks the SDK object's fields breadth-first until the JSON ad data is reached
            long searchStart = System.currentTimeMillis();
            ArrayList<Object> pending = new ArrayList<>();
            pending.add(ad);
            int depth = 0;
            while (pending.size() > 0) {
                // depth counts objects whose fields were scanned, so at most 51 such objects are
                // visited before the walk gives up with no data.
                if (depth > 50) {
                    Log.w("2019gdtrun", "errmax");
                    break;
                }
                Object current = pending.remove(0);
                // Only the object's own class is scanned; inherited fields are never visited.
                Field[] declaredFields = current.getClass().getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    try {
                        for (Field field : declaredFields) {
                            field.setAccessible(true);
                            String typeName = field.getGenericType().toString();
                            // These types are never entered, which keeps the walk out of app
                            // objects, executors, flags, maps, lists and strings.
                            if (!typeName.equals("class android.content.Context")
                                    && !typeName.equals("interface com.qq.e.ads.rewardvideo.RewardVideoADListener")
                                    && !typeName.equals("class java.util.concurrent.Executors$FinalizableDelegatedExecutorService")
                                    && !typeName.equals("interface java.util.concurrent.ExecutorService")
                                    && !typeName.contains("HashMap") && !typeName.contains("Boolean")
                                    && !typeName.contains("boolean")
                                    && !typeName.equals("class java.util.concurrent.atomic.AtomicBoolean")
                                    && !typeName.contains("java.util.ArrayList")
                                    && !typeName.equals("class java.lang.ref.WeakReference")
                                    && !typeName.equals("class demo.GDTActionApplication")
                                    && !typeName.equals("class java.lang.String")) {
                                Object value = field.get(current);
                                if (value != null) {
                                    // Narrow the queue to this object; break ends the scan of the
                                    // current object and the walk goes on inside the new one.
                                    if (typeName.equals("interface com.qq.e.comm.pi.RVADI")) {
                                        pending.clear();
                                        pending.add(value);
                                        break;
                                    }
                                    // The first non-null JSONObject becomes the raw data, and
                                    // clearing the queue ends the walk.
                                    if (typeName.equals("class org.json.JSONObject")) {
                                        Log.w("2019gdtrun", "" + (System.currentTimeMillis() - searchStart));
                                        pending.clear();
                                        adData = field.get(current);
                                        break;
                                    }
                                    pending.add(value);
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    depth++;
                }
            }
        }
        // May be null when nothing was found; parseAdData runs anyway.
        this.rawData = adData;
        Log.w("gdtadinfo", String.valueOf(this.rawData));
        parseAdData();
        // Sent after parsing so that listeners see adId and packageName.
        AdVideoManager.cacheItem(this.selfAd, 2);
        Log.w("2019csjgdtback", this.title + this.packageName);
    }

    @Override
    public void onADShow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 537, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.w("gdtvideo", "onADShow+++++++++++");
        reportView();
    }

    @Override
    public void onError(AdError adError) {
        if (PatchProxy.proxy(new Object[]{adError}, this, changeQuickRedirect, false, 543, new Class[]{AdError.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("2019csjgdt", String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
        AdVideoManager.onItemDone(this.selfAd, 2);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{adapterView, view, new Integer(position), new Long(id)}, this, changeQuickRedirect, false, 544, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "_______");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (PatchProxy.proxy(new Object[]{adapterView}, this, changeQuickRedirect, false, 545, new Class[]{AdapterView.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtgxxx", "_______xxxx");
    }

    @Override
    public void onReward() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 539, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.v("idiom", "gdt onReward...");
    }

    @Override
    public void onVideoCached() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 536, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.w("gdtvideo", "cached+++++++++++");
    }

    @Override
    public void onVideoComplete() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 541, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.v("idiom", "gdt onVideoComplete");
        // Marks a full view; onADClose passes this flag on.
        this.completed = true;
    }
}
