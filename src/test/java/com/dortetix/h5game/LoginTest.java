/*
 * Tests the page's login calls: the phone flow with a picture captcha and an SMS code, WeChat's
 * OAuth answer, logout and re-login. Accounts holds the captcha answers and SMS codes the server
 * issued. The tests read them as a user would and type them into the overlay and dialog views.
 * WeChat's side is played by sending through the SDK's MMessageActV2 channel from a context that
 * reports WeChat's package, which lands in WXEntryActivity. Login state lives in GameConfig
 * statics, which each test checks after its flow.
 */
package com.dortetix.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import app.captcha.CaptchaDialog;
import app.captcha.SmsLoginView;
import app.config.GameConfig;

import com.dortetix.h5game.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Accounts;
import standin.GameServer;

/** Logging in through the page's calls: the phone with its captcha and SMS code, WeChat, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Eleven digits. The refusal test drops the last digit to get a number the overlay rejects.
     */
    static final String PHONE = "13812345678";

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** Shows the login overlay as phoneLoginObj does; returns it once it is on screen. */
    static SmsLoginView overlay(String callbackId) throws Exception {
        AppHost.call("phoneLoginObj", "{\"reload\":1}", callbackId);
        // The overlay is a singleton. The wait covers both showing and the send-code view being
        // set, before any click.
        SmsLoginView view = SmsLoginView.getInstance();
        AppHost.waitFor(() -> view.isShowing() && view.sendCodeText != null, 10000);
        return view;
    }

    /** Asks for the SMS code; returns the captcha dialog once its picture is in. */
    static CaptchaDialog askForCode(SmsLoginView view, String phone) throws Exception {
        view.phoneInput.setText(phone);
        // Sending the code first opens the captcha dialog. The wait covers its id being set and
        // its picture being loaded.
        view.sendCodeText.performClick();
        AppHost.waitFor(() -> CaptchaDialog.instance != null && CaptchaDialog.instance.captchaId != null
                && CaptchaDialog.instance.captchaImage.getDrawable() != null, 10000);
        return CaptchaDialog.instance;
    }

    static void waitForToast(String text) throws Exception {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Logs in with the phone through the overlay, as a user does; returns the page's answers. */
    static List<JSONObject> phoneLogin() throws Exception {
        SmsLoginView view = overlay("cb_phone");
        CaptchaDialog dialog = askForCode(view, PHONE);
        // the user reads the picture
        dialog.codeInput.setText(Accounts.captchas.get(dialog.captchaId));
        dialog.submitButton.performClick();
        // An accepted captcha clears the dialog instance, and the server then holds an SMS code
        // for the phone.
        AppHost.waitFor(() -> CaptchaDialog.instance == null && Accounts.sms.containsKey(PHONE), 10000);
        // and the SMS
        view.codeInput.setText(Accounts.sms.get(PHONE));
        view.loginButton.performClick();
        return AppHost.answersTo("cb_phone", 10000);
    }

    @Test
    public void phoneLoginRunsThroughCaptchaAndSms() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        // Before any login, loginInfoObj answers code 0 with login fail.
        JSONObject before = AppHost.ask("loginInfoObj", "").get(0);
        assertEquals(0, before.getInt("code"));
        assertEquals("login fail", before.getString("msg"));

        List<JSONObject> answers = phoneLogin();

        // Exactly one answer: a phone login answers once, with no progress answers.
        assertEquals(1, answers.size());
        JSONObject user = new JSONObject(answers.get(0).getString("msg"));
        // The nickname ends in the phone's last four digits, 5678.
        assertEquals("用户5678", user.getString("nickname"));
        // Hiding the overlay is posted to the main looper, so the looper runs before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SmsLoginView.getInstance().isShowing());
        JSONObject info = AppHost.ask("loginInfoObj", "").get(0);
        assertEquals(1, info.getInt("code"));
        JSONObject values = new JSONObject(info.getString("msg"));
        assertEquals(user.getString("user_id"), values.getString("user_id"));
        // loginInfoObj adds notchHeight and os_type next to the user fields.
        assertEquals(0, values.getInt("notchHeight"));
        assertEquals(1, values.getInt("os_type"));
        assertEquals(user.getString("user_id"), GameConfig.userId);
    }

    @Test
    public void wrongPhoneCaptchaAndSmsCodeAreRefused() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        SmsLoginView view = overlay("cb_phone");

        // Ten digits: refused with a toast, and no captcha dialog opens.
        view.phoneInput.setText("1381234567");
        view.sendCodeText.performClick();
        waitForToast("手机号码错误");
        assertNull(CaptchaDialog.instance);

        CaptchaDialog dialog = askForCode(view, PHONE);
        // An empty captcha only shows a toast, and the submit button stays enabled.
        dialog.submitButton.performClick();
        waitForToast("请输入图片验证码");
        assertTrue(dialog.submitButton.isEnabled());
        String first = dialog.captchaId;
        // A wrong answer makes the dialog load a new captcha, so its id changes. The dialog stays
        // open and no SMS is sent.
        dialog.codeInput.setText(Accounts.captchas.get(first) + "9");
        dialog.submitButton.performClick();
        waitForToast("图片验证码错误");
        AppHost.waitFor(() -> !first.equals(dialog.captchaId) && dialog.submitButton.isEnabled(), 10000);
        assertTrue(dialog.isShowing());
        assertFalse(Accounts.sms.containsKey(PHONE));

        dialog.codeInput.setText(Accounts.captchas.get(dialog.captchaId));
        dialog.submitButton.performClick();
        AppHost.waitFor(() -> Accounts.sms.containsKey(PHONE), 10000);
        // Picks a six-digit code that is sure to differ from the issued one.
        view.codeInput.setText(Accounts.sms.get(PHONE).equals("000000") ? "111111" : "000000");
        view.loginButton.performClick();
        waitForToast("短信验证码错误");
        assertTrue(view.isShowing());
        assertTrue(AppHost.answersSoFar("cb_phone").isEmpty());
    }

    /** WeChat's answer to the app, sent as WeChat sends it: the SDK's channel to the entry activity. */
    static void weChatAnswers(SendAuth.Resp resp) {
        Context app = RuntimeEnvironment.getApplication();
        // A context that reports WeChat's package name, so the SDK channel sends as WeChat would.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle. The token key is added beside them
        // before sending.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://oauth";
        args.bundle = bundle;
        MMessageActV2.send(weChat, args);
        // send starts an activity. Robolectric only records it, so the intent is read back and the
        // entry activity is built from it here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the whole start-up, so WXEntryActivity handles the intent it was built
        // with.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    /** The next request the app sent to WeChat (its extras), or fails. */
    static Bundle weChatRequest() {
        Intent intent;
        // Skips other started activities until one addressed to WeChat's package. Its extras carry
        // the SendAuth request fields.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                return intent.getExtras();
            }
        }
        throw new AssertionError("nothing reached WeChat");
    }

    /** Logs in with WeChat as the page and WeChat do; returns the page's answer. */
    static JSONObject weChatLogin(String openid, String nickname) throws Exception {
        AppHost.call("wxLoginObj", "{\"reload\":1}", "cb_wx");
        Bundle request = weChatRequest();
        // The request must ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", request.getString("_wxapi_sendauth_req_scope"));
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = Accounts.grantWxCode(openid, nickname);
        // The state is echoed back from the request.
        granted.state = request.getString("_wxapi_sendauth_req_state");
        weChatAnswers(granted);
        return AppHost.answersTo("cb_wx", 10000).get(0);
    }

    @Test
    public void weChatLoginExchangesTheCodeForTheUser() throws Exception {
        // WeChat must count as installed for wxLoginObj to send to it.
        AppHost.installWeChat();
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("wxLoginObj", "{\"reload\":1}", "cb_denied");
        SendAuth.Resp denied = new SendAuth.Resp();
        // ERR_AUTH_DENIED is -4, and the answer's msg carries it as errCode -4 with code 0.
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.state = weChatRequest().getString("_wxapi_sendauth_req_state");
        weChatAnswers(denied);
        assertEquals("{\"code\":0,\"msg\":\"errCode -4\",\"finished\":true}", AppHost.answersTo("cb_denied", 10000).get(0).toString());

        JSONObject answer = weChatLogin("o_wx_ann", "Ann");

        assertEquals(1, answer.getInt("code"));
        assertEquals("Ann", new JSONObject(answer.getString("msg")).getString("nickname"));
        assertEquals("o_wx_ann", GameConfig.wxInfo);
        assertEquals("o_wx_ann", GameConfig.openId);
        assertEquals("Ann", GameConfig.nickname);
        assertTrue(GameConfig.avatarUrl.startsWith("https://cdn.game.example/avatar/"));
        // The wxLogin request sent to the server carries a sign field.
        assertTrue(GameServer.requests.stream().anyMatch(r -> r.get("_request").endsWith("user/wxLogin") && r.containsKey("sign")));
    }

    @Test
    public void logoutClearsTheLoginAndReloads() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        phoneLogin();

        JSONObject answer = AppHost.ask("loginOutObj", "").get(0);
        // Lets posted work from the logout run before the reload is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"code\":1,\"msg\":\"success\",\"finished\":true}", answer.toString());
        // the logout's thread asks for the reload after it answers
        AppHost.waitFor(() -> shadowOf(AppHost.webView()).getReloadInvocations() > 0, 10000);
        // The page is reloaded exactly once.
        assertEquals(1, shadowOf(AppHost.webView()).getReloadInvocations());
        assertEquals("login fail", AppHost.ask("loginInfoObj", "").get(0).getString("msg"));
        assertEquals("", GameConfig.userId);
        // A second logout with no user logged in answers code 0.
        assertEquals(0, AppHost.ask("loginOutObj", "").get(0).getInt("code"));
    }

    @Test
    public void reLoginChecksTheDeviceAgainAndReloads() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        phoneLogin();
        String userId = GameConfig.userId;
        // Clears the login info and the request log, so only the re-login's own requests are seen
        // and loginInfo is filled again by it.
        GameConfig.loginInfo = null;
        GameServer.requests.clear();

        AppHost.call("reLogin", "", "");

        AppHost.waitFor(() -> GameServer.requests.stream().anyMatch(r -> r.get("_request").endsWith("game/appConfig")), 10000);
        // deviceRegister is the first request, before appConfig, and loginInfo ends up holding the
        // same user_id as before.
        assertTrue(GameServer.requests.get(0).get("_request").endsWith("user/deviceRegister"));
        assertNotNull(GameConfig.loginInfo);
        assertEquals(userId, GameConfig.loginInfo.getString("user_id"));
    }
}
