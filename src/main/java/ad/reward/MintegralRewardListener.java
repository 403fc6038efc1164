package ad.reward;

import android.util.Log;

import ad.control.AdConfig;
import app.share.AdObjectFinder;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Forwards Mintegral rewarded-video callbacks to its MintegralRewardAd and keeps RewardAdManager's
 * loading flag in step.
 */
public class MintegralRewardListener implements RewardVideoListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final MintegralRewardAd rewardAd;

    public MintegralRewardListener(MintegralRewardAd rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public void onAdClose(boolean isCompleteView, String RewardInfo, float reward) {
        if (PatchProxy.proxy(new Object[]{isCompleteView ? (byte) 1 : (byte) 0, RewardInfo, new Float(reward)}, this, changeQuickRedirect, false, 565, new Class[]{Boolean.TYPE, String.class, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A close before the video ends reports completed false.
        rewardAd.completed = isCompleteView;
        rewardAd.reportComplete();
        // The loading flag is cleared before the close report goes out.
        RewardAdManager.setLoading(false);
        AdVideoManager.onPlayEnd(rewardAd.self, 5, rewardAd.completed);
    }

    @Override
    public void onAdShow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 564, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "onAdShow: ");
        rewardAd.reportView();
    }

    @Override
    public void onEndcardShow(String placementId, String unitId) {
        if (PatchProxy.proxy(new Object[]{placementId, unitId}, this, changeQuickRedirect, false, 569, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "onEndcardShow: ");
    }

    @Override
    public void onLoadSuccess(String placementId, String unitId) {
        if (PatchProxy.proxy(new Object[]{placementId, unitId}, this, changeQuickRedirect, false, 562, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "onLoadSuccess: ");
        //获取原始数据, 进行广告上报
        MTGRewardVideoHandler handler = rewardAd.videoHandler;
        // A patch may supply the finder, and its result becomes the raw data; otherwise the fields
        // are walked by reflection.
        PatchProxyResult finderResult = PatchProxy.proxy(new Object[]{handler}, null, AdObjectFinder.changeQuickRedirect, true, 862, new Class[]{Object.class}, Object.class);
        Object adData = null;
        if (finderResult.isSupported) {
            adData = finderResult.result;
        } else if (handler != null) {
            // Walks the SDK object's fields breadth-first until the campaign data is reached
            long searchStart = System.currentTimeMillis();
            ArrayList<Object> pending = new ArrayList<>();
            pending.add(handler);
            int depth = 0;
            while (pending.size() > 0) {
                // depth counts objects whose fields were scanned; at most 51 are visited before
                // the walk gives up with no data.
                if (depth > 50) {
                    Log.w("2019mtgrun", "errmax");
                    break;
                }
                Object current = pending.remove(0);
                Field[] declaredFields = current.getClass().getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    try {
                        for (Field field : declaredFields) {
                            field.setAccessible(true);
                            String typeName = field.getGenericType().toString();
                            // Unlike the other walks, int fields are skipped here, but maps and
                            // lists are entered.
                            if (!typeName.equals("class android.content.Context")
                                    && !typeName.equals("class java.util.concurrent.Executors$FinalizableDelegatedExecutorService")
                                    && !typeName.equals("interface java.util.concurrent.ExecutorService")
                                    && !typeName.contains("Boolean") && !typeName.contains("boolean") && !typeName.equals("int")
                                    && !typeName.equals("class java.util.concurrent.atomic.AtomicBoolean")
                                    && !typeName.equals("class java.lang.ref.WeakReference")
                                    && !typeName.equals("class demo.GDTActionApplication")
                                    && !typeName.equals("class java.lang.String")) {
                                Object value = field.get(current);
                                if (value != null) {
                                    // A contains match, so a field typed as a list of CampaignEx
                                    // also matches and becomes the raw data as a whole.
                                    if (typeName.contains("com.mintegral.msdk.base.entity.CampaignEx")) {
                                        Log.w("2019mtgrun", "" + (System.currentTimeMillis() - searchStart));
                                        pending.clear();
                                        adData = field.get(current);
                                        break;
                                    }
                                    pending.add(value);
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // Skips the rest of this object's fields; the walk goes on with the queue.
                        e.printStackTrace();
                    }
                    depth++;
                }
            }
        }
        rewardAd.rawData = adData;
        rewardAd.parseAdData(); //获取广告数据
        // startTime is set in the future: now plus AdConfig.getIntervalMillis(5).
        rewardAd.startTime = System.currentTimeMillis() + AdConfig.getIntervalMillis(5);
        // Set only after the data is parsed and startTime is set.
        RewardAdManager.setLoading(true);
    }

    @Override
    public void onShowFail(String errorMsg) {
        if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 566, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "onShowFail: ");
        // Writes the field directly instead of calling setLoading, as onVideoLoadFail does when
        // showWhenReady is set.
        RewardAdManager.loading = false;
    }

    @Override
    public void onVideoAdClicked(String placementId, String unitId) {
        if (PatchProxy.proxy(new Object[]{placementId, unitId}, this, changeQuickRedirect, false, 567, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "onVideoAdClicked: ");
        rewardAd.reportStart();
    }

    @Override
    public void onVideoComplete(String placementId, String unitId) {
        if (PatchProxy.proxy(new Object[]{placementId, unitId}, this, changeQuickRedirect, false, 568, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "onVideoComplete: ");
    }

    @Override
    public void onVideoLoadFail(String errorMsg) {
        if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 563, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "onVideoLoadFail: " + errorMsg);
        rewardAd.reportInstall();
        // With showWhenReady the field is written directly; otherwise setLoading is called.
        if (rewardAd.showWhenReady) {
            RewardAdManager.loading = false;
        } else {
            RewardAdManager.setLoading(false);
        }
    }

    @Override
    public void onVideoLoadSuccess(String placementId, String unitId) {
        if (PatchProxy.proxy(new Object[]{placementId, unitId}, this, changeQuickRedirect, false, 561, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.w("mtg", "onVideoLoadSuccess: " + rewardAd.placementId);
        rewardAd.loaded = true;
        if (rewardAd.showWhenReady) {
            // Shown at once with title as the argument, then the handler is dropped; a later
            // onLoadSuccess finds it null, skips the walk and stores null raw data unless a
            // patched finder supplies it.
            rewardAd.videoHandler.show(rewardAd.title);
            rewardAd.videoHandler = null;
        }
    }
}
