/*
 * Holds the state of one rewarded ad request: slot id, parameters, the listener with its
 * call-origin code, an ad type value, the RewardVideoProxy that loads and shows it, and a load
 * flag, with expiry timing from MintegralHolder.
 */
package com.kwai.allin.ad.mintegral;

import android.util.Pair;

import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;

import java.util.HashMap;
import java.util.Map;

public class RewardHolder extends MintegralHolder {

    private int mCallFrom;
    private String mSlotId = "";
    private Map<String, Object> mParams = new HashMap<>();
    private OnADListener mOnADListener;
    private int mType;
    private RewardVideoProxy mRewardVideoProxy;

    /**
     * Static, so one map is shared by every RewardHolder and keyed by slot id; each entry pairs a
     * call-origin code with a reward listener.
     */
    private static Map<String, Pair<Integer, OnADRewardListener>> listeners = new HashMap<>(1);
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
        mParams = params;
    }

    public OnADListener getOnADListener() {
        return mOnADListener;
    }

    public void setOnADListener(OnADListener onADListener) {
        mOnADListener = onADListener;
    }

    /**
     * callFrom is always replaced; the listener is replaced only when the new one is non-null.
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
        // super resets the inherited load timestamp on every call, so the expiry window restarts
        // here.
        super.setLoadSuccess(loadSuccess);
        isLoadSuccess = loadSuccess;
    }

    /**
     * A null listener is ignored; otherwise the entry for slotId is replaced, so the latest caller
     * for a slot wins.
     */
    public void updateOnADRewardListener(String slotId, int callFrom, OnADRewardListener listener) {
        if (listener != null) {
            listeners.put(slotId, Pair.create(callFrom, listener));
        }
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public RewardVideoProxy getRewardVideoProxy() {
        return mRewardVideoProxy;
    }

    public void setRewardVideoProxy(RewardVideoProxy rewardVideoProxy) {
        mRewardVideoProxy = rewardVideoProxy;
    }

}
