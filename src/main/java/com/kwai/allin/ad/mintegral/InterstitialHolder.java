/*
 * Holds the state of one interstitial ad: the SDK interstitial handler, slot id, request
 * parameters, the listener with its call-origin code and a load flag, plus expiry timing inherited
 * from MintegralHolder.
 */
package com.kwai.allin.ad.mintegral;

import com.kwai.allin.ad.OnADListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;
import java.util.Map;

public class InterstitialHolder extends MintegralHolder {

    private MTGInterstitialHandler mMTGInterstitialHandler;
    private int mCallFrom;
    private String mSlotId = "";
    private Map<String, Object> mParams =  new HashMap<>();
    private OnADListener mOnADListener;
    private boolean isLoadSuccess;

    public MTGInterstitialHandler getMTGInterstitialHandler() {
        return mMTGInterstitialHandler;
    }

    public void setMTGInterstitialHandler(MTGInterstitialHandler interstitialHandler) {
        mMTGInterstitialHandler = interstitialHandler;
    }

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
        // Stores the argument as given, so a null here makes getParams return null instead of the
        // empty map it starts with.
        mParams = params;
    }

    public OnADListener getOnADListener() {
        return mOnADListener;
    }

    public void setOnADListener(OnADListener onADListener) {
        mOnADListener = onADListener;
    }

    /**
     * Always overwrites callFrom; a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADListener listener){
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
        // Calling super first refreshes the base load timestamp, restarting the expiry window, for
        // any value passed.
        super.setLoadSuccess(loadSuccess);
        isLoadSuccess = loadSuccess;
    }
}
