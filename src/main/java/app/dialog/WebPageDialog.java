/*
 * Single-instance dialog that shows one web page in a WebView created in code. setupViews scales
 * the frame and places the WebView inside view_xieyi, with JavaScript, zoom and file access turned
 * off and long presses swallowed. Callers set url and then call show, which displays the dialog
 * and loads url. dismiss tears the WebView down and clears the static instance, so the next
 * getInstance builds a new dialog with a new WebView.
 */
package app.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.GameConfig;

import com.dortetix.h5game.MainActivity;
import com.dortetix.h5game.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 网页浏览弹窗类
 */
public class WebPageDialog extends BaseDialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Must be set before show, which passes it straight to loadUrl.
     */
    public String url; // 要加载的网页

    /**
     * Created in setupViews, which runs from onCreate during the first show, and set to null by
     * dismiss.
     */
    public WebView webView;

    public static volatile WebPageDialog instance = null;

    /**
     * 单例模式获取实例
     */
    public static WebPageDialog getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 840, new Class[0], WebPageDialog.class);
        if(result.isSupported){
            return (WebPageDialog) result.result;
        } else {
            if (instance == null) {
                synchronized (WebPageDialog.class) {
                    // The check is repeated inside the lock so that two racing threads cannot both
                    // build a dialog. MainActivity.context must already be set.
                    if (instance == null) {
                        instance = new WebPageDialog();
                    }
                }
            }

            return instance;
        }
    }

    @Override
    public void setupViews() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 842, new Class[0], Void.TYPE).isSupported) {
            setCanceledOnTouchOutside(false);  // 除内部事件按钮外，不能点击外部关闭

            // 获取屏幕宽高
            DisplayMetrics dm = new DisplayMetrics();
            // MainActivity.context must be an Activity here, or the cast throws.
            Display defaultDisplay = ((Activity) MainActivity.context).getWindowManager().getDefaultDisplay();
            defaultDisplay.getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            // Same factor as in PermissionDialog, so both dialogs get the same 620 by 820 frame at
            // a given screen width.
            float scale = screenWidth / GameConfig.designWidth;
            // 根据屏幕宽高适配
            int controller1Width;
            int controller1Height;
            int controller1TopMargin;
            // 适配弹窗背景布局
            View container = this.findViewById(R.id.container);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            controller1Height = (int) (820 * scale);
            layoutParams.height = controller1Height;
            controller1Width = (int) (620 * scale);
            layoutParams.width = controller1Width;
            container.setLayoutParams(layoutParams);

            // 适配网页视图布局
            View view_xieyi = this.findViewById(R.id.view_xieyi);
            RelativeLayout.LayoutParams layoutXieyi = (RelativeLayout.LayoutParams) view_xieyi.getLayoutParams();
            layoutXieyi.height = (int) (760 * scale);
            layoutXieyi.width = (int) (584 * scale);
            view_xieyi.setLayoutParams(layoutXieyi);

            // 添加网页视图
            webView = new WebView(MainActivity.context);
            ((RelativeLayout) view_xieyi).addView(webView);
            webView.setWebViewClient(new WebViewClient() {
            });
            // 适配网页视图布局
            RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            // 680 units is less than the 760-unit container, which leaves room for the divider at
            // 713 and the close button at 718.
            LayoutParams.height = (int) (680 * scale);
            webView.setLayoutParams(LayoutParams);
            // WebView设置
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(false);
            settings.setSupportZoom(false);
            settings.setAllowFileAccess(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            // webView 长按监听
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the WebView shows no selection or
                    // context menu.
                    return true;
                }
            });
            // webView 点击链接打开新页面
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load clicked links itself, inside the
                    // dialog.
                    return false;
                }
            });

            TextView button3 = (TextView) this.findViewById(R.id.webview_close);
            button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * scale);
            ViewGroup.LayoutParams LayoutParams3 = button3.getLayoutParams();
            LayoutParams3.width = (int) (180 * scale);
            LayoutParams3.height = (int) (70 * scale);
            ((RelativeLayout.LayoutParams) LayoutParams3).topMargin = (int) (718 * scale);
            button3.setLayoutParams(LayoutParams3);
            button3.setOnClickListener(this);

            // 适配 view_line
            View view_line = findViewById(R.id.view_line);
            RelativeLayout.LayoutParams LayoutParams2 = (RelativeLayout.LayoutParams) view_line.getLayoutParams();
            LayoutParams2.height = (int) (1 * scale);
            LayoutParams2.width = controller1Width;
            controller1TopMargin = (int) (713 * scale);
            LayoutParams2.topMargin = controller1TopMargin;
            view_line.setLayoutParams(LayoutParams2);
        }
    }

    @Override
    public float getDimAmount() {
        return 0.5f;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_webview;
    }

    @Override
    public void onClick(View v) {
        if (!PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 844, new Class[]{View.class}, Void.TYPE).isSupported) {
            switch (v.getId()) {
                case R.id.webview_close:
                    this.dismiss();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void show() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 843, new Class[0], Void.TYPE).isSupported) {
            // super.show runs first because on a new instance it triggers onCreate and setupViews,
            // which create webView. Loading before that would find webView null.
            super.show();
            webView.loadUrl(url);
        }
    }

    @Override
    public void dismiss() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 845, new Class[0], Void.TYPE).isSupported) {
            // webView is null when setupViews never ran or the dialog was already torn down.
            if (webView != null) {
                RelativeLayout view_xieyi = findViewById(R.id.view_xieyi);
                if (view_xieyi != null) {
                    // The view is detached from its parent before it is destroyed.
                    view_xieyi.removeView(webView);
                }

                webView.clearHistory();
                webView.clearFormData();
                // Loading a blank page replaces the current page before destroy is called.
                webView.loadUrl("about:blank");
                webView.freeMemory();
                webView.destroy();
                webView = null;
            }
            // onCreate does not run again on a reused dialog, so its webView would stay null.
            // Clearing the instance makes the next show use a freshly built dialog.
            WebPageDialog.instance = null;
            super.dismiss();
        }
    }
}
