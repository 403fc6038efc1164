// Stand-in for the game server's accounts (see GameServer): the phone login with its image captcha
// and SMS code, the WeChat code exchange and logout. The paths user/captcha, user/sendSms,
// user/smsLogin, user/wxLogin and user/logout are chosen here; the code names no others. Nothing is
// really sent: an SMS code is kept in `sms`, where a test reads it as the phone would show it, and
// WeChat's authorisation server is part of this stand-in (grantWxCode).
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts {
    /** Captcha id -> the text its picture shows; each is good for one try. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** The SMS messages sent: phone number -> the last code sent to it. */
    public static final Map<String, String> sms = new ConcurrentHashMap<>();
    /** WeChat authorisation codes not yet exchanged -> the WeChat user they stand for. */
    static final Map<String, JSONObject> wxCodes = new ConcurrentHashMap<>();
    /** Users by "phone:<number>" or "wx:<openid>". */
    static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Device token -> the user logged in with it. */
    static final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    private static final SecureRandom random = new SecureRandom();

    static String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    /** What WeChat's authorisation gives the app once its user agrees: a one-time code. */
    public static String grantWxCode(String openid, String nickname) {
        // These codes can be used only once but never lapse, while WeChat's expire five minutes
        // after they are given.
        String code = "wx" + digits(12);
        try {
            wxCodes.put(code, new JSONObject().put("openid", openid).put("nickname", nickname));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return code;
    }

    /** The user logged in with a device token, or null. */
    static JSONObject sessionUser(String token) {
        return token == null ? null : sessions.get(token);
    }

    static String answer(String path, Map<String, String> values) throws JSONException {
        switch (path) {
            case "user/captcha": {
                String id = "c" + digits(10);
                String text = digits(4);
                captchas.put(id, text);
                return GameServer.ok(new JSONObject().put("captcha_id", id).put("image", png(text)).toString());
            }
            case "user/sendSms": {
                String phone = values.getOrDefault("phone_num", "");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    return GameServer.error(1004, "手机号码格式错误");
                }
                String shown = captchas.remove(values.getOrDefault("captcha_id", ""));
                if (shown == null || !shown.equals(values.get("captcha_code"))) {
                    return GameServer.error(1005, "图片验证码错误");
                }
                sms.put(phone, digits(6));
                return GameServer.ok("{}");
            }
            case "user/smsLogin": {
                String phone = values.getOrDefault("phone_num", "");
                String sent = sms.get(phone);
                if (sent == null || !sent.equals(values.get("sms_captcha"))) {
                    return GameServer.error(1006, "短信验证码错误");
                }
                sms.remove(phone);
                return login(values, "phone:" + phone, "", "用户" + phone.substring(7));
            }
            case "user/wxLogin": {
                JSONObject wx = wxCodes.remove(values.getOrDefault("code", ""));
                if (wx == null) {
                    return GameServer.error(1007, "微信授权已失效");
                }
                return login(values, "wx:" + wx.getString("openid"), wx.getString("openid"), wx.getString("nickname"));
            }
            case "user/logout": {
                String token = values.get("token");
                if (token == null || sessions.remove(token) == null) {
                    return GameServer.error(1008, "未登录");
                }
                return GameServer.ok("{}");
            }
            default:
                return GameServer.error(404, "unknown path");
        }
    }

    /** Logs the device in as the user (made on first login) and answers its token and the user. */
    static String login(Map<String, String> values, String key, String openid, String nickname) throws JSONException {
        String token = GameServer.tokens.get(values.getOrDefault("device_id", ""));
        if (token == null) {
            return GameServer.error(1003, "token invalid");
        }
        JSONObject user = users.computeIfAbsent(key, k -> {
            String id = String.valueOf(10001 + users.size());
            try {
                return new JSONObject().put("user_id", id).put("nickname", nickname).put("openid", openid)
                        .put("avatar", "https://cdn.game.example/avatar/" + id + ".png");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        sessions.put(token, user);
        return GameServer.ok(new JSONObject().put("token", token).put("user", user).toString());
    }

    /** A PNG picture of the text, base64-encoded. */
    static String png(String text) {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(text, 24, 30);
        g.dispose();
        return Base64.getEncoder().encodeToString(Cdn.png(image));
    }
}
