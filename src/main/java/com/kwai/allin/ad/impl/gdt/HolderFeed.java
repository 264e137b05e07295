/*
 * Holds one loaded NativeExpressADView with its slot id, Position, listener, call source, optional
 * params and a weak reference to the hosting activity. FeedAdProxy creates it on load and looks it
 * up for each later event. Cache expiry is measured against feedExpTime.
 */
package com.kwai.allin.ad.impl.gdt;

import android.app.Activity;

import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * feedView管理类
 */
public class HolderFeed extends GdtHolder {
    private final String slotId;
    private final Position position;
    /**
     * Not final because updateListener can swap it, which redirects FeedAdProxy's exposure, click
     * and close events.
     */
    private OnADListener onADListener;
    private final NativeExpressADView tempFeed;
    private int mCallFrom;
    /**
     * Stays false until setLoadSuccess(true) is called.
     */
    private boolean mLoadSuccess;
    private Map<String, Object> params;
    /**
     * The WeakReference lets the activity be garbage-collected while this holder is cached. It
     * stays null until addActivity is called, so getWeakAct can return null.
     */
    private WeakReference<Activity> mWeakAct;
    public HolderFeed(String slotId, NativeExpressADView tempFeed, Position position, OnADListener onADListener, int callFrom){
        this.slotId = slotId;
        this.tempFeed = tempFeed;
        this.position = position;
        this.onADListener = onADListener;
        this.mCallFrom = callFrom;
    }

    public void setParams(Map<String, Object> params){
        this.params = params;
    }

    public Map<String, Object> getParams(){
        return params;
    }

    public String getSlotId() {
        return slotId;
    }

    public Position getPosition() {
        return position;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public NativeExpressADView getTempFeed() {
        return tempFeed;
    }

    public void addActivity(Activity activity){
        mWeakAct = new WeakReference<>(activity);
    }

    // 获取activity
    public WeakReference<Activity> getWeakAct() {
        return mWeakAct;
    }

    // 广告素材加载成功
    public boolean isLoadSuccess() {
        return mLoadSuccess;
    }

    @Override
    public void setLoadSuccess(boolean success) {
        // Calls the base first, so the load time is stamped along with the flag.
        super.setLoadSuccess(success);
        this.mLoadSuccess = success;
    }

    @Override
    public int getCacheExpTime() {
        // feedExpTime is 43 minutes, and GdtHolder.changeExpTime does not divide it.
        return feedExpTime;
    }

    public int getCallFrom() {
        return mCallFrom;
    }

    /**
     * callFrom is always replaced, but the listener only when non-null, so passing null keeps the
     * previous one.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.mCallFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
