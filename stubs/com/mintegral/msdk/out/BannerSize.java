/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk.out;

/** Type 5 is a custom size: width and height as given. */
public class BannerSize {
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
