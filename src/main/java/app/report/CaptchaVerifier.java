/*
 * Runs the app's server-side login flow. verify registers the device at start, the captcha and SMS
 * calls drive the phone login dialog, and wxLogin and RequestTask finish logins through onLogin.
 * Every request starts from baseParams plus its own params, is timestamped and signed in post, and
 * is judged by answer, which turns a refusal into null plus a message in lastError. Each public
 * entry starts its own thread for the network call, and results reach the page through
 * CallbackDispatcher callbacks or the game start. The login state lives in GameConfig's static
 * fields, set by applyLogin and cleared by clearLogin.
 */
package app.report;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.captcha.CaptchaDialog;
import app.captcha.SmsLoginView;
import app.config.GameConfig;
import app.device.DeviceInfo;
import app.net.HttpClient;
import app.share.AppConfig;
import app.tracker.ToastLogger;
import app.web.bridge.CallbackDispatcher;
import app.web.bridge.WebHost;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device check at start and the phone login around it, against the game's server (API base
 * paths user/deviceRegister, user/captcha, user/sendSms, user/smsLogin, user/wxLogin, user/logout).
 * Every request is signed as the other reports are; an answer is {"code": 0, "data": {...}} or a
 * code and "msg".
 */
public class CaptchaVerifier {
    public static ChangeQuickRedirect changeQuickRedirect;
    /** The server has registered this device: the game may start. */
    public static volatile boolean verified;
    /** The message of the last refused request. */
    public static volatile String lastError = "";

    /** Signed params every request starts with. */
    static ArrayList<String> baseParams() {
        // Builds a fresh list on each call, so callers can append their own params. post signs
        // only after every param is in, so all params must be added before calling post.
        ArrayList<String> params = new ArrayList<>();
        RequestUtil.addParam("game_id", "273", params);
        RequestUtil.addParam("device_id", DeviceInfo.getDeviceId(AppConfig.getInstance().context), params);
        return params;
    }

    /** Signs and posts params; the answer's data when its code is 0, otherwise null. */
    static JSONObject post(String path, ArrayList<String> params) {
        // The timestamp goes into the list before signParams runs, so the signing step sees it.
        // Both steps change the caller's list in place.
        RequestUtil.addTimestamp(params);
        RequestUtil.signParams(params);
        return answer(path, HttpClient.post(path, RequestUtil.buildQuery(params), "utf-8"));
    }

    /** The data of a server answer when its code is 0, otherwise null with lastError set. */
    static JSONObject answer(String path, String back) {
        try {
            JSONObject answer = new JSONObject(back);
            // A missing or non-numeric code counts as -1, so only an explicit 0 is success. For
            // example, {"code":0} with no data gives an empty object rather than null, so callers
            // can still read optional fields.
            if (answer.optInt("code", -1) == 0) {
                lastError = "";
                JSONObject data = answer.optJSONObject("data");
                return data == null ? new JSONObject() : data;
            }
            // Without msg, the error text falls back to the code. For example, {"code":5} gives
            // "code 5".
            lastError = answer.optString("msg", "code " + answer.optInt("code", -1));
        } catch (JSONException e) {
            // A body that is not a JSON object lands here with the fixed network-failure text.
            lastError = "网络请求失败";
        }
        Log.w("CaptchaVerifier", path + " refused: " + lastError);
        return null;
    }

    /** Takes the logged-in user the server sends: the values the page, reports and share read. */
    static void applyLogin(JSONObject user) {
        // Keys missing from user become empty strings in GameConfig. A partial user therefore
        // blanks earlier values instead of keeping them.
        GameConfig.loginInfo = user;
        GameConfig.userId = user.optString("user_id");
        GameConfig.nickname = user.optString("nickname");
        GameConfig.avatarUrl = user.optString("avatar");
        GameConfig.openId = user.optString("openid");
        GameConfig.wxInfo = user.optString("openid");
    }

    /** Forgets the logged-in user: the values applyLogin sets. */
    public static void clearLogin() {
        GameConfig.loginInfo = null;
        GameConfig.userId = "";
        GameConfig.wxInfo = "";
        GameConfig.openId = "";
        GameConfig.nickname = "";
        GameConfig.avatarUrl = "";
    }

    static void saveToken(JSONObject data) {
        // The stored token is replaced only when the answer carries one, so it survives answers
        // without it. verify and logout send it back to the server.
        if (data.has("token")) {
            AppConfig.getInstance().putString("device_register_token", data.optString("token"));
        }
    }

    /** The start's check: registers the device, takes its login state, then starts the game. */
    public static void verify(final Activity activity) {
        // Everything below, including MainActivity.startGame, runs on this worker thread, not the
        // UI thread.
        new Thread(() -> {
            ArrayList<String> params = baseParams();
            RequestUtil.addParam("channel_id", AppConfig.getInstance().getProductId(), params);
            RequestUtil.addParam("channel_sub", AppConfig.getInstance().getSubChannel(), params);
            RequestUtil.addParam("os_type", "1", params);
            // Sends the token from an earlier registration, so the server can recognise a device
            // it has seen before.
            RequestUtil.addParam("token", AppConfig.getInstance().getString("device_register_token"), params);
            JSONObject data = post("user/deviceRegister", params);
            // On refusal the game is not started and verified keeps its previous value. The user
            // gets a toast, and nothing here retries.
            if (data == null) {
                ErrorReporter.reportError("user/deviceRegister: " + lastError);
                ToastLogger.showToast("校验失败，请检查网络后重试");
                return;
            }
            saveToken(data);
            // The server time wins over the device clock, and register_time falls back to that
            // login time. For example, an answer with only server_time 1000 sets both values to
            // 1000.
            GameConfig.loginTime = data.optLong("server_time", System.currentTimeMillis());
            GameConfig.registerTime = data.optLong("register_time", GameConfig.loginTime);
            JSONObject user = data.optJSONObject("user");
            if (user != null) {
                applyLogin(user);
            }
            // verified is set before startGame, so anything startGame triggers already sees the
            // device as registered.
            verified = true;
            MainActivity.startGame();
        }).start();
    }

    /** Asks for an image captcha and shows it in the captcha dialog. */
    public static void requestCaptcha() {
        new Thread(() -> {
            JSONObject data = post("user/captcha", baseParams());
            // The dialog is read only after the answer arrives. If CaptchaDialog.instance is null
            // by then, the image is dropped with the same toast as a refusal.
            CaptchaDialog dialog = CaptchaDialog.instance;
            if (data == null || dialog == null) {
                ToastLogger.showToast("获取图片验证码失败");
                return;
            }
            // The captcha id is kept on the dialog, so a later submit can send it back together
            // with the typed code.
            dialog.captchaId = data.optString("captcha_id");
            dialog.loadCaptchaImage(data.optString("image"));
        }).start();
    }

    /** Sends the SMS code to the dialog's phone number once the image captcha is right. */
    public static void submitCode(final String captchaId, final String code) {
        // The dialog and its phone number are read on the caller's thread, before the worker
        // starts.
        final CaptchaDialog dialog = CaptchaDialog.getInstance();
        final String phone = dialog.phoneNumber;
        new Thread(() -> {
            // Success closes the dialog on the UI thread.
            if (sendSms(phone, captchaId, code)) {
                ((Activity) MainActivity.context).runOnUiThread(dialog::dismiss);
            } else {
                // On failure the submit button comes back and a new image captcha is fetched for
                // another try.
                dialog.setSubmitEnabled(true);
                requestCaptcha();
            }
        }).start();
    }

    /** Sends the SMS code without an image captcha (the server lets this phone skip it). */
    public static void sendSmsCode(final String phone, final String imageCode) {
        // The result is not needed here, because sendSms itself shows the error toast or starts
        // the countdown.
        new Thread(() -> sendSms(phone, "", imageCode)).start();
    }

    /**
     * Shared by both SMS paths. On refusal it toasts lastError and returns false. On success it
     * starts SmsLoginView's countdown with 60 and returns true.
     */
    static boolean sendSms(String phone, String captchaId, String captchaCode) {
        ArrayList<String> params = baseParams();
        RequestUtil.addParam("phone_num", phone, params);
        RequestUtil.addParam("captcha_id", captchaId, params);
        RequestUtil.addParam("captcha_code", captchaCode, params);
        if (post("user/sendSms", params) == null) {
            ToastLogger.showToast(lastError);
            return false;
        }
        SmsLoginView.getInstance().startCountdown(60);
        return true;
    }

    /** The phone login's answer (RequestTask): the user is logged in and the page is told. */
    static void onLogin(JSONObject data) {
        onLogin(data, "phoneLoginObj");
    }

    /** A login's answer: the user is logged in, the login overlay closes and the page is told. */
    static void onLogin(JSONObject data, String callback) {
        saveToken(data);
        JSONObject user = data.optJSONObject("user");
        // An answer without a user still completes the login with an empty user. That blanks the
        // GameConfig strings and sends "{}" to the page.
        if (user == null) {
            user = new JSONObject();
        }
        applyLogin(user);
        SmsLoginView.getInstance().dismiss();
        // The page callback gets status 1 and the user JSON. A refused wxLogin reports status 0
        // with the error text instead.
        CallbackDispatcher.dispatch(callback, 1, user.toString(), true);
    }

    /** WeChat's login answer (WXEntryActivity): its code is exchanged with the server for the user. */
    public static void wxLogin(final String code) {
        new Thread(() -> {
            ArrayList<String> params = baseParams();
            RequestUtil.addParam("code", code, params);
            RequestUtil.addParam("channel_id", AppConfig.getInstance().getProductId(), params);
            RequestUtil.addParam("channel_sub", AppConfig.getInstance().getSubChannel(), params);
            RequestUtil.addParam("os_type", "1", params);
            JSONObject data = post("user/wxLogin", params);
            if (data == null) {
                CallbackDispatcher.dispatch("wxLoginObj", 0, lastError, true);
            } else {
                onLogin(data, "wxLoginObj");
            }
        }).start();
    }

    /** Logs out: the server forgets the session, the login values go and the page reloads. */
    public static void logout() {
        new Thread(() -> {
            ArrayList<String> params = baseParams();
            RequestUtil.addParam("token", AppConfig.getInstance().getString("device_register_token"), params);
            // Only a logout the server confirms clears local state and reloads the page. On
            // refusal the page gets status 0 with lastError, and the local login stays.
            boolean done = post("user/logout", params) != null;
            if (done) {
                clearLogin();
            }
            // clearLogin runs before the callback and the reload, so nothing that reacts to them
            // sees the old user.
            CallbackDispatcher.dispatch("loginOutObj", done ? 1 : 0, done ? "success" : lastError, true);
            if (done) {
                WebHost.reloadPage();
            }
        }).start();
    }

    /** Logs in again: the start's check runs anew with the stored token and starts the game over. */
    public static void reLogin(Context context) {
        // Runs verify again, which re-registers with the saved token and calls startGame on
        // success.
        verify((Activity) context);
    }
}
