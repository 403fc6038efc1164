// Stand-in for the Pangle (ByteDance) ad SDK: an express (template) ad whose view is a plain coloured view.
// render answers on the main looper (rendered at the asked size, then shown); a tap reports a click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTNativeExpressAd {
    private final View view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        view = new View(context);
        float density = context.getResources().getDisplayMetrics().density;
        view.setMinimumWidth((int) (width * density));
        view.setMinimumHeight((int) (height * density));
        view.setBackgroundColor(Color.rgb(233, 30, 99));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, 1);
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        TTAdNative.MAIN.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, width, height);
                listener.onAdShow(view, 1);
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
