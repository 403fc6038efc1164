/*
 * Handles the intents the WeChat SDK delivers. handle passes each one to the shared API, which
 * calls onReq or onResp back on this activity. Every path ends in finish, so the activity never
 * stays on screen.
 */
package com.dortetix.h5game.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.report.CaptchaVerifier;
import app.share.WxShare;
import app.web.bridge.CallbackDispatcher;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat answers the app (the SDK sends to <package>.wxapi.WXEntryActivity): the intent goes
 * to the API, a login's code is exchanged with the game's server, and the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When there is no API yet, or the API does not take the intent, no callback will come, so
        // the activity closes here.
        if (WxShare.api == null || !WxShare.api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                CaptchaVerifier.wxLogin(((SendAuth.Resp) resp).code);
            } else {
                // A login that did not succeed answers the page's wxLoginObj callback with code 0
                // and the error text. Example: errCode -2 with no errStr gives "errCode -2".
                CallbackDispatcher.dispatch("wxLoginObj", 0, resp.errStr == null ? "errCode " + resp.errCode : resp.errStr, true);
            }
        }
        finish();
    }
}
