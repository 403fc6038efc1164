/*
 * Shows a modal image-captcha dialog, kept as one shared instance, where the user types the code
 * from a picture. setupViews sizes every child by scaling fixed design pixel sizes to the screen
 * width, wires the close, submit and refresh controls, and asks CaptchaVerifier for the first
 * image. loadCaptchaImage and setSubmitEnabled post their work to the UI thread through
 * MainActivity.context, so they may be called from a network thread. dismiss clears the shared
 * instance, so the next getInstance builds a fresh dialog. Every method first asks PatchProxy
 * whether a redirect is registered for its index and, if so, returns that result instead.
 */
package app.captcha;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.GameConfig;
import app.dialog.BaseDialog;
import app.report.CaptchaVerifier;
import app.tracker.ToastLogger;

import com.dortetix.h5game.MainActivity;
import com.dortetix.h5game.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class CaptchaDialog extends BaseDialog {

    /**
     * Filled by the Robust library when a redirect is loaded; while it is null, PatchProxy.proxy
     * reports unsupported and each method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    // Shared dialog instance, cleared again in dismiss()
    public static volatile CaptchaDialog instance;
    public ImageView captchaImage;
    public EditText codeInput;
    /**
     * Identifies the image on screen; submit sends it with the typed text, reading it from the
     * shared instance rather than from this, so it must be set on the instance that is showing.
     */
    public String captchaId;
    // The phone number the SMS code is sent to once the captcha is right
    public String phoneNumber;
    public View submitButton;


    /**
     * Double-checked lazy creation: the unlocked read skips the lock once an instance exists, and
     * the second check under the class lock stops two threads from each creating one; volatile
     * makes the finished object visible to other threads.
     */
    public static CaptchaDialog getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 718, new Class[0], CaptchaDialog.class);
        if (result.isSupported) {
            return (CaptchaDialog) result.result;
        }
        if(instance==null){
            synchronized (CaptchaDialog.class){
                if(instance==null)
                    instance=new CaptchaDialog();
            }
        }
        return instance;
    }

    /**
     * False when no instance exists, so callers need no null check; otherwise the dialog's own
     * showing state.
     */
    public static boolean isInstanceShowing(){
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 719, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if(instance==null)
            return false;
        return instance.isShowing();
    }

    public static boolean hasInstance(){
        return instance!=null;
    }

    @Override
    public void setupViews() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 720, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        setCanceledOnTouchOutside(false);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) MainActivity.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int mh = dm.heightPixels;
        // scale factor from the design width to the screen width
        float ratio=w/ GameConfig.designWidth;
        View root=findViewById(R.id.captchaRoot);
        FrameLayout.LayoutParams rootParams=(FrameLayout.LayoutParams)root.getLayoutParams();
        rootParams.height=(int)(450*ratio);
        rootParams.width=(int)(620*ratio);
        root.setLayoutParams(rootParams);

        TextView title=findViewById(R.id.title);
        // Text sizes use COMPLEX_UNIT_PX so they scale by the same ratio as the boxes rather than
        // by the system font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,36*ratio);
        RelativeLayout.LayoutParams titleParams=(RelativeLayout.LayoutParams)title.getLayoutParams();
        titleParams.topMargin=(int)(30*ratio);
        title.setLayoutParams(titleParams);

        codeInput=findViewById(R.id.captchaCodeInput);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,36*ratio);
        RelativeLayout.LayoutParams codeParams=(RelativeLayout.LayoutParams)codeInput.getLayoutParams();
        codeParams.height=(int)(80*ratio);
        codeParams.width=(int)(550*ratio);
        codeParams.topMargin=(int)(50*ratio);
        codeInput.setLayoutParams(codeParams);

        submitButton=findViewById(R.id.submitCaptchaBtn);
        RelativeLayout.LayoutParams subBtnParams=(RelativeLayout.LayoutParams)submitButton.getLayoutParams();
        subBtnParams.height=(int)(108*ratio);
        subBtnParams.width=(int)(500*ratio);
        subBtnParams.topMargin=(int)(64*ratio);
        submitButton.setLayoutParams(subBtnParams);

        ImageView closeBtn=findViewById(R.id.closeBtn);
        RelativeLayout.LayoutParams closeBtnParams=(RelativeLayout.LayoutParams)closeBtn.getLayoutParams();
        closeBtnParams.height=(int)(31*ratio);
        closeBtnParams.width=(int)(33*ratio);
        closeBtnParams.topMargin=(int)(22*ratio);
        closeBtnParams.rightMargin=(int)(34*ratio);
        closeBtn.setLayoutParams(closeBtnParams);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 724, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                dismiss();
            }
        });

        captchaImage=findViewById(R.id.captchaImage);
        RelativeLayout.LayoutParams imageParams=(RelativeLayout.LayoutParams)captchaImage.getLayoutParams();
        imageParams.width=(int)(180*ratio);
        imageParams.topMargin=(int)(60*ratio);
        imageParams.leftMargin=(int)(340*ratio);
        captchaImage.setLayoutParams(imageParams);


        // Posted rather than called directly, so the keyboard request runs after setup returns and
        // the field is attached; a failure only prints its trace and leaves the keyboard closed.
        codeInput.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 725, new Class[0], Void.TYPE).isSupported) {
                    return;
                }

                try {
                    ((InputMethodManager) MainActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(codeInput, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView tip=findViewById(R.id.captchaTip);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,36*ratio);
        RelativeLayout.LayoutParams tipParams=(RelativeLayout.LayoutParams)tip.getLayoutParams();
        tipParams.topMargin=(int)(18*ratio);
        tip.setLayoutParams(tipParams);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 726, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The press animation plays on every tap, including taps that are rejected below.
                AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.context, R.animator.scale);
                anim.setTarget(submitButton);
                anim.start();
                // Rejects empty text and text identical to the hint with a toast asking for the
                // image code; nothing is sent in that case.
                if(TextUtils.isEmpty(codeInput.getText().toString()) || codeInput.getText().toString().equals(codeInput.getHint().toString())){
                    ToastLogger.showToast("请输入图片验证码");
                }else {
                    CaptchaVerifier.submitCode(instance.captchaId, codeInput.getText().toString());
                    // Disabled right after sending so repeated taps cannot submit again;
                    // setSubmitEnabled(true) must be called before another try is possible.
                    setSubmitEnabled(false);
                }
            }
        });

        // Opening the dialog fetches the first image at once; the refresh text below requests
        // another the same way.
        CaptchaVerifier.requestCaptcha();

        TextView refreshText=findViewById(R.id.refreshText);
        refreshText.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*ratio);
        RelativeLayout.LayoutParams refreshParams=(RelativeLayout.LayoutParams)refreshText.getLayoutParams();
        refreshParams.topMargin=(int)(6*ratio);
        refreshText.setLayoutParams(refreshParams);
        refreshText.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 727, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                CaptchaVerifier.requestCaptcha();
            }
        });
    }

    @Override
    public void dismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 723, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Cleared before the parent dismiss, so hasInstance and isInstanceShowing report false at
        // once and the next getInstance creates a new dialog instead of reusing this one.
        instance = null;
        super.dismiss();
    }

    /**
     * Can be called from any thread: the change is posted to the UI thread, and it is skipped if
     * setupViews has not yet assigned the button.
     */
    public void setSubmitEnabled(final boolean enabled) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(enabled ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 721, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 728, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (submitButton != null) {
                    submitButton.setEnabled(enabled);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Decodes Base64 text with DEFAULT flags into a bitmap on the UI thread; if the bytes are not
     * a decodable image, BitmapFactory returns null and the image view is cleared.
     */
    public void loadCaptchaImage(final String base64){
        if (PatchProxy.proxy(new Object[]{base64}, this, changeQuickRedirect, false, 722, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 729, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                byte[] imageData = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                captchaImage.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.captcha_dialog;
    }


    /**
     * Dims whatever is behind the dialog at half strength.
     */
    @Override
    public float getDimAmount() {
        return 0.5f;
    }
}
