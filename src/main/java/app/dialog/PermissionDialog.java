/*
 * Consent dialog kept as one lazily created shared instance. setupViews sizes each element from
 * the screen width relative to GameConfig.designWidth, and onClick handles the on-screen actions.
 * Confirming stores the "yxsy" flag and dismisses the dialog. It then either starts the network
 * refresh and splash progress, or, when message holds a value, reports success through
 * CallbackDispatcher. Two text views open the agreement pages in WebPageDialog, and exitgame only
 * shows a toast. dismiss clears the static instance, so the next getInstance call builds a fresh
 * dialog. Back does not close it.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.TextLogs;
import app.config.GameConfig;
import app.share.AppConfig;
import app.tracker.ToastLogger;
import app.ui.SplashOverlay;
import app.web.bridge.CallbackDispatcher;

import com.dortetix.h5game.MainActivity;
import com.dortetix.h5game.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 权限弹窗类
 */
public class PermissionDialog extends BaseDialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * When this is null or empty, confirming starts the normal network start-up. Otherwise
     * confirming sends a success result to it through CallbackDispatcher and resets it to "".
     */
    public String message;

    /**
     * Shared instance, created by getInstance and set back to null by dismiss. volatile lets the
     * unlocked first check in getInstance see a fully published object.
     */
    public static volatile PermissionDialog instance = null;

    /**
     * 单例模式获取实例
     */
    public static PermissionDialog getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 846, new Class[0], PermissionDialog.class);
        // When a patch handles the call, its result is returned and no instance is created here.
        if(result.isSupported){
            return (PermissionDialog) result.result;
        } else {
            if (instance == null) {
                synchronized (PermissionDialog.class) {
                    // The second check inside the lock stops two threads that both passed the
                    // first check from each constructing a dialog. Construction needs
                    // MainActivity.context to be set already.
                    if (instance == null) {
                        instance = new PermissionDialog();
                    }
                }
            }

            return instance;
        }
    }

    @Override
    public void setupViews() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 848, new Class[0], Void.TYPE).isSupported) {
            setCanceledOnTouchOutside(false);  // 除内部事件按钮外，不能点击外部关闭

            // 获取屏幕宽高
            DisplayMetrics dm = new DisplayMetrics();
            // MainActivity.context must be an Activity, or the cast throws.
            Display defaultDisplay = ((Activity) MainActivity.context).getWindowManager().getDefaultDisplay();
            defaultDisplay.getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            // 内容尺寸适配
            float scale = screenWidth / GameConfig.designWidth;
            // 适配弹窗背景布局
            View permissiondialog = this.findViewById(R.id.permissiondialog);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) permissiondialog.getLayoutParams();
            // The frame is 620 by 820 design units, so a scale of 2 gives 1240 by 1640 px. The int
            // cast drops any fraction.
            int controller1Height = (int) (820 * scale);
            layoutParams.height = controller1Height;
            int controller1Width = (int) (620 * scale);
            layoutParams.width = controller1Width;
            permissiondialog.setLayoutParams(layoutParams);

            // 适配内容滚动视图布局
            View message_scroll = this.findViewById(R.id.message_scroll);
            RelativeLayout.LayoutParams messageScrollLayoutParams = (RelativeLayout.LayoutParams) message_scroll.getLayoutParams();
            // It ends at the divider (713), below its top margin (28).
            messageScrollLayoutParams.height = (int) ((713 - 28) * scale);
            messageScrollLayoutParams.width = (int) (560 * scale);
            // The same margin is used for view_assistant and view_assistant2 below. The variable
            // is later reassigned to 48 units for deviceId.
            int controller1TopMargin = (int) (28 * scale);
            messageScrollLayoutParams.topMargin = controller1TopMargin;
            message_scroll.setLayoutParams(messageScrollLayoutParams);

            // 适配 view_line
            View view_line = findViewById(R.id.view_line);
            // This variable is reused for phoneView2 and view_line3, each time reading that view's
            // own params.
            RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) view_line.getLayoutParams();
            LayoutParams.height = (int) (1 * scale);
            LayoutParams.width = controller1Width;
            LayoutParams.topMargin = (int) (713 * scale);
            view_line.setLayoutParams(LayoutParams);


            //小标题
            TextView title = findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
            ViewGroup.LayoutParams LayoutParams1 = title.getLayoutParams();
            title.setLayoutParams(LayoutParams1);

            TextView view_assistant = findViewById(R.id.view_assistant);
            view_assistant.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
            ViewGroup.LayoutParams LayoutParams5 = view_assistant.getLayoutParams();
            ((RelativeLayout.LayoutParams) LayoutParams5).topMargin = controller1TopMargin;
            view_assistant.setLayoutParams(LayoutParams5);

            TextView view_assistant2 = findViewById(R.id.view_assistant2);
            view_assistant2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
            ViewGroup.LayoutParams LayoutParams6 = view_assistant2.getLayoutParams();
            ((RelativeLayout.LayoutParams) LayoutParams6).topMargin = controller1TopMargin;
            view_assistant2.setLayoutParams(LayoutParams6);

            TextView phoneView = findViewById(R.id.phoneView);
            phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);
            RelativeLayout.LayoutParams LayoutParams4 = (RelativeLayout.LayoutParams) phoneView.getLayoutParams();
            LayoutParams4.width = (int) (430 * scale);
            int controller1TopMargin2 = (int) (34 * scale);
            LayoutParams4.topMargin = controller1TopMargin2;
            // phoneView and phoneView2 share this left margin, so their left edges line up.
            int controller1LeftMargin = (int) (110 * scale);
            LayoutParams4.leftMargin = controller1LeftMargin;
            phoneView.setLayoutParams(LayoutParams4);

            TextView phoneView2 = findViewById(R.id.phoneView2);
            phoneView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);
            LayoutParams = (RelativeLayout.LayoutParams) phoneView2.getLayoutParams();
            LayoutParams.width = (int) (430 * scale);
            // From here on controller1TopMargin holds 48 units, and that is the value deviceId
            // receives.
            controller1TopMargin = (int) (48 * scale);
            LayoutParams.topMargin = controller1TopMargin;
            LayoutParams.leftMargin = controller1LeftMargin;
            phoneView2.setLayoutParams(LayoutParams);

            TextView deviceId = findViewById(R.id.deviceId);
            deviceId.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
            ViewGroup.LayoutParams LayoutParams2 = deviceId.getLayoutParams();
            ((RelativeLayout.LayoutParams) LayoutParams2).topMargin = controller1TopMargin;
            deviceId.setLayoutParams(LayoutParams2);

            View view_line3 = findViewById(R.id.view_line3);
            LayoutParams = (RelativeLayout.LayoutParams) view_line3.getLayoutParams();
            LayoutParams.topMargin = (int) (46 * scale);
            LayoutParams.leftMargin = (int) (100 * scale);
            view_line3.setLayoutParams(LayoutParams);

            TextView device_brand = findViewById(R.id.device_brand);
            device_brand.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);

            TextView device_network = findViewById(R.id.device_network);
            device_network.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);
            // device_network and zhanwei are clickable, and onClick opens the user agreement and
            // privacy policy pages for them.
            device_network.setOnClickListener(this);

            TextView device_package = findViewById(R.id.device_package);
            device_package.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);

            TextView zhanwei = findViewById(R.id.zhanwei);
            zhanwei.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);
            zhanwei.setOnClickListener(this);

            View gmim = findViewById(R.id.gmim);
            RelativeLayout.LayoutParams layoutParams11 = (RelativeLayout.LayoutParams) gmim.getLayoutParams();
            layoutParams11.height = (int) (108 * scale);
            layoutParams11.width = (int) (452 * scale);
            gmim.setLayoutParams(layoutParams11);

            //按钮
            TextView exitgame = findViewById(R.id.exitgame);
            exitgame.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * scale);
            ViewGroup.LayoutParams LayoutParams3 = exitgame.getLayoutParams();
            LayoutParams3.width = (int) (180 * scale);
            LayoutParams3.height = (int) (70 * scale);
            ((RelativeLayout.LayoutParams) LayoutParams3).topMargin = (int) (20 * scale);
            exitgame.setLayoutParams(LayoutParams3);
            // exitgame does not close the dialog; onClick only shows a toast for it.
            exitgame.setOnClickListener(this);

            TextView confirm = findViewById(R.id.confirm);
            confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * scale);
            RelativeLayout.LayoutParams LayoutParams7 = (RelativeLayout.LayoutParams) confirm.getLayoutParams();
            LayoutParams7.width = (int) (180 * scale);
            LayoutParams7.height = (int) (70 * scale);
            LayoutParams7.topMargin = (int) (20 * scale);
            LayoutParams7.leftMargin = (int) (46 * scale);
            confirm.setLayoutParams(LayoutParams7);
            confirm.setOnClickListener(this);

            View button1 = findViewById(R.id.button1);
            // LayoutParams7 is reused for button1, view_a and view_b, each time taking that view's
            // own params.
            LayoutParams7 = (RelativeLayout.LayoutParams) button1.getLayoutParams();
            LayoutParams7.width = (int) (1 * scale);
            LayoutParams7.leftMargin = (int) (46 * scale);
            button1.setLayoutParams(LayoutParams7);

            ImageView view_a = findViewById(R.id.view_a);
            LayoutParams7 = (RelativeLayout.LayoutParams) view_a.getLayoutParams();
            LayoutParams7.height = (int) (94 * scale);
            LayoutParams7.width = (int) (95 * scale);
            LayoutParams7.topMargin = (int) (20 * scale);
            view_a.setLayoutParams(LayoutParams7);

            ImageView view_b = findViewById(R.id.view_b);
            LayoutParams7 = (RelativeLayout.LayoutParams) view_b.getLayoutParams();
            LayoutParams7.height = (int) (94 * scale);
            LayoutParams7.width = (int) (95 * scale);
            LayoutParams7.topMargin = (int) (20 * scale);
            view_b.setLayoutParams(LayoutParams7);
        }
    }

    @Override
    public float getDimAmount() {
        // The window behind the dialog is dimmed to half brightness.
        return 0.5f;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_permission;
    }

    @Override
    public void onClick(View v) {
        if (!PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 850, new Class[]{View.class}, Void.TYPE).isSupported) {
            switch (v.getId()) {
                case R.id.confirm:
                    // The flag is written before the dialog is dismissed. message is still
                    // readable afterwards, because dismiss only clears the static reference and
                    // not this object.
                    AppConfig.getInstance().putBoolean("yxsy", true);
                    this.dismiss();
                    // TextUtils.isEmpty is true for both null and "", so either value takes the
                    // start-up branch.
                    if (TextUtils.isEmpty(message)) {
                        MainActivity.startNetworkRefresh();
                        SplashOverlay.startProgress(10000);
                    } else {
                        CallbackDispatcher.dispatch(message, 1, "success", true);
                        // Clearing the field stops the same callback from being dispatched a
                        // second time.
                        message = "";
                    }
                    break;

                case R.id.device_network:
                    // url must be set before show, because WebPageDialog.show loads it right after
                    // displaying. Both getInstance calls return the same object as long as nothing
                    // dismisses it in between.
                    WebPageDialog.getInstance().url = GameConfig.userAgreementUrl;
                    WebPageDialog.getInstance().show();
                    break;

                case R.id.zhanwei:
                    WebPageDialog.getInstance().url = GameConfig.privacyPolicyUrl;
                    WebPageDialog.getInstance().show();
                    break;

                case R.id.exitgame:
                    // The toast text joins a fixed prompt with the display_name value from
                    // AppConfig. The dialog stays open, so the user can only leave it by
                    // confirming.
                    ToastLogger.showCenteredToast(TextLogs.newStringBuilder("请您同意授权,否则您将无法使用").append(AppConfig.getInstance().getString("display_name")).append("app").toString());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void show() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 849, new Class[0], Void.TYPE).isSupported) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 851, new Class[0], Void.TYPE).isSupported) {
            // The static reference is cleared first so that the next getInstance builds a new
            // dialog. Any pending message on this object goes away with it.
            PermissionDialog.instance = null;
            super.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode is boxed because the proxy takes its arguments as an Object array.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(keyCode), event}, this, changeQuickRedirect, false, 852, new Class[]{Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
        if(result.isSupported){
            return (Boolean) result.result;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Returning false skips Dialog's own Back handling, which would start tracking
                    // the key. Without tracking, key-up never reaches onBackPressed, so Back
                    // cannot cancel the dialog.
                    return false;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
    }
}
