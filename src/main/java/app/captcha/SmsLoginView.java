/*
 * Shows a full-screen phone-and-SMS-code login overlay on top of the activity and handles its
 * buttons. show() builds or re-shows the layout on the UI thread, sizes each child from the screen
 * width, sets the click listeners, and starts a background config query that can turn off the
 * image captcha step. The send-code button hands the phone number to CaptchaDialog or
 * CaptchaVerifier.sendSmsCode. The login button builds a sorted, signed query and runs it on a new
 * thread through RequestTask. A Handler on the looper of the thread that called show() counts the
 * send-code label down one second per message through tick(), and dismiss() hides the overlay and
 * drops that handler.
 */
package app.captcha;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.GameConfig;
import app.config.LsManager;
import app.device.DeviceInfo;
import app.dialog.PermissionDialog;
import app.dialog.WebPageDialog;
import app.report.CaptchaVerifier;
import app.report.RequestTask;
import app.report.RequestUtil;
import app.report.ErrorReporter;
import app.net.HttpClient;
import app.share.AppConfig;
import app.tracker.ToastLogger;
import app.ui.AppUtils;
import app.util.TextLogs;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a single full-screen SMS login overlay added on top of MainActivity's content. View
 * changes are posted through runOnUiThread, which requires MainActivity.context to be an
 * Activity, since it is cast to one. The state here is shared by every caller of getInstance.
 */
public class SmsLoginView {
    /**
     * Patch hook read by each PatchProxy.proxy call in this class; when a patch reports the call
     * as supported, the method returns the patch's result instead of running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Built once, added to the activity once, and after that only switched between VISIBLE and
     * GONE; show() and isShowing() use a non-null parent to tell that it is already attached.
     */
    public RelativeLayout rootLayout;
    /**
     * Set from View.inflate with rootLayout as the parent, which returns that parent, so it refers
     * to the same view as rootLayout; a non-null value tells show() that the layout was already
     * inflated.
     */
    public View contentView;

    /**
     * Looked up again on every show() and used as the target of the press animation in their own
     * click handlers; wechatButton is enabled only while GameConfig.openId is empty.
     */
    public View loginButton;
    public View wechatButton;

    /**
     * Assigned on every show(); dismiss() clears both inputs, and the click handlers read them for
     * validation and for the login request.
     */
    public TextView phoneInput;
    public TextView codeInput;
    /**
     * The countdown writes the remaining seconds into this label, and resetSendCodeText() puts
     * string resource 2131689560 back.
     */
    public TextView sendCodeText;

    /**
     * Volatile so that the double-checked locking in getInstance() hands other threads a fully
     * constructed object.
     */
    public static volatile SmsLoginView instance;
    /**
     * Looper of the thread that last called show(); dismiss() quits it unless it is the main
     * looper.
     */
    public Looper looper;
    /**
     * Created in show() and cleared in dismiss(), so tick() with seconds left needs a show() after
     * any dismiss().
     */
    public Handler handler;

    /**
     * Both dimensions are MATCH_PARENT (-1), so the overlay covers the whole content area.
     */
    public RelativeLayout.LayoutParams rootParams;
    /**
     * Timestamps for the 3000 ms click throttles: lastLoginClickTime guards the login button, and
     * lastSendClickTime is the one the wechat button checks and updates.
     */
    public long lastLoginClickTime = 0;
    public long lastSendClickTime = 0;
    /**
     * Remaining countdown seconds; any value above zero makes the send-code click return without
     * acting.
     */
    public int secondsLeft;
    /**
     * Starts true and is only ever set to false, by the config query when
     * app_sms_ignore_image_captcha is 1; while it is true, the send-code click opens
     * CaptchaDialog.
     */
    public boolean needImageCaptcha = true;

    /**
     * Returns the one shared instance and creates it on first use; the second null check inside
     * the lock stops two threads that both saw null from each creating one.
     */
    public static SmsLoginView getInstance() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{}, null, changeQuickRedirect, true, 684, new Class[0], SmsLoginView.class);
        if (patchProxyResult.isSupported) {
            return (SmsLoginView) patchProxyResult.result;
        }
        if (instance == null) {
            synchronized (SmsLoginView.class) {
                if (instance == null) {
                    instance = new SmsLoginView();
                }
            }
        }
        return instance;
    }

    /**
     * Has an empty body, so calling it changes no state.
     */
    public void reset() {
    }

    /**
     * Stores the start value and calls tick() at once, which decrements before it schedules:
     * startCountdown(3) sets 2 and posts a message for one second later, so the label shows 2s at
     * t=1, 1s at t=2, and is reset at t=3.
     */
    public void startCountdown(int seconds) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(seconds)}, this, changeQuickRedirect, false, 687, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.secondsLeft = seconds;
        tick();
    }

    /**
     * Hides the overlay and clears it on the UI thread, then, on the calling thread, removes
     * pending countdown messages and drops the handler so the next show() builds a new one.
     */
    public void dismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 690, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 703, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Each view is null-checked because dismiss() may run before show() has built the
                // layout on the UI thread.
                if (SmsLoginView.this.rootLayout != null) {
                    SmsLoginView.this.rootLayout.setVisibility(View.GONE);
                    if (SmsLoginView.this.contentView != null) {
                        SmsLoginView.this.contentView.setVisibility(View.GONE);
                    }
                }
                if (SmsLoginView.this.phoneInput != null) {
                    SmsLoginView.this.phoneInput.setText("");
                }
                if (SmsLoginView.this.codeInput != null) {
                    SmsLoginView.this.codeInput.setText("");
                }
                // Stopping the countdown below would otherwise leave a seconds value in the label,
                // so the default text is put back here.
                SmsLoginView.this.resetSendCodeText();
            }
        });
        // Only pending messages are removed; secondsLeft keeps its value until the next show()
        // sets it to 0.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        // Android does not allow the main looper to be quit, so only a looper of another thread
        // that called show() is stopped.
        if (this.looper != null && this.looper != Looper.getMainLooper()) {
            this.looper.quit();
        }
    }

    /**
     * True only when the overlay exists, has a parent and is VISIBLE; right after show() returns,
     * before its UI runnable has attached the layout, this still reads false.
     */
    public boolean isShowing() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 686, new Class[0], Boolean.TYPE);
        return patchProxyResult.isSupported ? ((Boolean) patchProxyResult.result).booleanValue() : this.rootLayout != null && this.rootLayout.getParent() != null && this.rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Synchronized so concurrent calls don't both create a handler; the handler and secondsLeft
     * are set on the calling thread, but all view work is posted to the UI thread, so the views
     * may not exist yet when show() returns.
     */
    public synchronized void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 685, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // On a thread without a looper myLooper() returns null and no handler is made, because new
        // Handler() needs the current thread's looper.
        this.looper = Looper.myLooper();
        // An existing handler is kept across show() calls until dismiss() clears it.
        if (this.handler == null && this.looper != null) {
            // Each message is one countdown second of the "send code" button
            this.handler = new Handler() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void handleMessage(Message msg) {
                    if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 691, new Class[]{Message.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 692, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            if (SmsLoginView.this.sendCodeText != null) {
                                SmsLoginView.this.sendCodeText.setText(SmsLoginView.this.secondsLeft + "s");
                                // At zero the seconds text is replaced right away by the default
                                // label, so 0s never stays visible.
                                if (SmsLoginView.this.secondsLeft <= 0) {
                                    SmsLoginView.this.sendCodeText.setText(MainActivity.context.getString(2131689560));
                                }
                            }
                        }
                    });
                    // Calling tick() after the label update keeps the chain going: each handled
                    // message schedules the next one until secondsLeft reaches 0, and then tick()
                    // resets the label instead.
                    SmsLoginView.this.tick();
                }
            };
        }
        // Cancels any countdown left from an earlier showing: the next pending tick() sees 0 and
        // resets the label, and the send-code button accepts taps again.
        this.secondsLeft = 0;
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 693, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // rootLayout and rootParams are reused, so only the first show() calls
                // addContentView and later calls just make the overlay visible.
                if (SmsLoginView.this.rootLayout == null) {
                    SmsLoginView.this.rootLayout = new RelativeLayout(MainActivity.context);
                }
                if (SmsLoginView.this.rootParams == null) {
                    SmsLoginView.this.rootParams = new RelativeLayout.LayoutParams(-1, -1);
                }
                if (((ViewGroup) SmsLoginView.this.rootLayout.getParent()) == null) {
                    ((Activity) MainActivity.context).addContentView(SmsLoginView.this.rootLayout, SmsLoginView.this.rootParams);
                } else {
                    SmsLoginView.this.rootLayout.setVisibility(View.VISIBLE);
                }
                // The layout is inflated only on the first show(); later calls just unhide it, but
                // all sizing and listeners below are applied again each time.
                if (SmsLoginView.this.contentView != null) {
                    SmsLoginView.this.contentView.setVisibility(View.VISIBLE);
                } else {
                    SmsLoginView.this.contentView = View.inflate(MainActivity.context, 2131427377, SmsLoginView.this.rootLayout);
                    // If inflation returns nothing, the overlay stays attached but empty and no
                    // control gets a listener.
                    if (SmsLoginView.this.contentView == null) {
                        return;
                    }
                }
                // Screen metrics are read on every show(), so a size change between showings is
                // picked up the next time.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) MainActivity.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int widthPixels = displayMetrics.widthPixels;
                int heightPixels = displayMetrics.heightPixels;
                // Sizes below are in design units, scaled to the screen width
                float scale = widthPixels / GameConfig.designWidth;
                View headerView = SmsLoginView.this.contentView.findViewById(2131230950);
                RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                // Example: at a scale of 1.5 the header is (int)(500 * 1.5) = 750 px tall; every
                // size here is cut to whole pixels by the int cast.
                headerParams.height = (int) (500.0f * scale);
                headerParams.width = (int) (GameConfig.designWidth * scale);
                headerView.setLayoutParams(headerParams);
                // notchHeight from AppConfig is added to the 20-unit margin before scaling, so it
                // counts as design units: notchHeight 40 at scale 1.5 gives a top margin of 90 px.
                int notchHeight = AppConfig.getInstance().getInt("notchHeight");
                ImageView closeButton = (ImageView) SmsLoginView.this.contentView.findViewById(2131230802);
                RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                closeParams.height = (int) (60.0f * scale);
                // The width copies the scaled height, so the close button stays square.
                closeParams.width = closeParams.height;
                closeParams.topMargin = (int) ((notchHeight + 20) * scale);
                closeParams.leftMargin = (int) (20.0f * scale);
                closeButton.setLayoutParams(closeParams);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View clickedView) {
                        if (PatchProxy.proxy(new Object[]{clickedView}, this, changeQuickRedirect, false, 694, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        SmsLoginView.this.dismiss();
                    }
                });
                // The close button appears only when loginType is not -1. Otherwise the
                // view cannot be dismissed from here.
                closeButton.setVisibility(GameConfig.loginType != -1 ? View.VISIBLE : View.GONE);
                View badgeView = SmsLoginView.this.contentView.findViewById(2131231173);
                RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
                badgeParams.height = (int) (44.0f * scale);
                badgeParams.width = (int) (220.0f * scale);
                badgeParams.rightMargin = (int) (scale * 74.0f);
                badgeView.setLayoutParams(badgeParams);
                View inputArea = SmsLoginView.this.contentView.findViewById(2131231057);
                RelativeLayout.LayoutParams inputAreaParams = (RelativeLayout.LayoutParams) inputArea.getLayoutParams();
                inputAreaParams.height = (int) (240.0f * scale);
                inputAreaParams.width = (int) (570.0f * scale);
                inputAreaParams.topMargin = (int) (scale * 90.0f);
                inputArea.setLayoutParams(inputAreaParams);
                EditText phoneEdit = (EditText) SmsLoginView.this.contentView.findViewById(2131231054);
                float inputTextSize = 32.0f * scale;
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so text sizes are raw pixels scaled like
                // the layout rather than sp; 32 units at scale 1.5 is 48 px.
                phoneEdit.setTextSize(0, inputTextSize);
                // Passing back the same params object makes the view request a new layout after
                // the text size change.
                phoneEdit.setLayoutParams(phoneEdit.getLayoutParams());
                SmsLoginView.this.phoneInput = phoneEdit;
                EditText codeEdit = (EditText) SmsLoginView.this.contentView.findViewById(2131231301);
                codeEdit.setTextSize(0, inputTextSize);
                RelativeLayout.LayoutParams codeParams = (RelativeLayout.LayoutParams) codeEdit.getLayoutParams();
                SmsLoginView.this.codeInput = codeEdit;
                // This margin is reused for the wechat button below, so both sit at the same
                // offset.
                codeParams.topMargin = (int) (48.0f * scale);
                codeEdit.setLayoutParams(codeParams);
                SmsLoginView.this.wechatButton = SmsLoginView.this.contentView.findViewById(2131231325);
                RelativeLayout.LayoutParams wechatParams = (RelativeLayout.LayoutParams) SmsLoginView.this.wechatButton.getLayoutParams();
                wechatParams.height = (int) (120.0f * scale);
                wechatParams.width = (int) (scale * 88.0f);
                wechatParams.topMargin = codeParams.topMargin;
                SmsLoginView.this.wechatButton.setLayoutParams(wechatParams);
                ImageView wechatIcon = (ImageView) SmsLoginView.this.contentView.findViewById(2131231323);
                RelativeLayout.LayoutParams wechatIconParams = (RelativeLayout.LayoutParams) wechatIcon.getLayoutParams();
                // The icon is a square whose side is the button's scaled 88-unit width.
                wechatIconParams.height = wechatParams.width;
                wechatIconParams.width = wechatIconParams.height;
                wechatIcon.setLayoutParams(wechatIconParams);
                TextView wechatLabel = (TextView) SmsLoginView.this.contentView.findViewById(2131231324);
                float smallTextSize = scale * 24.0f;
                wechatLabel.setTextSize(0, smallTextSize);
                wechatLabel.setLayoutParams(wechatLabel.getLayoutParams());
                // An empty openId picks string 2131689695 and, further down, enables the wechat
                // button; a non-empty openId picks 2131689564 and disables it.
                if (TextUtils.isEmpty(GameConfig.openId)) {
                    wechatLabel.setText(2131689695);
                } else {
                    wechatLabel.setText(2131689564);
                }
                SmsLoginView.this.loginButton = SmsLoginView.this.contentView.findViewById(2131231059);
                RelativeLayout.LayoutParams loginParams = (RelativeLayout.LayoutParams) SmsLoginView.this.loginButton.getLayoutParams();
                loginParams.height = (int) (112.0f * scale);
                loginParams.width = (int) (650.0f * scale);
                loginParams.topMargin = (int) (scale * 50.0f);
                SmsLoginView.this.loginButton.setLayoutParams(loginParams);
                TextView loginText = (TextView) SmsLoginView.this.contentView.findViewById(2131231056);
                loginText.setTextSize(0, inputTextSize);
                RelativeLayout.LayoutParams loginTextParams = (RelativeLayout.LayoutParams) loginText.getLayoutParams();
                // linkTextSize also serves as the login text's top margin, so changing it moves
                // that text as well.
                float linkTextSize = 26.0f * scale;
                loginTextParams.topMargin = (int) linkTextSize;
                loginText.setLayoutParams(loginTextParams);
                View sendCodeArea = SmsLoginView.this.contentView.findViewById(2131230838);
                RelativeLayout.LayoutParams sendCodeAreaParams = (RelativeLayout.LayoutParams) sendCodeArea.getLayoutParams();
                sendCodeAreaParams.height = (int) (80.0f * scale);
                sendCodeAreaParams.width = (int) (180.0f * scale);
                sendCodeAreaParams.leftMargin = (int) (370.0f * scale);
                // The top margin reuses the 24-unit small text size as a pixel value.
                sendCodeAreaParams.topMargin = (int) smallTextSize;
                sendCodeArea.setLayoutParams(sendCodeAreaParams);
                TextView sendCodeView = (TextView) SmsLoginView.this.contentView.findViewById(2131230841);
                sendCodeView.setTextSize(0, 30.0f * scale);
                RelativeLayout.LayoutParams sendCodeParams = (RelativeLayout.LayoutParams) sendCodeView.getLayoutParams();
                // The label takes the area's scaled width, so the two are the same width.
                sendCodeParams.width = sendCodeAreaParams.width;
                sendCodeParams.leftMargin = (int) (scale * 22.0f);
                sendCodeView.setLayoutParams(sendCodeParams);
                // Kept in a field so the countdown and resetSendCodeText() can reach the label
                // after show() returns.
                SmsLoginView.this.sendCodeText = sendCodeView;
                TextView privacyText = (TextView) SmsLoginView.this.contentView.findViewById(2131231174);
                privacyText.setTextSize(0, 28.0f * scale);
                privacyText.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View clickedView) {
                        if (PatchProxy.proxy(new Object[]{clickedView}, this, changeQuickRedirect, false, 695, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        PermissionDialog.getInstance().show();
                    }
                });
                View divider = SmsLoginView.this.contentView.findViewById(2131231313);
                RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                dividerParams.height = (int) (scale * 40.0f);
                dividerParams.width = (int) (scale * 2.0f);
                divider.setLayoutParams(dividerParams);
                TextView agreementPrefix = (TextView) SmsLoginView.this.contentView.findViewById(2131230878);
                agreementPrefix.setTextSize(0, linkTextSize);
                agreementPrefix.setLayoutParams(agreementPrefix.getLayoutParams());
                TextView agreementLink = (TextView) SmsLoginView.this.contentView.findViewById(2131230900);
                agreementLink.setTextSize(0, linkTextSize);
                agreementLink.setLayoutParams(agreementLink.getLayoutParams());
                agreementLink.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View clickedView) {
                        if (PatchProxy.proxy(new Object[]{clickedView}, this, changeQuickRedirect, false, 696, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The URL is set on the shared WebPageDialog before show(), so the dialog
                        // opens the page assigned last; the policy link below does the same with
                        // privacyPolicyUrl.
                        WebPageDialog.getInstance().url = GameConfig.userAgreementUrl;
                        WebPageDialog.getInstance().show();
                    }
                });
                TextView policyPrefix = (TextView) SmsLoginView.this.contentView.findViewById(2131230879);
                policyPrefix.setTextSize(0, linkTextSize);
                policyPrefix.setLayoutParams(policyPrefix.getLayoutParams());
                TextView policyLink = (TextView) SmsLoginView.this.contentView.findViewById(2131231333);
                policyLink.setTextSize(0, linkTextSize);
                policyLink.setLayoutParams(policyLink.getLayoutParams());
                policyLink.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View clickedView) {
                        if (PatchProxy.proxy(new Object[]{clickedView}, this, changeQuickRedirect, false, 697, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        WebPageDialog.getInstance().url = GameConfig.privacyPolicyUrl;
                        WebPageDialog.getInstance().show();
                    }
                });
                SmsLoginView.this.wechatButton.setEnabled(TextUtils.isEmpty(GameConfig.openId));
                SmsLoginView.this.wechatButton.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View clickedView) {
                        if (PatchProxy.proxy(new Object[]{clickedView}, this, changeQuickRedirect, false, 698, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Any exception while hiding the keyboard is only printed, and the click
                        // still goes on.
                        try {
                            ((InputMethodManager) MainActivity.context.getSystemService("input_method")).hideSoftInputFromWindow(SmsLoginView.this.phoneInput.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clicks within 3000 ms of the last accepted one are dropped; the
                        // timestamp is updated only after the check passes, so ignored taps don't
                        // extend the window.
                        if (System.currentTimeMillis() - SmsLoginView.this.lastSendClickTime < 3000) {
                            return;
                        }
                        SmsLoginView.this.lastSendClickTime = System.currentTimeMillis();
                        // Animator resource 2130837504 is loaded fresh for each accepted click and
                        // aimed at the button that was pressed.
                        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.context, 2130837504);
                        animatorSet.setTarget(SmsLoginView.this.wechatButton);
                        animatorSet.start();
                        // The toast appears only when loginWeChat() returns false.
                        if (!LsManager.getInstance().loginWeChat()) {
                            ToastLogger.showToast("您的手机没有微信，请安装后再试！");
                        }
                    }
                });
                SmsLoginView.this.loginButton.setEnabled(true);
                SmsLoginView.this.loginButton.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View clickedView) {
                        if (PatchProxy.proxy(new Object[]{clickedView}, this, changeQuickRedirect, false, 699, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        try {
                            ((InputMethodManager) MainActivity.context.getSystemService("input_method")).hideSoftInputFromWindow(SmsLoginView.this.phoneInput.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same 3000 ms rule as the wechat button but with its own timestamp, so
                        // the two buttons don't block each other.
                        if (System.currentTimeMillis() - SmsLoginView.this.lastLoginClickTime < 3000) {
                            return;
                        }
                        SmsLoginView.this.lastLoginClickTime = System.currentTimeMillis();
                        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.context, 2130837504);
                        animatorSet.setTarget(SmsLoginView.this.loginButton);
                        animatorSet.start();
                        // The checks run in order and stop at the first failure: first the phone
                        // format, then a code that is empty or still equal to the hint text; only
                        // input that passes both reaches the request.
                        if (!AppUtils.isPhoneNumber(SmsLoginView.this.phoneInput.getText().toString())) {
                            ToastLogger.showToast("手机号码错误");
                        } else if (TextUtils.isEmpty(SmsLoginView.this.codeInput.getText().toString()) || SmsLoginView.this.codeInput.getText().toString().equals(SmsLoginView.this.codeInput.getHint().toString())) {
                            ToastLogger.showToast("请输入短信验证码");
                        } else {
                            String phone = SmsLoginView.this.phoneInput.getText().toString();
                            String code = SmsLoginView.this.codeInput.getText().toString();
                            // When CaptchaVerifier's patch slot 757 handles this call, the request
                            // below is skipped entirely.
                            if (!PatchProxy.proxy(new Object[]{phone, code}, null, CaptchaVerifier.changeQuickRedirect, true, 757, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
                                ArrayList list = new ArrayList<>();
                                // game_id here is the literal 273, while the config query below
                                // takes it from GameConfig.getGameId().
                                RequestUtil.addParam("game_id", new StringBuilder().append(273).append("").toString(), list);
                                RequestUtil.addParam("device_id", DeviceInfo.getDeviceId(AppConfig.getInstance().context), list);
                                RequestUtil.addParam("phone_num", "" + phone, list);
                                RequestUtil.addParam("sms_captcha", code, list);
                                RequestUtil.addParam("channel_id", AppConfig.getInstance().getProductId(), list);
                                RequestUtil.addParam("channel_sub", AppConfig.getInstance().getSubChannel(), list);
                                RequestUtil.addParam("os_type", "1", list);
                                // Sorting comes before signing, so signParams sees the parameters
                                // in sorted order; buildQuery then turns the signed list into the
                                // request URL.
                                RequestUtil.sortParams(list);
                                RequestUtil.signParams(list);
                                String requestUrl = RequestUtil.buildQuery(list);
                                // The request runs on a new thread so the click handler does not
                                // wait on the network; nothing here reads its result.
                                new Thread(new RequestTask(requestUrl)).start();
                            }
                        }
                    }
                });
                // Ask the server whether the image captcha may be skipped before sending an SMS code
                new Thread(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 700, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // The game_id sent with this config query comes from
                        // GameConfig.getGameId().
                        String configUrl = TextLogs.concatTwo("https://config.example/api/v1/game/appConfig?", TextLogs.newStringBuilder("game_id=").append(GameConfig.getGameId()).append("&conf_keys=app_sms_ignore_image_captcha").toString());
                        // Errors from fetchText land in the outer catch and JSON errors in the
                        // inner one; every failure path only reports to ErrorReporter and leaves
                        // needImageCaptcha unchanged.
                        try {
                            String response = HttpClient.fetchText(configUrl);
                            if (TextUtils.isEmpty(response)) {
                                ErrorReporter.reportError("============================================================\n" + configUrl + "\nerr\n============================================================");
                                return;
                            }
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                if (responseJson.has("code")) {
                                    // Any non-zero code is reported with the full response; the
                                    // two branches below send the same report whether or not msg
                                    // is present.
                                    if (responseJson.getInt("code") != 0) {
                                        if (responseJson.has("msg")) {
                                            ErrorReporter.reportError("============================================================\n" + configUrl + "\n" + responseJson.toString() + "\n============================================================");
                                            return;
                                        }
                                        ErrorReporter.reportError("============================================================\n" + configUrl + "\n" + responseJson.toString() + "\n============================================================");
                                        return;
                                    }
                                    if (responseJson.has("data")) {
                                        // The raw data text must be at least 4 characters long, so
                                        // an empty object {}, with 2, is reported as data empty.
                                        if (responseJson.getString("data").length() < 4) {
                                            ErrorReporter.reportError("============================================================\n" + configUrl + "\ndata empty\n============================================================");
                                            return;
                                        }
                                        JSONObject data = responseJson.getJSONObject("data");
                                        // Only a value of exactly 1 skips the image captcha; a
                                        // missing key or any other number keeps the current
                                        // setting, and a non-numeric value makes getInt throw into
                                        // the JSONException branch.
                                        if (data.has("app_sms_ignore_image_captcha") && data.getInt("app_sms_ignore_image_captcha") == 1) {
                                            SmsLoginView.this.needImageCaptcha = false;
                                        }
                                    }
                                    // A zero code without a data field also ends here with no
                                    // report.
                                    return;
                                }
                                // Reached only when the response parsed as JSON but had no code
                                // key.
                                ErrorReporter.reportError("============================================================\n" + configUrl + "\nno code\n============================================================");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorReporter.reportError("============================================================\n" + configUrl + "\n" + e.toString() + "\n============================================================");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.reportError("============================================================\n" + configUrl + "\n" + e.toString() + "\n============================================================");
                        }
                    }
                }).start();
                SmsLoginView.this.sendCodeText.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View clickedView) {
                        if (PatchProxy.proxy(new Object[]{clickedView}, this, changeQuickRedirect, false, 701, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        try {
                            ((InputMethodManager) MainActivity.context.getSystemService("input_method")).hideSoftInputFromWindow(SmsLoginView.this.phoneInput.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A running countdown is the only throttle on this button, so taps are
                        // ignored until secondsLeft is back to 0.
                        if (SmsLoginView.this.secondsLeft > 0) {
                            return;
                        }
                        if (!AppUtils.isPhoneNumber(SmsLoginView.this.phoneInput.getText().toString())) {
                            ToastLogger.showToast("手机号码错误");
                        } else if (SmsLoginView.this.needImageCaptcha) {
                            CaptchaDialog.getInstance().phoneNumber = SmsLoginView.this.phoneInput.getText().toString();
                            CaptchaDialog.getInstance().show();
                        } else {
                            CaptchaVerifier.sendSmsCode(SmsLoginView.this.phoneInput.getText().toString(), "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Moves the countdown on by one: above zero it decrements and posts a message delayed 1000 ms
     * whose what field is the new value, and handleMessage calls back here; at zero or below it
     * restores the label and posts nothing, which ends the chain.
     */
    public void tick() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 688, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (this.secondsLeft > 0) {
            int remaining = this.secondsLeft - 1;
            this.secondsLeft = remaining;
            this.handler.sendEmptyMessageDelayed(remaining, 1000L);
            return;
        }
        resetSendCodeText();
    }

    /**
     * Posts to the UI thread so it can be called from the handler's thread or from dismiss(); a
     * null label means show() has not built the layout yet, and then nothing changes.
     */
    public void resetSendCodeText() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 689, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 702, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (SmsLoginView.this.sendCodeText != null) {
                    SmsLoginView.this.sendCodeText.setText(MainActivity.context.getString(2131689560));
                }
            }
        });
    }

    /**
     * Has an empty body; calling it releases nothing.
     */
    public void release() {
    }
}
