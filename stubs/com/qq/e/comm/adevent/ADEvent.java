// Stand-in for the GDT (Tencent) ad SDK: an event the SDK reports to its listeners.
package com.qq.e.comm.adevent;

import java.util.Arrays;

public class ADEvent {
    private final int type;
    private final Object[] params;

    public ADEvent(int type, Object... params) {
        this.type = type;
        this.params = params;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ADEvent{type=" + type + ", params=" + Arrays.toString(params) + "}";
    }
}
