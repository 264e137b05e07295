/* Stand-in for the gdt ad SDK: only the members this library calls. */
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getSDKVersion() {
        return "4.294.1164";
    }
}
