/*
 * Runs one reward-video request at a time across ad platforms, using static state shared by all
 * calls. startPlatform asks AdConfig for a first platform, and loadPlatform requests ads from that
 * platform's id group. The callbacks cacheItem and onItemDone count down pendingLoadCount until
 * playTodoVideos filters the loaded items and playOne prepares one of them. Ad objects move
 * between readyItems, cachedVideos and the per-platform reuse pool recycledItems, which obtainItem
 * draws from. On failure, changePlatform and nextPlatform pick another platform, and nextPlatform
 * restarts the rotation once before reporting failure.
 */
package ad.reward;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.config.LsManager;
import ad.control.AdChannelConfig;
import ad.control.AdConfig;
import app.report.ErrorReporter;
import app.report.VideoActionReporter;
import app.tracker.ToastLogger;

public class AdVideoManager {
   // 保存平台跟ok的action
   public static HashMap<Integer, HashMap<String, VideoReportBase>> readyItems = new HashMap<>();
    // 已经回收List
   public static HashMap<Integer, List<VideoReportBase>> recycledItems = new HashMap<>();
   // 已经缓存的视频列表
   public static HashMap<Integer, List<VideoReportBase>> cachedVideos = new HashMap<>();

   /**
    * Counts nextPlatform calls in the current request; it is reset only when startPlatform is
    * called with firstPass true.
    */
   public static int retryCount = 0;
   /**
    * Set when playTodoVideos starts and cleared only in loadPlatform, so a load round reaches
    * playOne at most once even if its counter drops below zero again.
    */
   public static boolean isTodoRunning = false;
   /**
    * Passed to requestTtAd for platform 1 requests only.
    */
   public static TTAdNative adNative;
   /**
    * Blocks startPlatform while a request is in flight; cleared on each failure report and in
    * onPlayEnd.
    */
   public static boolean isLoading;
   /**
    * Decremented once per finished non-single item in cacheItem and onItemDone; playTodoVideos
    * runs when it reaches zero or below.
    */
   public static int pendingLoadCount;   // 准备加载几个
   public static int currentPlatform;   // 当前加载哪个平台
   /**
    * The value from the last startPlatform call, which nextPlatform passes back in when it
    * restarts the rotation.
    */
   public static int startPlatform;

   /**
    * Plays one ad outside the rotation, requesting only the first id of the platform's group, with
    * a last request argument of true where loadPlatform passes false. Failures are reported
    * through showPtRewardVideo with stage 1 and result 0.
    */
   public static void playSingleVideo(int platform, int videoRef) {
      if (platform == 5) {
         ToastLogger.showCenteredToast("不支持该平台视频播放");
         return;
      }
      if (!AdConfig.isValidAdId(platform)) {
         LsManager.getInstance().showPtRewardVideo(platform, 1, 0);
         return;
      }
      String[] videoIds = AdChannelConfig.getVideoGroup(platform).split(",");
      // Any exception from obtaining or requesting the item is reported, and the caller still gets
      // the failure result.
      try {
         if (videoIds.length > 0) {
            String ref = videoIds[0];
            if (TextUtils.isEmpty(ref)) {
               LsManager.getInstance().showPtRewardVideo(platform, 1, 0);
               ToastLogger.showToast("无可用视频id");
               return;
            }
            VideoReportBase reportBase = obtainItem(platform);
            if (platform == 1) {
               reportBase.requestTtAd(adNative, ref, 0, false, true);
            }else{
               reportBase.requestAd(ref, 0, false, true);
            }
         }

      }catch (Exception e){
         LsManager.getInstance().showPtRewardVideo(platform, 1, 0);
         ErrorReporter.reportError("============================================================\nplaySingleRewardVideo\n" + e.toString() + "\n============================================================");
      }
   }


   /**
    * 开始平台播放
    * @param platform
    */
   public static void startPlatform(int platform, boolean firstPass) {
      // A second call while loading returns at once, so two rounds never share pendingLoadCount.
      if(isLoading){
         return;
      }
      if (firstPass) {
         retryCount = 0;
      }

      isLoading = true;
      startPlatform = platform;
      // The platform argument is only stored; the platform actually loaded comes from pickStartId,
      // and 0 there means none is available, which is reported as a load failure.
      int first = AdConfig.pickStartId();
      if (first == 0) {
         isLoading = false;
         LsManager.getInstance().showRewardVideo(first, 1, 0);
      }else{
         loadPlatform(first, true);
      }
   }

   // 回收指定的视频对象
   public static void recycleItem(VideoReportBase item, int platform){
      // Does nothing unless the item is currently in readyItems under this platform, so it never
      // pools an item that was not stored there.
      if(readyItems.size()>0) {
         HashMap<String, VideoReportBase> itemMap = readyItems.get(platform);
         if (itemMap != null && itemMap.size() > 0) {
            try {
               if (itemMap.get(item.getItemKey()) != null) {
                  VideoReportBase recycledItem = itemMap.remove(item.getItemKey());
                  addToRecycled(recycledItem, platform);
               }
            }catch (Exception e) {
               ErrorReporter.reportError("============================================================\nrecycleItem\n" + e.toString() + "\n============================================================");
            }
         }
      }
   }

   // 视频加载完成，放入待播放列表
   public static void cacheItem(VideoReportBase item, int platform) {
      ToastLogger.logWarning(platform+",videoGet:"+item.title+",adid:"+item.adId+",pckname:"+item.packageName);
      // isSingle items are played at once and never count toward pendingLoadCount.
      if (item.isSingle) {
         item.prepare();
         return;
      }
      // A non-single item joins readyItems, and the round ends when the last pending load has
      // reported.
      addReady(item, platform);
      pendingLoadCount--;
      if(pendingLoadCount<=0){
         // 全部加载结束
         playTodoVideos();
      }
   }

   // 放入待播放列表，已存在时返回true
   private static boolean addReady(VideoReportBase video, int plat) {
      // Returns true only when an item with the same key is already stored for the platform; the
      // existing entry is kept and the new one is dropped.
      if (readyItems.size() == 0) {
         HashMap<String, VideoReportBase> listMap = new HashMap<>();
         listMap.put(video.getItemKey(),video);
         readyItems.put(plat, listMap);
         return false;
      }

      HashMap<String, VideoReportBase> itemMap = readyItems.get(plat);
      if(itemMap == null){
         HashMap<String, VideoReportBase> listMap = new HashMap<>();
         listMap.put(video.getItemKey(), video);
         readyItems.put(plat, listMap);
         return false;
      }

      if (itemMap.get(video.getItemKey()) == null) {
         itemMap.put(video.getItemKey(), video);
         return false;
      } else {
         return true;
      }

   }

   /**
    * Reuses the oldest pooled object for the platform before creating a new one with createItem.
    */
   public static VideoReportBase obtainItem(int platform) {
      if (recycledItems.size() == 0) {
         return createItem(platform);
      }
      List<VideoReportBase> platItems = recycledItems.get(platform);
      // 没有可复用的对象则新建
      if (platItems == null || platItems.size() == 0) {
         return createItem(platform);
      } else {
         return platItems.remove(0);
      }
   }


   /**
    * Reads the ready map of currentPlatform, the platform loaded last, and sends the items whose
    * package is not blocked to playOne. A missing or empty map switches platform through
    * changePlatform.
    */
   public static void playTodoVideos() {
      if(isTodoRunning){
         return;
      }
      isTodoRunning = true;
      List<VideoReportBase> allVideos = new ArrayList<>();
      int playPlatform = currentPlatform;
      if(readyItems.size()>0) {
         HashMap<String, VideoReportBase> readyMap = readyItems.get(playPlatform);
         if(readyMap == null || readyMap.isEmpty()){
            ToastLogger.logWarning("video load end, no video");
            changePlatform(playPlatform);
            return;
         }

         // A copy of the keys is walked, so a blocked item can leave the map and the walk goes on.
         for (String key : new ArrayList<>(readyMap.keySet())) {
            try {
               VideoReportBase data = readyMap.get(key);
               // A blocked package is moved to the pool and out of readyMap, so it cannot be
               // picked later in this round.
               if (!AdConfig.isInBlockList(data.packageName, playPlatform)) {
                  allVideos.add(data);
               } else {
                  ToastLogger.logWarning("video filter:"+data.packageName);
                  addToRecycled(data, playPlatform);
                  readyMap.remove(key);
               }
            } catch (Exception e) {
               e.printStackTrace();
               ErrorReporter.reportError("============================================================\nvideosLoadEnd\n" + e.toString() + "\n============================================================");
            }
         }

         playOne(allVideos, playPlatform);

      } else {
         changePlatform(playPlatform);
         return;
      }
   }

   /**
    * Records plat as currentPlatform, then either serves a cached item or requests a batch of ads
    * whose callbacks finish the round.
    */
   public static void loadPlatform(int plat, boolean isStartPlat) {
      currentPlatform = plat;
      // Platform 5 is not loaded here. If RewardAdManager is loading and its current ad's
      // startTime is still ahead of now, that ad is prepared; every other case moves on through
      // nextPlatform.
      if (plat == 5) {
         if(RewardAdManager.loading) {
            if(RewardAdManager.current != null) {
               if (RewardAdManager.current.startTime > System.currentTimeMillis()) {
                  RewardAdManager.current.prepare();
               } else {
                  nextPlatform();
               }
            } else {
               nextPlatform();
            }

         } else {
            nextPlatform();
         }
         return;
      }
      // 检查当前是否有该平台缓存的视频
      VideoReportBase video = getCachedVideo(plat);
      if(video!=null){
         video.prepare();
         Log.w("output", "有缓存视频");
         return;
      }

      // 视频加载个数
      int loadCount = isStartPlat?AdConfig.pickVideoCount(plat, true) : 1;
      pendingLoadCount = loadCount;
      // Resetting the guard lets this round's last callback start playTodoVideos.
      isTodoRunning = false;
      String[] videoGroup = AdChannelConfig.getVideoGroup(plat).split(",");
      // An empty group string splits into one empty id, which counts as no group.
      if(videoGroup != null && videoGroup.length != 0 && !TextUtils.isEmpty(videoGroup[0])) {
         // 根据配置加载视频
         ToastLogger.logWarning("plat:"+plat+",loadcount:"+loadCount+",loadAuto:"+isStartPlat);
         int groupIndex = 0;
         // Ids are used round-robin: the group "a,b" with loadCount 3 requests a, b, a with
         // indexes 0, 1, 2.
         for (int i = 0; i < loadCount; i++) {
            VideoReportBase item = obtainItem(plat);
            if (groupIndex >= videoGroup.length) {
               groupIndex = 0;
            }
            String videoId = videoGroup[groupIndex];
            if (plat == 1) {
               item.requestTtAd(adNative, videoId, i, false, false);
            } else {
               item.requestAd(videoId, i, false, false);
            }
            groupIndex++;
            ToastLogger.logWarning("plat:"+plat+",videoid:"+videoId);
         }
      }else {
         isLoading = false;
         LsManager.getInstance().showRewardVideo(plat, 1, 0);
         ToastLogger.logWarning("plat:"+plat+",no group");
      }
   }

      // 激励视频播放结束
   public static void onPlayEnd(VideoReportBase video, int plat, boolean isOk) {

      // Platform 5 items are never stored in readyItems here, so only other platforms are pooled.
      if(plat != 5) {
         recycleItem(video, plat);
      }

      // Stage 2 reports the end of play, with result 1 when isOk and 0 otherwise; single plays
      // report through showPtRewardVideo and stop before the rotation state is touched.
      if (video.isSingle){
         LsManager.getInstance().showPtRewardVideo(plat, 2, isOk?1:0);
      } else {
         LsManager.getInstance().showRewardVideo(plat, 2, isOk?1:0);
      }

      if(!isOk) ToastLogger.logWarning("video not play end");
      if(video.isSingle) return;
      isLoading = false;
      boolean needLoad = false;
      // With no locked platform, the rewardPlatforms entry at rotateIndex is read, wrapping to 0
      // past the end. If that entry is 5 and has a valid ad id, RewardAdManager starts loading
      // ahead of time.
      if(AdConfig.lockedPlatform == 0) {
         if (AdConfig.rewardPlatforms != null) {
            int index = AdConfig.rotateIndex;
            if (index >= AdConfig.rewardPlatforms.length) {
               index = 0;
            }
            // Every entry in rewardPlatforms must be a numeric string, or parseInt throws
            // NumberFormatException.
            int next = Integer.parseInt(AdConfig.rewardPlatforms[index]);
            if (next == 5) {
               needLoad = AdConfig.isValidAdId(5);
            }
         }
      }
      if (needLoad){
         Log.w("output", "mtg load need ");
         RewardAdManager.loadNext();
      }

   }

   // 视频播放出错
   public static void onVideoError(VideoReportBase item) {
      // A single play reports failure directly; a rotation play tries the next platform.
      if (item.isSingle) {
         LsManager.getInstance().showPtRewardVideo(item.platform, 2, 0);
      }else{
         nextPlatform();
      }
   }

  // 放入回收列表
  public static void addToRecycled(VideoReportBase item, int plat) {
      // Duplicates are skipped with contains, so one object sits in a platform's pool at most
      // once.
      if (recycledItems.size() == 0) {
         List<VideoReportBase> data  = new ArrayList<>();
         data.add(item);
         recycledItems.put(plat, data);
      }else{
         List<VideoReportBase> data = recycledItems.get(plat);
         if(data == null) {
            List<VideoReportBase> platItems = new ArrayList<>();
            platItems.add(item);
            recycledItems.put(plat, platItems);
         } else {
            if(!data.contains(item)) {
               data.add(item);
            }
         }
      }
  }

   /**
    * Only platforms 1, 2 and 10 map to ad classes; any other value gives null.
    */
   public static VideoReportBase createItem(int platform) {
      switch (platform) {
         case 1:
            return new TtRewardAd();
         case 2:
            return new GdtRewardAd();
         case 10:
            return new HyAdRewardAd();
      };
      return null;
  }

   public static void nextPlatform(){
      // A non-zero lockedPlatform means one fixed platform, so there is no rotation and the failure is
      // reported directly.
      if (AdConfig.lockedPlatform != 0) {
         isLoading =  false;
         LsManager.getInstance().showRewardVideo(AdConfig.lockedPlatform, 1, 0);
      } else {
         // 轮询两轮
         retryCount++;
         isLoading = false;
         // The first failure in a request raises retryCount to 1 and restarts from startPlatform
         // without resetting the count. The second raises it to 2 and reports failure for
         // currentPlatform.
         if (retryCount > 1) {
            LsManager.getInstance().showRewardVideo(currentPlatform, 1, 0);
         } else {
            startPlatform(startPlatform, false);
         }
      }
   }

   /**
    * Removes and returns the oldest cached item for the platform. If its startTime is already
    * before now, it is also passed to recycleItem, which pools it only if it is still in
    * readyItems.
    */
   private static VideoReportBase getCachedVideo(int plat){
      if(cachedVideos.size() != 0) {
         List<VideoReportBase> videos = cachedVideos.get(plat);
         if(videos!=null){
            long now = System.currentTimeMillis();
            VideoReportBase video = null;
            if(videos.size() > 0) {
               video = videos.remove(0);
               if (video.startTime < now) {
                  recycleItem(video, plat);
               }
               return video;
            }
         }
      }
      return null;
   }

   // 放入缓存视频列表
   private static void addCacheData(VideoReportBase item, int plat) {
      // Same per-platform list building as addToRecycled, with the same duplicate check.
      if (cachedVideos.size() == 0) {
         List<VideoReportBase> data = new ArrayList<>();
         data.add(item);
         cachedVideos.put(plat, data);
      } else {
         List<VideoReportBase> data = cachedVideos.get(plat);
         if (data == null) {
            List<VideoReportBase> platItems = new ArrayList<>();
            platItems.add(item);
            cachedVideos.put(plat, platItems);
         } else if (!data.contains(item)) {
            data.add(item);
         }
      }
   }

   // 当前平台没有可播放的数据时切换平台
   public static void changePlatform(int playPlatform){
      ToastLogger.logWarning("没有加载的数据,change");
      // pickNextId gives the platform after playPlatform, or 0 when none remains, which ends the
      // request with a stage 2 result 0 report.
      int next = AdConfig.pickNextId(playPlatform);
      if (next == 0) {
         LsManager.getInstance().showRewardVideo(playPlatform, 2, 0);
         isLoading = false;
      } else {
         isLoading = true;
         loadPlatform(next, false);
      }
   }

   // 移出待播放列表并计数
   public static void onItemDone(VideoReportBase item, int playPlatform) {
      // Handles an item that finished without joining the ready list. A single item reports
      // failure at once. Any other item is moved from readyItems to the pool if present, and
      // pendingLoadCount drops just as in cacheItem.
      if(item.isSingle){
         LsManager.getInstance().showPtRewardVideo(playPlatform, 1, 0);
         return;
      }
      if(readyItems.size() == 0) {
         pendingLoadCount--;
         if(pendingLoadCount <= 0) {
            playTodoVideos();
         }
         return;
      }


      HashMap<String, VideoReportBase> readyMap = readyItems.get(playPlatform);
      if(readyMap == null) {
         pendingLoadCount--;
         if(pendingLoadCount <= 0) {
            playTodoVideos();
         }
         return;
      }

      if (readyMap.get(item.getItemKey()) != null) {
         VideoReportBase recycledItem = readyMap.remove(item.getItemKey());
         addToRecycled(recycledItem, playPlatform);
      }

      pendingLoadCount--;
      if(pendingLoadCount <= 0) {
         playTodoVideos();
      }

   }

   /**
    * Chooses the item to play. With several items, selection goes ahead only when
    * pickVideoCount(plat, false) is above 1 and equals the list size; otherwise nextPlatform runs.
    * A lone item plays with no weight check, and an empty list goes to nextPlatform.
    */
   private static void playOne(List<VideoReportBase> videos, int plat){
      if (videos.size() > 1) {
         sortByWeight(videos, plat);
         int adCount = AdConfig.pickVideoCount(plat, false);
         if (adCount > 1 && adCount == videos.size()) {
            boolean hit = true;
            VideoReportBase playItem = null;
            String hits = "";

            for (int i = 0; i < videos.size(); i++) {
               if (i > videos.size() - 1) {
                  String msg = "============================================================\n" + "videoTodo\n" + "i > tmpall.size" + "\n" + "============================================================";
                  ErrorReporter.reportError(msg);
                  break;
               }
               VideoReportBase item = videos.get(i);
               // Once any item lacks a package name, no further pairs are added and the hit report
               // is skipped, though pairs already added stay in hits.
               if(TextUtils.isEmpty(item.packageName)) {
                  // 只要有一个没附件就没附件
                  hit = false;
               }
               int pass = AdConfig.weightOk(item.packageName, plat);
               if(hit) {
                  if(TextUtils.isEmpty(hits)) {
                     // hits has the form "pkgA:1,pkgB:0", one package:weight pair per item, in
                     // sorted order.
                     hits = hits + item.packageName + ":" + pass;
                  } else {
                     hits = hits + "," + item.packageName + ":" + pass;
                  }
               }

               // Example: three sorted items with weightOk results 0, 1, 1. The first is recycled
               // and the second plays. The third goes to cachedVideos, with startTime set the
               // interval ahead when the interval is positive.
               if(pass == 1) {
                  if (playItem == null) {
                     playItem = item;
                  } else {
                     // 其余可播放的放入缓存
                     if (AdConfig.getIntervalMillis(plat) > 0) {
                        item.startTime = System.currentTimeMillis() + AdConfig.getIntervalMillis(plat);
                     }
                     addCacheData(item, plat);
                     ToastLogger.logWarning("plat:" + plat + ",video add:" + item.title + ",adid:" + item.adId + ",pckname:" + item.packageName);
                  }
               } else {
                  recycleItem(item, plat);
                  ToastLogger.logWarning("plat:"+plat+",video remove:"+item.title+",adid:"+item.adId+",pckname:"+item.packageName);
               }
            }
            if (hit) {
               VideoActionReporter.cashReport(0, plat, hits);
               ToastLogger.logWarning("plat:"+plat+",video hit report:"+hits);
            }
            // When no item passed, one is picked at random: with 3 items, Math.random()*3 floored
            // gives index 0, 1 or 2. The remaining items are drained and passed to recycleItem.
            if (playItem == null) {
               int pick = (int)Math.floor(Math.random() * videos.size());


               playItem = videos.remove(pick);
               while(videos.size() > 0) {
                  if((videos.size()-1) < 0){
                     String msg = "============================================================\n" + "videoTodo playitem\n" + "i > tmpall.size" + "\n" + "============================================================";
                     ErrorReporter.reportError(msg);
                     break;
                  }

                  VideoReportBase recycled = videos.remove(0);
                  recycleItem(recycled, plat);
                  ToastLogger.logWarning("plat:"+plat+",video remove:"+recycled.title+",adid:"+recycled.adId+",pckname:"+recycled.packageName);
               }
            }

            // Stage 1 with result 1 reports a successful load before prepare is called on the
            // chosen item.
            if(playItem != null){
               LsManager.getInstance().showRewardVideo(plat, 1, 1);
               playItem.prepare();
            }else{
               isLoading = false;
               LsManager.getInstance().showRewardVideo(plat, 1, 0);
            }
            ToastLogger.logWarning("plat:" + plat + ",video play:" + playItem.title + ",adid:" + playItem.adId + ",pckname:" + playItem.packageName);
         } else {
            // 没有要播放的切平台
            ToastLogger.logWarning("no video to play, change next plat");
            nextPlatform();
         }
      } else if (videos.size() == 1) {
         LsManager.getInstance().showRewardVideo(plat, 1, 1);
         VideoReportBase video = videos.remove(0);
         video.prepare();
         ToastLogger.logWarning("plat:"+plat+",video play:"+video.title+",adid:"+video.adId+",pckname:"+video.packageName);
      } else {
         // 没有要播放的切平台
         nextPlatform();
         ToastLogger.logWarning("no video to play, change next plat");
      }
   }

   private static void sortByWeight(List<VideoReportBase> all, final int plat){
      // The sort order decides which passing item plays first in playOne.
      Collections.sort(all, new PriorityComparator(plat));
   }

}
