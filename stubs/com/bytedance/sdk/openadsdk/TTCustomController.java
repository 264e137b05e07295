/* Stand-in for the bytedance ad SDK: only the members this library calls. */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUseWriteExternal() {
        return true;
    }
}
