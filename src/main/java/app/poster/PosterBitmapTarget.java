/*
 * Receives the circle-cropped second image, or its failure, and finishes the poster. The icon is
 * set, the laid-out poster view is captured as a bitmap, and a QR code for the poster's code is
 * drawn onto it. The result is shown rounded and stored on the fragment as shareBitmap. Both
 * callbacks run the same composition steps.
 */
package app.poster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class PosterBitmapTarget extends BitmapImageViewTarget {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final PosterLayoutTarget layoutTarget;
    /**
     * ratio is the poster scale; ret_x, ret_y and width receive the frame's right edge, top edge
     * and height from PosterLayoutTarget.
     */
    public final float ratio;
    public final int ret_x;
    public final int ret_y;
    public final int width;
    public final ImageView imageView;

    public PosterBitmapTarget(PosterLayoutTarget layoutTarget, ImageView view, float ratio, int ret_x, int ret_y, int width, ImageView imageView) {
        super(view);
        this.layoutTarget = layoutTarget;
        this.ratio = ratio;
        this.ret_x = ret_x;
        this.ret_y = ret_y;
        this.width = width;
        this.imageView = imageView;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        if (!PatchProxy.proxy(new Object[]{drawable}, this, changeQuickRedirect, false, 819, new Class[]{Drawable.class}, Void.TYPE).isSupported) {
            super.onLoadFailed(drawable);
            // On failure a fallback drawable resource takes the icon's place before the capture.
            this.imageView.setImageResource(2131492866);
            PosterLayoutTarget posterLayoutTarget = this.layoutTarget;
            Bitmap createViewBitmap = posterLayoutTarget.helper.captureView(posterLayoutTarget.posterView);
            // The QR side is 160 scaled by ratio, for example 240 px at ratio 1.5.
            int qrSize = (int) (this.ratio * 160.0f);
            Bitmap createQrCode = this.layoutTarget.helper.createQrCode(this.layoutTarget.data.code, qrSize, qrSize);
            // With ratio 1.5, frame right 1026, top 1467 and height 408, the QR lands at x = 1026
            // - 240 - 30 = 756 and y = 1467 + (408 - 240) / 2 = 1551; a null QR bitmap is skipped.
            Canvas canvas = new Canvas(createViewBitmap);
            // QR code sits at the right of the bottom frame, centred vertically in it
            if (createQrCode != null)
                canvas.drawBitmap(createQrCode, (int) (this.ret_x - qrSize - this.ratio * 20.0f), (int) ((this.width - qrSize) * 0.5d + this.ret_y), null);
            ShareFragment shareFragment = this.layoutTarget.helper;
            shareFragment.setRoundedImage(createViewBitmap, shareFragment.imageView);
            this.layoutTarget.helper.shareBitmap = createViewBitmap;
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        if (!PatchProxy.proxy(new Object[]{bitmap, transition}, this, changeQuickRedirect, false, 818, new Class[]{Bitmap.class, Transition.class}, Void.TYPE).isSupported) {
            // super sets the loaded bitmap into the icon view first, so it is already in the view
            // when captureView runs below.
            super.onResourceReady(bitmap, transition);
            PosterLayoutTarget posterLayoutTarget = this.layoutTarget;
            Bitmap createViewBitmap = posterLayoutTarget.helper.captureView(posterLayoutTarget.posterView);
            int qrSize = (int) (this.ratio * 160.0f);
            Bitmap createQrBitmap = this.layoutTarget.helper.createQrCode(this.layoutTarget.data.getCode(), qrSize, qrSize);
            Canvas canvas = new Canvas(createViewBitmap);
            // QR code sits at the right of the bottom frame, centred vertically in it
            if (createQrBitmap != null)
                canvas.drawBitmap(createQrBitmap, (int) (this.ret_x - qrSize - this.ratio * 20.0f), (int) ((this.width - qrSize) * 0.5d + this.ret_y), null);
            ShareFragment shareFragment = this.layoutTarget.helper;
            shareFragment.setRoundedImage(createViewBitmap, shareFragment.imageView);
            this.layoutTarget.helper.shareBitmap = createViewBitmap;
        }
    }
}
