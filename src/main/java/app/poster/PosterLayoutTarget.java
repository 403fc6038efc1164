/*
 * Receives the poster background bitmap, scales the off-screen poster layout to the screen width,
 * positions its frame, texts and icon, then lays the view out by hand. It then loads the image at
 * GameConfig.avatarUrl with a circle crop into a PosterBitmapTarget. With it go the scale and the
 * frame's right edge, top edge and height, so the QR code can be placed later.
 */
package app.poster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.GameConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class PosterLayoutTarget extends SimpleTarget<Bitmap> {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final PosterData data;
    public final ShareFragment helper;
    public final ImageView imageView;
    public final View posterView;

    public PosterLayoutTarget(ShareFragment shareFragment, ImageView imageView, View view, PosterData posterData) {
        this.helper = shareFragment;
        this.imageView = imageView;
        this.posterView = view;
        this.data = posterData;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        if (!PatchProxy.proxy(new Object[]{bitmap, transition}, this, changeQuickRedirect, false, 817, new Class[]{Bitmap.class, Transition.class}, Void.TYPE).isSupported) {
            // The background goes into the poster's image view before capture;
            // MainActivity.context must be an Activity for the metrics call below.
            this.imageView.setImageBitmap(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) MainActivity.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // scale the poster layout to the screen width
            float scale = ((float) displayMetrics.widthPixels) / ((float) width);
            // Example: a 720 x 1280 bitmap on a 1080 px wide screen gives scale 1.5 and a 1080 x
            // 1920 poster.
            int posterWidth = (int) (((float) width) * scale);
            int posterHeight = (int) (((float) height) * scale);
            View frameView = this.posterView.findViewById(2131230931);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
            // The frame is 90% of the poster width and 0.42 of that tall, with a bottom margin of
            // 30 scaled: 972 x 408 with margin 45 in the example.
            layoutParams.width = (int) (((double) posterWidth) * 0.9d);
            layoutParams.height = (int) (((double) layoutParams.width) * 0.42d);
            layoutParams.bottomMargin = (int) (30.0f * scale);
            frameView.setLayoutParams(layoutParams);
            int frameHeight = layoutParams.height;
            int frameWidth = layoutParams.width;
            // The frame is centred horizontally, so its right edge is half the spare width plus
            // its own width: 54 + 972 = 1026; bottom 1920 - 45 = 1875 and top 1875 - 408 = 1467.
            int frameRight = (int) ((posterWidth - frameWidth) * 0.5d + (double) frameWidth);
            int frameBottom = posterHeight - layoutParams.bottomMargin;
            int frameTop = frameBottom - frameHeight;
            TextView textView = (TextView) this.posterView.findViewById(2131231331);
            // Unit 0 is pixels, so text sizes follow the scale: 30 x 1.5 = 45 px.
            textView.setTextSize(0, 30.0f * scale);
            ViewGroup.LayoutParams layoutParams2 = textView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) layoutParams2;
            int textMargin = (int) (48.0f * scale);
            layoutParams3.topMargin = textMargin;
            layoutParams3.leftMargin = textMargin;
            textView.setLayoutParams(layoutParams2);
            TextView textView2 = (TextView) this.posterView.findViewById(2131231330);
            textView2.setTextSize(0, 30.0f * scale);
            ViewGroup.LayoutParams layoutParams4 = textView2.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) layoutParams4;
            layoutParams5.topMargin = textMargin;
            // The first text view gets size and margins but no text here; this one sits at the
            // same top margin with no left margin and shows the label.
            layoutParams5.leftMargin = 0;
            textView2.setLayoutParams(layoutParams4);
            textView2.setText(this.data.label);
            ImageView iconView = (ImageView) this.posterView.findViewById(2131230908);
            RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            // The icon is 120 scaled square and its top margin equals its size, 180 px each at
            // scale 1.5.
            int iconSize = (int) (120.0f * scale);
            layoutParams6.width = iconSize;
            layoutParams6.height = iconSize;
            layoutParams6.topMargin = iconSize;
            layoutParams6.leftMargin = (int) (36.0f * scale);
            iconView.setLayoutParams(layoutParams6);
            TextView textView3 = (TextView) this.posterView.findViewById(2131231299);
            textView3.setTextSize(0, 30.0f * scale);
            ViewGroup.LayoutParams layoutParams7 = textView3.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) layoutParams7;
            layoutParams8.topMargin = (int) (110.0f * scale);
            layoutParams8.leftMargin = (int) (24.0f * scale);
            textView3.setLayoutParams(layoutParams7);
            textView3.setText(this.data.name);
            TextView textView4 = (TextView) this.posterView.findViewById(2131230860);
            textView4.setTextSize(0, scale * 26.0f);
            ViewGroup.LayoutParams layoutParams9 = textView4.getLayoutParams();
            // The description width is fixed at 290 scaled, 435 px in the example.
            layoutParams9.width = (int) (290.0f * scale);
            RelativeLayout.LayoutParams layoutParams10 = (RelativeLayout.LayoutParams) layoutParams9;
            layoutParams10.topMargin = (int) (scale * 170.0f);
            layoutParams10.leftMargin = (int) (24.0f * scale);
            textView4.setLayoutParams(layoutParams9);
            textView4.setText(this.data.description);
            // The view has no parent, so it is sized by hand. It is measured with width exactly
            // posterWidth (1073741824 is EXACTLY) and height at most posterHeight
            // (Integer.MIN_VALUE is AT_MOST), then laid out to the measured size.
            this.posterView.layout(0, 0, posterWidth, posterHeight);
            this.posterView.measure(View.MeasureSpec.makeMeasureSpec(posterWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(posterHeight, Integer.MIN_VALUE));
            View view = this.posterView;
            view.layout(0, 0, view.getMeasuredWidth(), this.posterView.getMeasuredHeight());
            new RequestOptions().fitCenter();
            RequestOptions bitmapTransform = RequestOptions.bitmapTransform(new CircleCrop());
            // frameHeight goes into the target's width parameter; iconView is passed both as the
            // Glide view and as the target's imageView.
            Glide.with(MainActivity.context).asBitmap().load(GameConfig.avatarUrl).apply(bitmapTransform).into(new PosterBitmapTarget(this, iconView, scale, frameRight, frameTop, frameHeight, iconView));
        }
    }
}
