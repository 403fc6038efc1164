/*
 * Base for the app's centred pop-up dialogs. onCreate inflates the subclass layout from
 * getLayoutRes, makes the window background transparent, applies the subclass dim amount with
 * vertical centring, and only then calls setupViews. Because of that order, subclasses can look up
 * their views inside setupViews. The body of onCreate runs only when PatchProxy reports that no
 * replacement handled the call.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 公用弹窗基类
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Every dialog is created on MainActivity.context, so that context has to be set before any
     * subclass is constructed.
     */
    public BaseDialog() {
        super(MainActivity.context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(!PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 833, new Class[]{Bundle.class}, Void.TYPE).isSupported){
            super.onCreate(savedInstanceState);
            this.setContentView(this.getLayoutRes());
            // A ColorDrawable with colour 0 is fully transparent, so only the layout's own
            // background shows.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            attributes.dimAmount = getDimAmount();
            attributes.gravity = Gravity.CENTER_VERTICAL;
            // The edited attributes take effect only once they are passed back to the window.
            this.getWindow().setAttributes(attributes);
            // This must come after setContentView, because findViewById in setupViews finds
            // nothing before the layout is inflated.
            this.setupViews();
        }
    }

    /**
     * 初始化视图
     */
    public abstract void setupViews();

    /**
     * 窗口背景变暗程度
     */
    public abstract float getDimAmount();

    /**
     * 获取布局资源ID
     *
     * @return 布局资源ID
     */
    @LayoutRes
    public abstract int getLayoutRes();
}
