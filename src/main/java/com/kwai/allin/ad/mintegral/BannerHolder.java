/*
 * Mutable state for one banner ad request: the SDK banner view and size, request parameters, a
 * weak handle to the hosting activity, the ad position, the caller's listener with its call-origin
 * code, and a load flag. Expiry timing comes from MintegralHolder, and every setLoadSuccess call
 * here refreshes its timestamp, so isCacheAdExp measures time since the last load report.
 */
package com.kwai.allin.ad.mintegral;

import android.app.Activity;

import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MTGBannerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BannerHolder extends MintegralHolder {

    private Position mPosition;
    private MTGBannerView mBannerView;
    private BannerSize mBannerSize;
    /**
     * Starts as an empty map so getParams does not return null, and setParams keeps that by
     * ignoring a null argument.
     */
    private Map<String, Object> mParams = new HashMap<>();
    private WeakReference<Activity> mWeakActivity;
    private OnADListener mOnADListener;
    private int mCallFrom;
    private boolean mLoadSuccess;

    public MTGBannerView getBannerView() {
        return mBannerView;
    }

    public void setBannerView(MTGBannerView bannerView) {
        mBannerView = bannerView;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void setParams(Map<String, Object> params) {
        mParams = params == null ? mParams : params;
    }

    public WeakReference<Activity> getWeakActivity() {
        return mWeakActivity;
    }

    /**
     * Wraps the activity in a WeakReference, so the holder does not keep it from being garbage
     * collected; callers must check get() for null.
     */
    public void setWeakActivity(Activity weakActivity) {
        mWeakActivity = new WeakReference<>(weakActivity);
    }

    /**
     * Always records callFrom, but keeps the previous listener when the new one is null, so a
     * refresh call cannot drop a registered listener.
     */
    public void updateListener(int callFrom, OnADListener onADListener) {
        mCallFrom = callFrom;
        if (onADListener != null) {
            mOnADListener = onADListener;
        }
    }

    public int getCallFrom() {
        return mCallFrom;
    }

    public void setCallFrom(int callFrom) {
        mCallFrom = callFrom;
    }

    public OnADListener getOnADListener() {
        return mOnADListener;
    }

    public void setOnADListener(OnADListener onADListener) {
        mOnADListener = onADListener;
    }

    public Position getPosition() {
        return mPosition;
    }

    public void setPosition(Position position) {
        mPosition = position;
    }

    public boolean isLoadSuccess() {
        return mLoadSuccess;
    }

    @Override
    public void setLoadSuccess(boolean loadSuccess) {
        // Calling super resets the inherited load timestamp whatever value is passed, so even
        // false restarts the expiry window.
        super.setLoadSuccess(loadSuccess);
        mLoadSuccess = loadSuccess;
    }

    public BannerSize getBannerSize() {
        return mBannerSize;
    }

    public void setBannerSize(BannerSize bannerSize) {
        mBannerSize = bannerSize;
    }
}
