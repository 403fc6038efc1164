package app.report;

import app.net.HttpClient;
import app.tracker.ToastLogger;

import org.json.JSONObject;

/** Posts the signed phone-login body to user/smsLogin and takes the server's answer. */
public class RequestTask implements Runnable {
    public final String body;

    public RequestTask(String body) {
        this.body = body;
    }

    @Override
    public void run() {
        // The body is already signed; CaptchaVerifier.post would sign it again, so it is sent as is.
        String back = HttpClient.post("user/smsLogin", body, "utf-8");
        try {
            JSONObject answer = new JSONObject(back);
            if (answer.optInt("code", -1) == 0) {
                CaptchaVerifier.onLogin(answer.optJSONObject("data") == null ? new JSONObject() : answer.getJSONObject("data"));
                return;
            }
            ToastLogger.showToast(answer.optString("msg", "登录失败"));
        } catch (Exception e) {
            ToastLogger.showToast("登录失败，请检查网络");
        }
    }
}
