// Stand-in for the Robust hot-patch library (not served by any registry): the redirect a loaded patch
// puts into a class's changeQuickRedirect field. No patch code is ever loaded here, so the fields stay null.
package com.meituan.robust;

public interface ChangeQuickRedirect {
    /** Whether the patch replaces the method with this number. */
    boolean isSupport(String methodNumber, Object[] args);

    /** Runs the replacement and returns its result. */
    Object accessDispatch(String methodNumber, Object[] args);
}
