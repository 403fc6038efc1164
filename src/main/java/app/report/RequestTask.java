/*
 * Posts an already-signed SMS login body and hands a successful answer to CaptchaVerifier.onLogin;
 * otherwise it toasts the server's error.
 */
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
        // The body is already signed, so it is sent as it is.
        JSONObject data = CaptchaVerifier.answer("user/smsLogin", HttpClient.post("user/smsLogin", body, "utf-8"));
        // answer has already set lastError whenever it returns null. The toast therefore shows the
        // server's msg, its code, or the network-failure text.
        if (data != null) {
            CaptchaVerifier.onLogin(data);
        } else {
            ToastLogger.showToast(CaptchaVerifier.lastError);
        }
    }
}
