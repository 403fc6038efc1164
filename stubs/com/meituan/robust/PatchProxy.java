// Stand-in for the Robust hot-patch library: every instrumented method asks here first whether a patch
// replaces it. With no redirect the answer is "not supported" and the method's own body runs.
package com.meituan.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object receiver, ChangeQuickRedirect redirect,
                                         boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect == null) {
            return result;
        }
        String number = String.valueOf(methodNumber);
        if (redirect.isSupport(number, args)) {
            result.isSupported = true;
            result.result = redirect.accessDispatch(number, args);
        }
        return result;
    }
}
