/*
 * Builds the bitmaps for one share poster page and writes the finished poster to disk.
 * setRoundedImage clips an image to rounded corners before showing it, captureView renders a
 * laid-out view onto a white bitmap, and createQrCode turns text into a black-and-white QR bitmap.
 * saveShareImage reads the shareBitmap field, so that field must already hold the poster when the
 * share button in ShareOverlay asks for the file path. Every method first offers its call to the
 * Robust PatchProxy and returns the patch result when a loaded patch handles it.
 */
package app.poster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import app.config.GameConfig;
import app.share.AppConfig;
import app.tracker.ToastLogger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 单页分享海报 fragment
 */
public class ShareFragment extends BasePosterFragment {
    /**
     * Holds the loaded patch, if any. While it is null, each PatchProxy.proxy call reports
     * isSupported as false and the method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public ImageView imageView;
    /**
     * This is the poster image that saveShareImage compresses. When it is null, saving ends with a
     * toast and an empty path.
     */
    public Bitmap shareBitmap;

    @Override
    public void setRoundedImage(Bitmap loadedImage, ImageView imageView) {
        if (PatchProxy.proxy(new Object[]{loadedImage, imageView}, this, changeQuickRedirect, false, 813, new Class[]{Bitmap.class, ImageView.class}, Void.TYPE).isSupported) {
            return;
        }
        // A second proxy point can replace only the rounding step. The patched bitmap is still
        // handed to imageView below.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{loadedImage}, this, changeQuickRedirect, false, 814, new Class[]{Bitmap.class}, Bitmap.class);
        if (result.isSupported) {
            loadedImage = (Bitmap) result.result;
        } else {
            try {
                // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
                Bitmap output = Bitmap.createBitmap(loadedImage.getWidth(),
                        loadedImage.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                final RectF rectF = new RectF(new Rect(0, 0, loadedImage.getWidth(), loadedImage.getHeight()));
                final float roundPx = 30;

                paint.setAntiAlias(true);
                // Clears the new bitmap to fully transparent before the mask is drawn.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(Color.BLACK);
                // The black rounded rectangle with a 30 px radius serves only as a mask, and its
                // colour never shows in the result.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                // SRC_IN keeps source pixels only where the mask already has alpha, so the image
                // takes the rounded shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(loadedImage, new Rect(0, 0, loadedImage.getWidth(), loadedImage.getHeight()), rect, paint);
                loadedImage = output;
            } catch (Exception e) {

            }
        }
        // When rounding throws, loadedImage still holds the unrounded input, and that input is
        // what gets shown.
        imageView.setImageBitmap(loadedImage);
    }

    @Override
    public String saveShareImage() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 808, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (shareBitmap != null) {
            // The folder sits under the app's external cache directory, in the subfolder named by
            // GameConfig.shareDir.
            String fileFolder = AppConfig.getInstance().context.getExternalCacheDir() + File.separator + GameConfig.shareDir;
            File folder = new File(fileFolder);
            if (!folder.exists()) {//如果文件夹不存在
                // mkdir creates only the last level, and its parent is the cache directory itself.
                folder.mkdir();//创建文件夹
            }
            // The file name is fixed, so every save overwrites the previous poster in the same
            // folder.
            String fileName = "share_img.jpg";
            File infoFile = new File(folder, fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(infoFile);
                // JPEG quality 60 out of 100 gives a smaller, lossy file.
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fileFolder + "/" + fileName;
        }
        // This is reached only when shareBitmap is null, and the empty string is then returned as
        // the path.
        ToastLogger.showToast("当前分享生成出错，无可用图片");
        return "";
    }

    /**
     * Renders the view into a new bitmap on a white background. It returns null with a toast when
     * the view has no size yet.
     */
    public final Bitmap captureView(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 811, new Class[]{View.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        // The drawing-cache settings apply for the length of the call. The cache is destroyed at
        // the end, whichever branch ran.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap;
        // A patch can replace just the drawing, while the cache setup above and the teardown below
        // still run.
        PatchProxyResult drawResult = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 812, new Class[]{View.class}, Bitmap.class);
        if (drawResult.isSupported) {
            bitmap = (Bitmap) drawResult.result;
        } else {
            final int w4ms = view.getWidth();
            final int h4ms = view.getHeight();
            // A view that has not been laid out reports 0 for width or height, and createBitmap
            // rejects a size of 0 or less.
            if (w4ms > 0 && h4ms > 0) {
                final Bitmap bitmap2 = Bitmap.createBitmap(w4ms, h4ms,
                        Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap2);
                canvas.drawColor(Color.WHITE);
                // Lays the view out where it is at its current size; draw() puts it at (0,0) on the
                // canvas.
                view.layout(view.getLeft(), view.getTop(), view.getLeft() + w4ms, view.getTop() + h4ms);
                view.draw(canvas);
                bitmap = bitmap2;
            } else {
                ToastLogger.showToast("view's width or height are <= 0");
                bitmap = null;
            }
        }
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 生成二维码; null when the content does not fit in one.
     */
    public final Bitmap createQrCode(String content, int w, int h) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{content, new Integer(w), new Integer(h)}, this, changeQuickRedirect, false, 816, new Class[]{String.class, Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        //创建二维码需要的ITEM
        BitMatrix matrix = null;
        //用于设置QR二维码参数
        Hashtable<EncodeHintType, Object> qrParam = new Hashtable<>();
        //设置字符编码
        qrParam.put(EncodeHintType.CHARACTER_SET, "utf-8");
        //设置QR二维码边框空白区域大小
        qrParam.put(EncodeHintType.MARGIN, 0);
        try {
            //生成二维码矩阵
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, w, h, qrParam);
        } catch (WriterException e1) {
            e1.printStackTrace();
            // No code fits the content: the poster goes without one.
            return null;
        }
        // The matrix size comes from the writer and can differ from w and h. For that reason the
        // bitmap is sized from the matrix rather than from the request.
        int matrixWidth = matrix.getWidth();
        int matrixHeigh = matrix.getHeight();
        //用于储存colors的像素点
        int[] pixels = new int[matrixWidth * matrixHeigh];
        // Pixels are stored row by row. With a matrix width of 200, module (x=3, y=2) lands at
        // index 2*200+3 = 403.
        for (int y = 0; y < matrixHeigh; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (matrix.get(x, y)) {
                    //按照矩阵内容设置像素点
                    pixels[y * matrixWidth + x] = 0xff000000;
                } else {
                    //设置背景颜色
                    pixels[y * matrixWidth + x] = 0xffffffff;
                }
            }
        }
        // RGB_565 has no alpha channel, which is enough here because every pixel is opaque black
        // or white.
        Bitmap twoBitmap = Bitmap.createBitmap(matrixWidth, matrixHeigh, Bitmap.Config.RGB_565);
        twoBitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeigh);
        return twoBitmap;
    }
}
