// Stand-in for the Robust hot-patch library: the app's steps for finding, checking and fetching patches.
package com.meituan.robust;

import android.content.Context;

import java.util.List;

public abstract class PatchManipulate {
    protected abstract List<Patch> fetchPatchList(Context context);

    protected abstract boolean verifyPatch(Context context, Patch patch);

    protected abstract boolean ensurePatchExist(Patch patch);
}
