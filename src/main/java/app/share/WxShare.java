/*
 * Connects the app to the WeChat Open SDK: a lazily created singleton whose initApi builds the
 * shared static IWXAPI client, registers the app ID and listens for WeChat's refresh broadcast.
 * The static doLogin and shareImage then send requests through that client, so initApi has to run
 * first, and it needs AppConfig's context. shareImage has saveBitmap write a recompressed copy of
 * the picture to the external cache and hands WeChat that path.
 */
package app.share;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortetix.h5game.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WxShare {
    public static volatile WxShare instance = null;
    /**
     * Created by initApi and shared by doLogin, shareImage and WxRegisterReceiver.
     */
    public static IWXAPI api;
    public static ChangeQuickRedirect changeQuickRedirect;

    static {
        Boolean.valueOf(false);
    }

    public static WxShare getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 937, new Class[0], WxShare.class);
        if (result.isSupported) {
            return (WxShare) result.result;
        }
        if (instance == null) {
            synchronized (WxShare.class) {
                if (instance == null) {
                    instance = new WxShare();
                }
            }
        }
        return instance;
    }

    public void initApi() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 938, new Class[0], Void.TYPE).isSupported) {
            // Both indexes 938 and 939 must report no replacement before the client is built. The
            // true argument asks the SDK to check WeChat's signature.
            if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 939, new Class[0], Void.TYPE).isSupported) {
                api = WXAPIFactory.createWXAPI(AppConfig.getInstance().context, GameConfig.wxAppId, true);
                api.registerApp(GameConfig.wxAppId);
                // From now on each refresh broadcast from WeChat makes WxRegisterReceiver register
                // the app ID again.
                AppConfig.getInstance().context.registerReceiver(new WxRegisterReceiver(this), new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            }
        }
    }

    /** Asks WeChat to log the user in; WeChat answers the app's wxapi entry activity. */
    public static void doLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login_" + System.currentTimeMillis();
        api.sendReq(req);
    }

    public static void shareImage(String ImagePath, int scene, String openid) {
        Bitmap bmpSmall;
        WXImageObject wxImageObject;
        if (!PatchProxy.proxy(new Object[]{ImagePath, new Integer(scene), openid}, null, changeQuickRedirect, true, 943, new Class[]{String.class, Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            try {
                FileInputStream in = new FileInputStream(ImagePath);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                // The thumbnail is 200 px high with its width kept in proportion: a 1080x1920
                // picture gives 1080/1920*200 = 112.5, cast down to 112.
                bmpSmall = Bitmap.createScaledBitmap(bmp, (int) ((float) bmp.getWidth() / bmp.getHeight() * 200.0f), 200, false);
                WXImageObject fileImageObject = new WXImageObject();
                // WeChat gets the path of the re-encoded JPEG, not ImagePath. bmp is recycled only
                // after saveBitmap has written it.
                fileImageObject.setImagePath(saveBitmap(bmp));
                bmp.recycle();
                wxImageObject = fileImageObject;
            } catch (FileNotFoundException e) {
                Bitmap fallbackBmp = BitmapFactory.decodeResource(AppConfig.getInstance().context.getResources(), R.drawable.ic_share_ios7);
                bmpSmall = Bitmap.createScaledBitmap(fallbackBmp, 120, 120, true);
                fallbackBmp.recycle();
                WXImageObject fallbackImageObject = new WXImageObject();
                fallbackImageObject.setImagePath(ImagePath);
                wxImageObject = fallbackImageObject;
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxImageObject;
            msg.setThumbImage(bmpSmall);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            PatchProxyResult result = PatchProxy.proxy(new Object[]{"img"}, null, changeQuickRedirect, true, 945, new Class[]{String.class}, String.class);
            // Index 945 can supply the transaction ID; otherwise it is "img" plus the current
            // millis.
            req.transaction = result.isSupported ? (String) result.result : "img" + System.currentTimeMillis();
            req.message = msg;
            // Scene 1 (timeline) passes through and every other value becomes 0 (chat session).
            req.scene = scene == 1 ? 1 : 0;
            req.userOpenId = openid;
            api.sendReq(req);
        }
    }

    public static String saveBitmap(Bitmap bitmap) {
        StringBuilder sb;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmap}, null, changeQuickRedirect, true, 944, new Class[]{Bitmap.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String floderPath = AppConfig.getInstance().context.getExternalCacheDir() + File.separator + GameConfig.shareDir;
        File dir = new File(floderPath);
        if (!dir.exists()) {
            // mkdir creates one level only, so the external cache directory itself has to exist
            // for the write below to succeed.
            dir.mkdir();
        }
        sb = new StringBuilder();
        sb.append("share_img_");
        sb.append(System.currentTimeMillis());
        sb.append(".jpg");
        String filePath = sb.toString();
        File file = new File(dir, filePath);
        try {
            FileOutputStream bos = new FileOutputStream(file);
            // JPEG at quality 60. An IOException is only printed, and the path below is still
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rebuilds the full path, e.g. <cache>/<shareDir>/share_img_<millis>.jpg, matching the
        // File written above.
        sb = new StringBuilder();
        sb.append(floderPath);
        sb.append("/");
        sb.append(filePath);
        return sb.toString();
    }
}
