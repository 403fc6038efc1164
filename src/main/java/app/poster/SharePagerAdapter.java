/*
 * Serves a prebuilt list of ShareFragment pages to a ViewPager. The page count is the list size,
 * and page i is list element i.
 */
package app.poster;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

/**
 * 分享海报的适配器
 */
public class SharePagerAdapter extends FragmentStatePagerAdapter {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Kept by reference. ShareOverlay casts getItem results back to ShareFragment to save the
     * current poster.
     */
    public List<ShareFragment> fragments;

    public SharePagerAdapter(FragmentManager fm, List<ShareFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 821, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 820, new Class[]{Integer.TYPE}, Fragment.class);
        if (result.isSupported) {
            return (Fragment) result.result;
        }
        // Returns the stored fragment rather than a new one. The pager calls this when it creates
        // page i, so i must lie within the list.
        return fragments.get(i);
    }
}
