/*
 * Holds one GDT unified interstitial ad together with its slot id, the caller's video listener and
 * the call source, so that its owner can store the ad after loading and later read the ad, its
 * listener and its load flag.
 */
package com.kwai.allin.ad.impl.gdt;

import com.kwai.allin.ad.OnADVideoListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

public class HolderVideo extends GdtHolder {

  private UnifiedInterstitialAD temp;
  private final String slotId;
  private OnADVideoListener onADListener;
  private int callFrom;

  public HolderVideo(String slotId, OnADVideoListener adListener, int callFrom) {
    this.slotId = slotId;
    this.onADListener = adListener;
    this.callFrom = callFrom;
  }

  public void setAD(UnifiedInterstitialAD ad) {
    this.temp = ad;
  }

  public OnADVideoListener getOnVideoADListener() {
    return onADListener;
  }

  public UnifiedInterstitialAD getTemp() {
    return temp;
  }

  public String getSlotId() {
    return slotId;
  }

  public boolean isLoadSuccess() {
    return isLoadSuccess;
  }

  public int getCallFrom() {
    return callFrom;
  }

  @Override
  public void setLoadSuccess(boolean loadSuccess) {
    super.setLoadSuccess(loadSuccess);
    // The load flag is kept both in the base holder and in this class's own field, which
    // isLoadSuccess reads.
    this.isLoadSuccess = loadSuccess;
  }

  private boolean isLoadSuccess;

  @Override
  public int getCacheExpTime() {
    return GdtHolder.interactionExpTime;
  }

  /**
   * callFrom is always replaced, but a null listener keeps the previous one.
   */
  public void updateListener(int callFrom, OnADVideoListener listener) {
    this.callFrom = callFrom;
    if (listener != null) this.onADListener = listener;
  }
}
