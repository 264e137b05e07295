package com.kwai.allin.ad;

import android.widget.FrameLayout;

/**
 * Where a banner or feed ad goes on the window. With needFit() the ad is placed by gravity and
 * margins; otherwise the given layout params are used.
 */
public class Position {
    public int gravity;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private FrameLayout.LayoutParams params;
    private boolean needFit;
    private int expertWidth;
    private int expertHeight;

    public Position() {
    }

    public Position(FrameLayout.LayoutParams params) {
        this.params = params;
    }

    public int getGravity() {
        return gravity;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public FrameLayout.LayoutParams getParams() {
        return params;
    }

    public boolean isNeedFit() {
        return needFit;
    }

    /** Place the ad by gravity and margins, sized to the screen. */
    public void needFit() {
        needFit = true;
    }

    public int getExpertWidth() {
        return expertWidth;
    }

    public void setExpertWidth(int expertWidth) {
        this.expertWidth = expertWidth;
    }

    public int getExpertHeight() {
        return expertHeight;
    }

    public void setExpertHeight(int expertHeight) {
        this.expertHeight = expertHeight;
    }
}
