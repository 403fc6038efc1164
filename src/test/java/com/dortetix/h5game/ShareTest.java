/*
 * Runs the poster-share flow end to end. A test logs in with WeChat, asks the bridge for
 * "shareImageObj", and waits for the overlay and for every page's composed bitmap. It then reads
 * each bitmap's QR code with ZXing, taps the share button, and checks the saved image and the
 * request handed to WeChat. The callback answer must only come after the tap. Other cases cover a
 * link too long for a QR code and refusals before WeChat is installed or logged in. The overlay
 * singleton and AppHost are reset after each test.
 */
package com.dortetix.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import app.config.GameConfig;
import app.poster.ShareFragment;
import app.poster.ShareOverlay;
import app.poster.SharePagerAdapter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.GameServer;

/** Sharing a poster to WeChat: the overlay, the composed posters, the saved image and WeChat's request. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Two posters: the first has no title or desc, and the second has both. "stitle" sits at the
     * top level beside "param".
     */
    static final String POSTERS = "{\"param\":[{\"code\":\"A17\",\"shareUrl\":\"https://cdn.game.example/invite?code=A17\","
            + "\"imgUrl\":\"https://cdn.game.example/poster/spring.png\"},{\"title\":\"Join me\",\"desc\":\"Gold for you\","
            + "\"code\":\"B22\",\"shareUrl\":\"https://cdn.game.example/invite?code=B22\","
            + "\"imgUrl\":\"https://cdn.game.example/poster/summer.png\"}],\"stitle\":\"Come play\"}";

    @After
    public void tearDown() {
        // Clears the static overlay so that the next test does not find this test's overlay, or
        // its showing state, already there.
        ShareOverlay.instance = null;
        AppHost.reset();
    }

    /**
     * Copies the bitmap's ARGB pixels row by row (stride = width) into a luminance source,
     * binarizes it and decodes it. ZXing throws NotFoundException when the image holds no readable
     * code.
     */
    static String qrText(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void posterIsComposedSavedAndSentToWeChat() throws Exception {
        AppHost.installWeChat();
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        LoginTest.weChatLogin("o_wx_ann", "Ann");

        AppHost.call("shareImageObj", POSTERS, "cb_share");
        // The overlay is built asynchronously after the call, so the test polls for up to 10000
        // ms.
        AppHost.waitFor(() -> ShareOverlay.getInstance().overlayView != null, 10000);
        ViewPager pager = ShareOverlay.getInstance().overlayView.findViewById(R.id.vp_img);
        SharePagerAdapter adapter = (SharePagerAdapter) pager.getAdapter();
        AppHost.waitFor(() -> adapter.fragments.stream().allMatch(page -> page.shareBitmap != null), 20000);

        assertTrue(ShareOverlay.getInstance().isShowing());
        assertEquals(2, adapter.getCount());
        ShareFragment first = adapter.fragments.get(0);
        assertEquals("https://cdn.game.example/invite?code=A17", qrText(first.shareBitmap));
        assertEquals("https://cdn.game.example/invite?code=B22", qrText(adapter.fragments.get(1).shareBitmap));
        // the poster (750 x 1334) laid out at the screen's width, with the user's avatar on it
        assertEquals(320, first.shareBitmap.getWidth());
        // 1334 × 320 / 750 = 569.17, and the bitmap keeps the whole part, 569.
        assertEquals(569, first.shareBitmap.getHeight());
        for (String picture : new String[]{"/poster/spring.png", "/poster/summer.png", GameConfig.avatarUrl.substring("https://cdn.game.example".length())}) {
            assertTrue(picture, GameServer.requests.stream().anyMatch(r -> r.get("_request").equals("cdn.game.example " + picture)));
        }
        // No answer goes back before the user taps share.
        assertTrue(AppHost.answersSoFar("cb_share").isEmpty());

        ShareOverlay.getInstance().overlayView.findViewById(R.id.share_iv_btn).performClick();
        // Runs the work the click posted to the main thread: saving the image, sending the request
        // and dismissing the overlay.
        shadowOf(Looper.getMainLooper()).idle();

        // The saved poster must be a file that is not empty, in the "share" folder of the external
        // cache.
        File saved = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "share/share_img.jpg");
        assertTrue(saved.length() > 0);
        Bundle request = LoginTest.weChatRequest();
        assertEquals(2, request.getInt("_wxapi_command_type"));
        assertEquals("o_wx_ann", request.getString("_wxapi_sendmessagetowx_req_use_open_id"));
        File sent = new File(request.getString("_wximageobject_imagePath"));
        // The file handed to WeChat may have another name, but it must sit in the same folder as
        // the saved poster.
        assertEquals(saved.getParentFile(), sent.getParentFile());
        assertTrue(sent.length() > 0);
        // The single answer arrives only after sending and is marked finished.
        assertEquals("{\"code\":1,\"msg\":\"success\",\"finished\":true}", AppHost.answersSoFar("cb_share").get(0).toString());
        assertFalse(ShareOverlay.getInstance().isShowing());
    }

    @Test
    public void posterWhoseLinkIsTooLongForAQrCodeIsMadeWithoutOne() throws Exception {
        AppHost.installWeChat();
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        // another user and poster than the other share tests, so that the pictures are fetched anew
        LoginTest.weChatLogin("o_wx_bob", "Bob");
        // The prefix is 37 characters and the code is 3 × 1000, so the link is 3037 characters.
        // That is more than the 2953 bytes the largest QR code can hold.
        String link = "https://cdn.game.example/invite?code=" + "A17".repeat(1000);

        AppHost.call("shareImageObj", "{\"param\":[{\"code\":\"A17\",\"shareUrl\":\"" + link
                + "\",\"imgUrl\":\"https://cdn.game.example/poster/autumn.png\"}]}", "cb_share");
        AppHost.waitFor(() -> ShareOverlay.getInstance().overlayView != null, 10000);
        ViewPager pager = ShareOverlay.getInstance().overlayView.findViewById(R.id.vp_img);
        ShareFragment page = ((SharePagerAdapter) pager.getAdapter()).fragments.get(0);
        AppHost.waitFor(() -> page.shareBitmap != null, 20000);

        // The poster is still composed at full height (569), just without a code on it.
        assertEquals(569, page.shareBitmap.getHeight());
        assertThrows(NotFoundException.class, () -> qrText(page.shareBitmap));
    }

    @Test
    public void shareIsRefusedWithoutWeChatLoginOrPosters() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // ask returns the answers that came back for the call. Without WeChat installed, the
        // answer is code -1, "no wx".
        JSONObject noWeChat = AppHost.ask("shareImageObj", POSTERS).get(0);
        // Lets the toast that the refusal posted reach the main looper before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"code\":-1,\"msg\":\"no wx\",\"finished\":true}", noWeChat.toString());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        AppHost.installWeChat();
        // With WeChat installed but nobody logged in, the answer changes to code 0.
        JSONObject notLoggedIn = AppHost.ask("shareImageObj", POSTERS).get(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"code\":0,\"msg\":\"need login wx\",\"finished\":true}", notLoggedIn.toString());
        assertEquals("微信登录后才能进行分享!", ShadowToast.getTextOfLatestToast());

        // Without a "param" array, only a toast results: the callback gets no answer and no
        // overlay is shown.
        AppHost.call("shareImageObj", "{\"stitle\":\"Come play\"}", "cb_none");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享信息参数错误，请检查param字段", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.answersSoFar("cb_none").isEmpty());
        assertFalse(ShareOverlay.getInstance().isShowing());
    }
}
