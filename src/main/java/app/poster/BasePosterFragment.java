/*
 * Base fragment for the share-poster page: it inflates the page layout, prepares a loading dialog
 * and, for a ShareFragment, starts the poster build by loading the background image named in its
 * arguments. The loaded image flows to PosterLayoutTarget. That target sizes the poster and loads
 * a second image into PosterBitmapTarget, which composes the final bitmap back on the fragment.
 * Each step consults PatchProxy, and a supported result skips that step's body.
 */
package app.poster;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public abstract class BasePosterFragment extends Fragment {
    public static ChangeQuickRedirect changeQuickRedirect;
    public ProgressDialog loadingDialog;
    public View rootView;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        if (!PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 800, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            super.onCreate(bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, bundle}, this, changeQuickRedirect, false, 801, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        // Inflated with a null parent, so the root takes no layout params from a container; the
        // view is also kept in rootView.
        this.rootView = layoutInflater.inflate(2131427461, null);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        if (!PatchProxy.proxy(new Object[]{view, bundle}, this, changeQuickRedirect, false, 802, new Class[]{View.class, Bundle.class}, Void.TYPE).isSupported) {
            super.onViewCreated(view, bundle);
            this.loadingDialog = new ProgressDialog(getActivity());
            this.loadingDialog.setTitle("提示:");
            this.loadingDialog.setMessage("正在加载数据，请稍后");
            // This cast makes ShareFragment the only working subclass; any other subclass throws
            // ClassCastException here.
            ShareFragment shareFragment = (ShareFragment) this;
            // The nested PatchProxy checks, one per step, let a patch replace just one step:
            // finding the image view, reading arguments, inflating the poster or starting the
            // load.
            if (!PatchProxy.proxy(new Object[]{view}, shareFragment, ShareFragment.changeQuickRedirect, false, 805, new Class[]{View.class}, Void.TYPE).isSupported) {
                shareFragment.imageView = (ImageView) view.findViewById(2131230939);
                if (!PatchProxy.proxy(new Object[0], shareFragment, ShareFragment.changeQuickRedirect, false, 806, new Class[0], Void.TYPE).isSupported
                        && shareFragment.getArguments() != null) {
                    PosterData posterData = (PosterData) shareFragment.getArguments().getSerializable("dataBean");
                    if (posterData != null && !PatchProxy.proxy(new Object[]{posterData}, shareFragment, ShareFragment.changeQuickRedirect, false, 809, new Class[]{PosterData.class}, Void.TYPE).isSupported) {
                        // The poster layout is inflated from MainActivity.context with no parent;
                        // PosterLayoutTarget measures and lays it out by hand.
                        View posterView = LayoutInflater.from(MainActivity.context).inflate(2131427460, null);
                        if (!PatchProxy.proxy(new Object[]{posterView, posterData}, shareFragment, ShareFragment.changeQuickRedirect, false, 810, new Class[]{View.class, PosterData.class}, Void.TYPE).isSupported) {
                            ImageView posterImage = (ImageView) posterView.findViewById(2131230807);
                            Glide.with(MainActivity.context).asBitmap().load(posterData.imageUrl)
                                    .into(new PosterLayoutTarget(shareFragment, posterImage, posterView, posterData));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        // The boolean is passed to the patch boxed as a Byte of 1 or 0.
        if (!PatchProxy.proxy(new Object[]{new Byte(z ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 804, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            super.setUserVisibleHint(z);
        }
    }

    /** Shows the composed poster in the page's image view with rounded corners. */
    public abstract void setRoundedImage(Bitmap bitmap, ImageView imageView);

    /** Saves the composed poster for sharing; its path, or "" when there is none yet. */
    public abstract String saveShareImage();
}
