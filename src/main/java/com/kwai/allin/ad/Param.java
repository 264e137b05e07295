/*
 * Holds the game's settings for the channels: app id and key, a default slot id for each ad type,
 * sizes for banner, interstitial and feed ads, and draw options. A channel falls back to the
 * default slot id when a load comes with an empty one, as GdtAd does for banner, interstitial,
 * video, reward video and feed. Sizes that are never set stay 0, and GdtAd's feed load reads 0 as
 * the SDK's full width or automatic height. requestDrawNum starts at 1, and every other field
 * starts unset.
 */
package com.kwai.allin.ad;

/** The game's settings for the channels: app id and key, default slot ids and ad sizes. */
public class Param {
    private String appId;
    /**
     * Public with no accessor, so it is read and written directly.
     */
    public String appKey;
    private boolean showNotification;
    private Boolean videoPortrait;
    private String bannerId;
    /**
     * bannerWidth and bannerHeight are public and have getters but no setters, so callers assign
     * them directly; the example uses 600 by 90.
     */
    public int bannerWidth;
    public int bannerHeight;
    private String interactId;
    private int interactWidth;
    /**
     * Like the feed sizes, 0 here means unset.
     */
    private int interactHeight;
    private String videoId;
    private String rewardVideoId;
    private String feedId;
    /**
     * GdtAd's feed load reads these two values; for example, width 640 with height 0 asks for an
     * ad 640 wide with automatic height.
     */
    private int feedWidth;
    private int feedHeight;
    private String drawId;
    /**
     * Starts at 1; the setter stores any int as given.
     */
    private int requestDrawNum = 1;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean getShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    /** null: follow the activity's orientation. */
    public Boolean getVideoPortrait() {
        return videoPortrait;
    }

    public void setVideoPortrait(Boolean videoPortrait) {
        this.videoPortrait = videoPortrait;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public String getInteractId() {
        return interactId;
    }

    public void setInteractId(String interactId) {
        this.interactId = interactId;
    }

    public int getInteractWidth() {
        return interactWidth;
    }

    public int getInteractHeight() {
        return interactHeight;
    }

    public void setInteractWidth(int width) {
        interactWidth = width;
    }

    public void setInteractHeight(int height) {
        interactHeight = height;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getRewardVideoId() {
        return rewardVideoId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public int getFeedWidth() {
        return feedWidth;
    }

    public int getFeedHeight() {
        return feedHeight;
    }

    public void setFeedWidth(int width) {
        feedWidth = width;
    }

    public void setFeedHeight(int height) {
        feedHeight = height;
    }

    public String getDrawId() {
        return drawId;
    }

    public void setDrawId(String drawId) {
        this.drawId = drawId;
    }

    public int getRequestDrawNum() {
        return requestDrawNum;
    }

    public void setRequestDrawNum(int requestDrawNum) {
        this.requestDrawNum = requestDrawNum;
    }
}
