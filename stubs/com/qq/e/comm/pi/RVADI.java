// Stand-in for the GDT (Tencent) ad SDK: the delegate a rewarded video keeps its loaded ad in.
package com.qq.e.comm.pi;

public interface RVADI {
}
