/*
 * Shows a full-screen overlay over the game activity where the player swipes between share posters
 * and shares the current one. The single instance keeps container, containerParams and overlayView
 * across calls. The first show attaches and inflates them, later shows only make them visible
 * again, and hide only sets them to GONE. show turns a JSON array into PosterData and builds one
 * ShareFragment per entry for a SharePagerAdapter. The close and share buttons report under
 * "shareImageObj" through CallbackDispatcher and then hide. All view work is posted to the UI
 * thread of MainActivity.context, which must be an AppCompatActivity.
 */
package app.poster;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.config.GameConfig;
import app.share.AppConfig;
import app.share.WxShare;
import app.tracker.ToastLogger;
import app.web.bridge.CallbackDispatcher;

import com.dortetix.h5game.MainActivity;
import com.dortetix.h5game.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Showing share imgs
 */

public class ShareOverlay {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * This is the full-screen root added once to the activity content. After that it stays
     * attached, and only its visibility changes.
     */
    public RelativeLayout container;
    public RelativeLayout.LayoutParams containerParams;

    /**
     * With container as the root, View.inflate attaches the layout to container and returns
     * container itself.
     */
    public View overlayView;

    /**
     * Declared volatile so that a thread which sees a non-null instance in the double-checked
     * getInstance also sees it fully constructed.
     */
    public volatile static ShareOverlay instance;

    public static ShareOverlay getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 823, new Class[0], ShareOverlay.class);
        if (result.isSupported) {
            return (ShareOverlay) result.result;
        }
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (ShareOverlay.class) {
                if (instance == null)
                    instance = new ShareOverlay();
            }
        }
        return instance;
    }

    /**
     * The lock covers only posting the Runnable. The overlay itself is built later on the UI
     * thread, where two quick calls run one after the other.
     */
    public synchronized void show(final JSONArray imgs, final String tips) {
        if (PatchProxy.proxy(new Object[]{imgs, tips}, this, changeQuickRedirect, false, 825, new Class[]{JSONArray.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 827, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (container == null)
                    container = new RelativeLayout(MainActivity.context);
                if (containerParams == null)
                    containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // A container kept from an earlier show already has a parent, and adding it again
                // would throw, so it is only made visible.
                if (((ViewGroup) container.getParent()) == null) {
                    ((Activity) MainActivity.context).addContentView(container, containerParams);
                } else {
                    container.setVisibility(View.VISIBLE);
                }
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                } else {
                    overlayView = View.inflate(MainActivity.context, R.layout.share_overlay, container);
                    if (overlayView == null) {
                        return;
                    }
                }
                final WindowManager wm = (WindowManager) ((Activity) MainActivity.context).getWindowManager();
                final DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int w1 = metrics.widthPixels;
                int h1 = metrics.heightPixels;
                // Sizes below are given in design units and multiplied by deviceScale, the screen
                // width in pixels divided by GameConfig.designWidth. With deviceScale 1.5, the
                // pager becomes 750 by 1800 px.
                final float deviceScale = w1 / GameConfig.designWidth;
                View view = overlayView.findViewById(R.id.share_rl_bg);
                final ViewPager viewPager = overlayView.findViewById(R.id.vp_img);
                RelativeLayout.LayoutParams viewPagerLp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                viewPagerLp.height = (int) (1200 * deviceScale);
                viewPagerLp.width = (int) (500 * deviceScale);
                viewPager.setLayoutParams(viewPagerLp);
                // The background forwards every touch to the pager, so swipes outside the narrow
                // pager still change pages. The pager's return value decides whether the event is
                // consumed.
                view.setOnTouchListener(new View.OnTouchListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 828, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                        if (result.isSupported) {
                            return (Boolean) result.result;
                        }
                        return viewPager.dispatchTouchEvent(event);
                    }
                });
                // Passing true makes the pager draw its pages in reverse order, and
                // ScalePageTransformer shrinks the pages beside the current one.
                viewPager.setPageTransformer(true, new ScalePageTransformer());
                List<PosterData> posterDataList = new ArrayList<>();
                // An entry that is not an object, or that lacks code, shareUrl or imgUrl, throws
                // JSONException and is skipped. Missing title and desc fall back to defaults built
                // from the nickname and display_name. For example, an array of three objects with
                // one missing imgUrl yields two posters.
                for (int i = 0; i < imgs.length(); i++) {
                    try {
                        JSONObject jsonObject = imgs.getJSONObject(i);
                        String shareTitle, shareDescription;
                        if (jsonObject.has("title"))
                            shareTitle = jsonObject.getString("title");
                        else
                            shareTitle = "Hi,我是" + GameConfig.nickname;
                        if (jsonObject.has("desc"))
                            shareDescription = jsonObject.getString("desc");
                        else
                            shareDescription = "跟我一起玩" + AppConfig.getInstance().getString("display_name") + "吧，还有很多金币送给你哦！";
                        String code = jsonObject.getString("code");
                        String shareUrl = jsonObject.getString("shareUrl");
                        String imgUrl = jsonObject.getString("imgUrl");
                        posterDataList.add(new PosterData(imgUrl, shareUrl, shareTitle, shareDescription, code));
                    } catch (JSONException e) {
                        continue;
                    }
                }
                final List<ShareFragment> fragments = new ArrayList<>();
                for (int i = 0; i < posterDataList.size(); i++) {
                    PosterData posterData = posterDataList.get(i);
                    // A patch on the static ShareFragment slot can supply the fragment. Otherwise
                    // the poster data travels in the fragment arguments under the key "dataBean".
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{posterData}, null, ShareFragment.changeQuickRedirect, true, 807, new Class[]{PosterData.class}, ShareFragment.class);
                    ShareFragment imgFragment;
                    if (result.isSupported) {
                        imgFragment = (ShareFragment) result.result;
                    } else {
                        imgFragment = new ShareFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dataBean", posterData);
                        imgFragment.setArguments(bundle);
                    }
                    fragments.add(imgFragment);
                }
                // Keeps every poster page alive, so swiping never destroys and recreates one.
                // ViewPager raises a limit below 1, as with an empty list, to its default of 1.
                viewPager.setOffscreenPageLimit(posterDataList.size());
                // Each show builds a new adapter over the fresh fragment list, replacing the
                // adapter from an earlier show.
                SharePagerAdapter sharePagerAdapter = new SharePagerAdapter(((AppCompatActivity) MainActivity.context).getSupportFragmentManager(), fragments);
                viewPager.setAdapter(sharePagerAdapter);
                // The pager is reused: the listener of an earlier show goes first.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onPageScrolled(int i, float positionOffset, int i1) {
                        if (PatchProxy.proxy(new Object[]{new Integer(i), new Float(positionOffset), new Integer(i1)}, this, changeQuickRedirect, false, 829, new Class[]{Integer.TYPE, Float.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Redraws the pager at every scroll step while the pages move and rescale.
                        viewPager.invalidate();
                    }

                    @Override
                    public void onPageSelected(int i) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                View viewContainer = overlayView.findViewById(R.id.share_rl_img_container);
                RelativeLayout.LayoutParams viewContainerLp = (RelativeLayout.LayoutParams) viewContainer.getLayoutParams();
                // The image strip is designWidth design units wide, and its height is 0.42 of that
                // width, so a 1000 px width gives 420 px.
                viewContainerLp.width = (int) (GameConfig.designWidth * deviceScale);
                viewContainerLp.height = (int) (viewContainerLp.width * 0.42);
                viewContainer.setLayoutParams(viewContainerLp);
                ImageView close = (ImageView) overlayView.findViewById(R.id.close_btn);
                RelativeLayout.LayoutParams closeLp = (RelativeLayout.LayoutParams) close.getLayoutParams();
                // The close button is 60 design units square with 20-unit top and right margins.
                // With deviceScale 1.5 that is 90 px with 30 px margins.
                closeLp.width = (int) (60 * deviceScale);
                closeLp.height = (int) (60 * deviceScale);
                closeLp.topMargin = (int) (20 * deviceScale);
                closeLp.rightMargin = (int) (20 * deviceScale);
                close.setLayoutParams(closeLp);

                close.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View view) {
                        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 830, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Closing reports 0 and "fail" under "shareImageObj" before hiding.
                        CallbackDispatcher.dispatch("shareImageObj", 0, "fail", true);
                        ShareOverlay.this.hide();
                    }
                });
                final View shareBtn = overlayView.findViewById(R.id.share_iv_btn);
                RelativeLayout.LayoutParams shareBtnLp = (RelativeLayout.LayoutParams) shareBtn.getLayoutParams();
                shareBtnLp.width = (int) (120 * deviceScale);
                shareBtnLp.height = (int) (200 * deviceScale);
                shareBtnLp.topMargin = (int) (58 * deviceScale);
                shareBtn.setLayoutParams(shareBtnLp);
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View view) {
                        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 831, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The flip animation is loaded fresh on each tap and targets the button
                        // itself.
                        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.context, R.animator.coin_flip_animation);
                        animatorSet.setTarget(shareBtn);
                        animatorSet.start();
                        try {
                            // Saves the poster of the page now shown and passes its file path to
                            // WxShare.shareImage along with 0 and GameConfig.openId. The fragment
                            // comes back from the adapter's list by index.
                            WxShare.shareImage(((ShareFragment) ((SharePagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).saveShareImage(), 0, GameConfig.openId);
                            // Success is reported as soon as shareImage returns, and any exception
                            // on the way reports failure instead. Both paths hide the overlay.
                            CallbackDispatcher.dispatch("shareImageObj", 1, "success", true);
                            ShareOverlay.this.hide();
                        } catch (Exception e) {
                            ToastLogger.showToast("分享出现异常");
                            CallbackDispatcher.dispatch("shareImageObj", 0, "fail", true);
                            ShareOverlay.this.hide();
                        }

                    }
                });
                ImageView shareImg = (ImageView) overlayView.findViewById(R.id.share_iv_img);
                RelativeLayout.LayoutParams shareImgLp = (RelativeLayout.LayoutParams) shareImg.getLayoutParams();
                shareImgLp.width = (int) (88 * deviceScale);
                shareImgLp.height = (int) (88 * deviceScale);
                shareImg.setLayoutParams(shareImgLp);
                TextView shareTip = (TextView) overlayView.findViewById(R.id.tip_tv_tip);
                // Text sizes are set in raw pixels so they follow deviceScale rather than the
                // system font scale. For example, 30 design units at scale 1.5 give 45 px.
                shareTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * deviceScale);
                RelativeLayout.LayoutParams shareTipLp = (RelativeLayout.LayoutParams) shareTip.getLayoutParams();
                shareTipLp.topMargin = (int) (20 * deviceScale);
                TextView shareTitle = (TextView) overlayView.findViewById(R.id.share_tv_title);
                shareTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * deviceScale);
                RelativeLayout.LayoutParams shareTitleLp = (RelativeLayout.LayoutParams) shareTitle.getLayoutParams();
                shareTitleLp.topMargin = (int) (20 * deviceScale);
                // The title line shows the tips text passed to show.
                shareTitle.setText(tips);
            }
        });
    }

    public boolean isShowing() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 824, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Returns true only when the container exists, has a parent and is VISIBLE. After hide it
        // stays attached but is GONE, so this returns false.
        return !(container == null || container.getParent() == null || container.getVisibility() != View.VISIBLE);
    }

    /**
     * Hides on the UI thread without detaching anything, so the next show reuses the same
     * container and views.
     */
    public void hide() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 826, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 832, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Before the first show the container is null, and hide does nothing.
                if (container != null) {
                    container.setVisibility(View.GONE);
                    if (overlayView != null)
                        overlayView.setVisibility(View.GONE);
                }
            }
        });
    }
}
