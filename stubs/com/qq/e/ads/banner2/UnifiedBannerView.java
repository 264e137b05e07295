/* Stand-in for the gdt ad SDK: only the members this library calls. */
package com.qq.e.ads.banner2;

public class UnifiedBannerView {
}
