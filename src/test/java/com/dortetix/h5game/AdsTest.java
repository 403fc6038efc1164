/*
 * Drives each ad kind through the page's bridge using AppHost. A test sets FuncList overrides and
 * the ad classes' noFill flags before or between calls, starts the app, asks a handler, and
 * compares the answers' codes and messages as one string. tearDown clears every static the run
 * filled, so each test starts as if in a fresh process.
 */
package com.dortetix.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import ad.banner.BannerManager;
import ad.banner.platform.GdtBannerAd;
import ad.control.AdConfig;
import ad.express.ExpressAdManager;
import ad.interaction.InteractionAdManager;

import app.config.GameConfig;
import app.ui.SplashOverlay;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.hytt.hyadxopensdk.hyadxopenad.HyAdXOpenMotivateVideoAd;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.FuncList;
import standin.GameServer;

/** The ads the page asks for, with the ad networks' stand-ins: each kind's answers and the reward rotation's rules. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @After
    public void tearDown() {
        // Without this, the statics, the server's recorded requests and the noFill flags set here
        // would carry into the next test.
        AppHost.reset();
    }

    /** The "msg" of each answer, as the page reads it. */
    static String messages(List<JSONObject> answers) throws Exception {
        StringBuilder text = new StringBuilder();
        for (JSONObject answer : answers) {
            // Codes and messages are joined with single spaces. An answer without a msg adds an
            // empty one, so a closing -999 answer shows as "-999 " with its trailing space.
            text.append(text.length() == 0 ? "" : " ").append(answer.optInt("code")).append(' ').append(answer.optString("msg"));
        }
        return text.toString();
    }

    static List<JSONObject> reward() throws Exception {
        // Every reward ask uses report id 3 and waits for a finished answer.
        return AppHost.ask("showRewardVideoObj", "{\"reportid\":3}");
    }

    @Test
    public void rewardFallsBackWhenAPlatformHasNoFill() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        // The login fills GameConfig.userId, which every report checked below must carry.
        LoginTest.phoneLogin();
        RewardVideoAD.noFill = true;

        // the sequence starts with GDT (2): Pangle (1) plays instead
        assertEquals("1 {\"plat\":1,\"step\":1,\"success\":1} 1 {\"plat\":1,\"step\":2,\"success\":1}", messages(reward()));
        // The report may reach the server after the answers, so the test polls for it before
        // checking every such request.
        AppHost.waitFor(() -> GameServer.requests.stream().anyMatch(r -> r.get("_request").endsWith("log/cashVideoAction")), 10000);
        assertTrue(GameServer.requests.stream().filter(r -> r.get("_request").endsWith("log/cashVideoAction"))
                .allMatch(r -> r.get("user_id").equals(GameConfig.userId) && r.get("da_platform").equals("1")));
    }

    @Test
    public void rewardFailsAfterTwoRoundsWhenEveryPlatformFails() throws Exception {
        // Setting 10102 to "2,5" leaves two platforms, and both fail below. The only answer is a
        // failure naming platform 5 at step 1.
        FuncList.overrides.put(10102, "2,5");
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        RewardVideoAD.noFill = true;
        MTGRewardVideoHandler.noFill = true;

        assertEquals("0 {\"plat\":5,\"step\":1,\"success\":0}", messages(reward()));
    }

    @Test
    public void rewardOfOnePlatformAnswersWhenItFails() throws Exception {
        // With only platform 2 and no fill, the failure comes at step 2, unlike the two-platform
        // case above.
        FuncList.overrides.put(10102, "2");
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        RewardVideoAD.noFill = true;

        assertEquals("0 {\"plat\":2,\"step\":2,\"success\":0}", messages(reward()));
    }

    @Test
    public void rewardPlaysTheReadyVideoThatIsNotBlocked() throws Exception {
        // Pangle loads two videos a round; the app of the one looked at first is blocked
        FuncList.overrides.put(10102, "1");
        FuncList.overrides.put(10201, "1,2,0,0");
        // 10109 lists the blocked package; the expected answers show platform 1 still succeeds.
        FuncList.overrides.put(10109, "[\"com.example.advertised.tt_video_2\"]");
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        assertEquals("1 {\"plat\":1,\"step\":1,\"success\":1} 1 {\"plat\":1,\"step\":2,\"success\":1}", messages(reward()));
    }

    @Test
    public void lockForcesItsPlatform() throws Exception {
        // The lock value is the current date as yyyyMMdd plus ":1", built when the test runs.
        FuncList.overrides.put(10301, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ":1");
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        assertEquals(1, AdConfig.lockedPlatform);
        assertEquals("1 {\"plat\":1,\"step\":1,\"success\":1} 1 {\"plat\":1,\"step\":2,\"success\":1}", messages(reward()));
        // With the locked platform out of fill, the answer is that platform's own failure rather
        // than another platform's success.
        TTAdNative.noFill = true;
        assertEquals("0 {\"plat\":1,\"step\":2,\"success\":0}", messages(reward()));
    }

    @Test
    public void namedPlatformRewardPlaysThatPlatform() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        List<JSONObject> answers = AppHost.ask("showPtRewardVideoObj", "{\"reportid\":4,\"ptid\":10}");
        assertEquals("1 {\"plat\":10,\"step\":2,\"success\":1}", messages(answers));
        HyAdXOpenMotivateVideoAd.noFill = true;
        assertEquals("0 {\"plat\":10,\"step\":1,\"success\":0}", messages(AppHost.ask("showPtRewardVideoObj", "{\"reportid\":4,\"ptid\":10}")));
        // Platform id 7 fails at step 1 even with fill, and an ask with no ptid at all answers as
        // platform 0.
        assertEquals("0 {\"plat\":7,\"step\":1,\"success\":0}", messages(AppHost.ask("showPtRewardVideoObj", "{\"reportid\":4,\"ptid\":7}")));
        assertEquals("0 {\"plat\":0,\"step\":1,\"success\":0}", messages(AppHost.ask("showPtRewardVideoObj", "{\"reportid\":4}")));
    }

    @Test
    public void bannerShowsAnswersClicksAndGoesOnCloseOrHide() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // the banner sequence is GDT (2), Pangle (1), GDT (2)
        AppHost.call("showBanner", "", "cb_closed");
        // The first answer marks the banner as shown; waitFor runs the main looper until it
        // arrives.
        AppHost.waitFor(() -> !AppHost.answersSoFar("cb_closed").isEmpty(), 10000);
        View banner = BannerManager.bannerView;
        assertEquals(AdConfig.bannerContainer, banner.getParent());
        banner.performClick();
        ((UnifiedBannerView) banner).closeMark.performClick();
        assertEquals("1 {\"msg\":\"show\",\"channel\":2} 1 {\"msg\":\"clicked\",\"channel\":2} -999 ",
                messages(AppHost.answersTo("cb_closed", 10000)));
        assertNull(banner.getParent());

        // By the sequence, the second banner is Pangle's, so its no-fill answer names channel 1.
        // hideBanner then ends the callback.
        TTAdNative.noFill = true;
        AppHost.call("showBanner", "", "cb_nofill");
        AppHost.waitFor(() -> !AppHost.answersSoFar("cb_nofill").isEmpty(), 10000);
        AppHost.call("hideBanner", "", "");
        assertEquals("0 {\"errMsg\":\"no ad fill\",\"channel\":1} -999 ", messages(AppHost.answersTo("cb_nofill", 10000)));

        // The third banner is GDT's again, and hiding it ends the callback the way closing does.
        AppHost.call("showBanner", "", "cb_hidden");
        AppHost.waitFor(() -> !AppHost.answersSoFar("cb_hidden").isEmpty(), 10000);
        banner = BannerManager.bannerView;
        assertEquals(AdConfig.bannerContainer, banner.getParent());
        AppHost.call("hideBanner", "", "");
        assertEquals("1 {\"msg\":\"show\",\"channel\":2} -999 ", messages(AppHost.answersTo("cb_hidden", 10000)));
        assertNull(banner.getParent());
    }

    @Test
    public void gdtBannerThatGetsNoAdIsNotShownAgain() throws Exception {
        FuncList.overrides.put(10104, "2");
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        UnifiedBannerView.noFill = true;

        // the shown banner and the one preloaded behind it both get no ad
        AppHost.call("showBanner", "", "cb_nofill");
        // This is the view preloaded behind the shown one, kept so the test can check it is not
        // reused.
        UnifiedBannerView preloaded = ((GdtBannerAd) BannerManager.bannerMap.get(2)).views.get("gdt_banner");
        // Idling the main looper delivers the no-ad callbacks of both views.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected list holds no closing -999 answer, so the answers are read as they stand
        // instead of waited for.
        assertEquals("1 {\"msg\":\"show\",\"channel\":2} 0 {\"errMsg\":\"no ad fill\",\"channel\":2}",
                messages(AppHost.answersSoFar("cb_nofill")));

        UnifiedBannerView.noFill = false;
        AppHost.call("showBanner", "", "cb_next");
        // The next banner is built anew rather than taken from the preloaded view that got no ad.
        assertNotSame(preloaded, BannerManager.bannerView);
        assertEquals(AdConfig.bannerContainer, BannerManager.bannerView.getParent());
    }

    @Test
    public void feedAdShowsAnswersClicksAndGoesOnHide() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // Places a feed ad at y 100 on a 1334-high stage in top style; its answers name channel 1.
        AppHost.call("showExpress", "{\"y\":100,\"stageH\":1334,\"style\":\"top\",\"type\":1,\"funid\":2}", "cb_feed");
        AppHost.waitFor(() -> !AppHost.answersSoFar("cb_feed").isEmpty(), 10000);
        View feed = ExpressAdManager.views.get(0);
        assertEquals(AdConfig.bannerContainer, feed.getParent());
        feed.performClick();
        AppHost.call("hideExpress", "", "");

        assertEquals("1 {\"msg\":\"show\",\"channel\":1} 1 {\"msg\":\"clicked\",\"channel\":1} -999 ",
                messages(AppHost.answersTo("cb_feed", 10000)));
        assertNull(feed.getParent());
        // Hiding removes the view and also empties the manager's list.
        assertTrue(ExpressAdManager.views.isEmpty());
    }

    @Test
    public void interstitialShowsAndClosesOnItsClick() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("showInteraction", "", "cb_inter");
        // The test waits for the view itself before touching it.
        AppHost.waitFor(() -> InteractionAdManager.adView != null, 10000);
        View interstitial = InteractionAdManager.adView;
        assertEquals(AdConfig.bannerContainer, interstitial.getParent());
        interstitial.performClick();

        // One click gives "clicked" and then "close", and the close removes the view, as checked
        // below.
        assertEquals("1 {\"msg\":\"show\",\"channel\":1} 1 {\"msg\":\"clicked\",\"channel\":1} 1 {\"msg\":\"close\",\"channel\":1}",
                messages(AppHost.answersTo("cb_inter", 10000)));
        assertNull(interstitial.getParent());
        TTAdNative.noFill = true;
        // A no-fill failure carries plain text as its msg, not an object.
        assertEquals("0 no ad fill", messages(AppHost.ask("showInteraction", "")));
    }

    @Test
    public void fullScreenVideoAnswersItsCloseAndWhetherItWasWatched() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // complete 1 in the close answer tells the page the video was watched to its end.
        assertEquals("1 {\"msg\":\"show\",\"channel\":1} 1 {\"msg\":\"close\",\"channel\":1,\"complete\":1}",
                messages(AppHost.ask("showFullScreenVideo", "")));
        TTAdNative.noFill = true;
        assertEquals("0 no ad fill", messages(AppHost.ask("showFullScreenVideo", "")));
    }

    @Test
    public void adsOfUnconfiguredPlatformsAnswerTheirError() throws Exception {
        // The four overrides point each kind at a platform the setup leaves unconfigured. The
        // errors are already there when call returns, so answersSoFar reads them at once without
        // running the looper.
        FuncList.overrides.put(10103, "7");
        FuncList.overrides.put(10104, "5");
        FuncList.overrides.put(10105, "2");
        FuncList.overrides.put(10106, "2");
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("showBanner", "", "cb_banner");
        AppHost.call("showExpress", "{\"y\":100,\"stageH\":1334}", "cb_feed");
        // The banner's error text differs from the one the other three kinds share.
        assertEquals("0 不支持该平台横幅广告", messages(AppHost.answersSoFar("cb_banner")));
        assertEquals("0 没有配置此平台广告序列", messages(AppHost.answersSoFar("cb_feed")));
        assertEquals("0 没有配置此平台广告序列", messages(AppHost.ask("showInteraction", "")));
        assertEquals("0 没有配置此平台广告序列", messages(AppHost.ask("showFullScreenVideo", "")));
    }

    @Test
    public void splashAdShowsAtStartThenGivesBackTheProgressBar() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // Right after start, the splash holds the screen with one child, and the progress bar and
        // logo are hidden.
        assertEquals(View.VISIBLE, SplashOverlay.getSplashContainer().getVisibility());
        assertEquals(1, SplashOverlay.getSplashContainer().getChildCount());
        assertEquals(View.GONE, SplashOverlay.progressBar.getVisibility());
        assertEquals(View.GONE, SplashOverlay.logoView.getVisibility());

        // When the splash ends, the progress bar comes back and the splash container is gone.
        AppHost.waitFor(() -> SplashOverlay.progressBar.getVisibility() == View.VISIBLE, 10000);
        assertNull(SplashOverlay.getSplashContainer());
        // The test polls for act_value 401001,3 and then checks that 401001,1 also reached the
        // server.
        AppHost.waitFor(() -> GameServer.requests.stream().anyMatch(r -> "401001,3".equals(r.get("act_value"))), 10000);
        assertTrue(GameServer.requests.stream().anyMatch(r -> "401001,1".equals(r.get("act_value"))));
        assertFalse(SplashOverlay.canHide);
    }
}
