/*
 * Holds the state of one interstitial video ad: the SDK interstitial video handler, slot id,
 * parameters, a video listener with its call-origin code and a load flag, plus expiry timing from
 * MintegralHolder.
 */
package com.kwai.allin.ad.mintegral;

import com.kwai.allin.ad.OnADVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

import java.util.HashMap;
import java.util.Map;

public class VideoHolder extends MintegralHolder {

    private int mCallFrom;
    private String mSlotId = "";
    private Map<String, Object> mParams = new HashMap<>();
    /**
     * Typed as OnADVideoListener, unlike the OnADListener the other holders keep, so callers must
     * pass the video callback interface.
     */
    private OnADVideoListener mOnADListener;
    private MTGInterstitialVideoHandler mMTGInterstitialVideoHandler;
    private boolean isLoadSuccess;

    public int getCallFrom() {
        return mCallFrom;
    }

    public void setCallFrom(int callFrom) {
        mCallFrom = callFrom;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public void setSlotId(String slotId) {
        mSlotId = slotId;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void setParams(Map<String, Object> params) {
        // Stored as given; passing null replaces the initial empty map, and getParams then returns
        // null.
        mParams = params;
    }

    public OnADVideoListener getOnADListener() {
        return mOnADListener;
    }

    public void setOnADListener(OnADVideoListener onADListener) {
        mOnADListener = onADListener;
    }

    /**
     * Always records callFrom; a null listener leaves the existing one untouched.
     */
    public void updateListener(int callFrom, OnADVideoListener listener) {
        mCallFrom = callFrom;
        if (listener != null) {
            mOnADListener = listener;
        }
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    @Override
    public void setLoadSuccess(boolean loadSuccess) {
        // The super call resets the inherited load timestamp for any argument, so false also
        // restarts the expiry window.
        super.setLoadSuccess(loadSuccess);
        isLoadSuccess = loadSuccess;
    }

    public MTGInterstitialVideoHandler getMTGInterstitialVideoHandler() {
        return mMTGInterstitialVideoHandler;
    }

    public void setMTGInterstitialVideoHandler(MTGInterstitialVideoHandler interstitialVideoHandler) {
        mMTGInterstitialVideoHandler = interstitialVideoHandler;
    }
}
