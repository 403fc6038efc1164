// Stand-in for the Robust hot-patch library: runs the app's PatchManipulate steps on its own thread.
// It loads no code (patch classes need Robust's build plugin), so a patch that passes every step is
// still reported as not applied; every path ends in onPatchApplied, which the app's start waits for.
package com.meituan.robust;

import android.content.Context;

import java.util.List;

public class PatchExecutor extends Thread {
    private final Context context;
    private final PatchManipulate manipulate;
    private final RobustCallBack callBack;

    public PatchExecutor(Context context, PatchManipulate manipulate, RobustCallBack callBack) {
        this.context = context;
        this.manipulate = manipulate;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        Patch last = null;
        try {
            List<Patch> patches = manipulate.fetchPatchList(context);
            callBack.onPatchListFetched(patches != null, false, patches);
            if (patches != null) {
                for (Patch patch : patches) {
                    last = patch;
                    boolean exists = manipulate.ensurePatchExist(patch);
                    callBack.onPatchFetched(exists, false, patch);
                    if (exists && manipulate.verifyPatch(context, patch)) {
                        callBack.logNotify("patch verified, class loading is not available: " + patch.getName(), "PatchExecutor.run");
                    }
                }
            }
        } catch (Throwable t) {
            callBack.exceptionNotify(t, "PatchExecutor.run");
        }
        callBack.onPatchApplied(false, last);
    }
}
