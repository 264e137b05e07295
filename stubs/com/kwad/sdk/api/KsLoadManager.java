/* Stand-in for the Kwai ad SDK: only the members this library calls. */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Loads answer on the main looper: an error before init or for a bad posId, else adNum ads. */
public class KsLoadManager {
    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> adList);
    }

    private interface Answer {
        void error(int code, String msg);

        void load(int count);
    }

    KsLoadManager() {
    }

    public void loadFullScreenVideoAd(KsScene scene, final FullScreenVideoAdListener listener) {
        answer(scene, new Answer() {
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }

            public void load(int count) {
                List<KsFullScreenVideoAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsFullScreenVideoAd());
                }
                listener.onRequestResult(count);
                listener.onFullScreenVideoAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        answer(scene, new Answer() {
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }

            public void load(int count) {
                List<KsRewardVideoAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsRewardVideoAd());
                }
                listener.onRequestResult(count);
                listener.onRewardVideoAdLoad(ads);
            }
        });
    }

    public void loadSplashScreenAd(KsScene scene, final SplashScreenAdListener listener) {
        answer(scene, new Answer() {
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }

            public void load(int count) {
                listener.onRequestResult(1);
                listener.onSplashScreenAdLoad(new KsSplashScreenAd());
            }
        });
    }

    public void loadConfigFeedAd(final KsScene scene, final FeedAdListener listener) {
        answer(scene, new Answer() {
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }

            public void load(int count) {
                List<KsFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsFeedAd(scene));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadDrawAd(KsScene scene, final DrawAdListener listener) {
        answer(scene, new Answer() {
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }

            public void load(int count) {
                List<KsDrawAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsDrawAd());
                }
                listener.onDrawAdLoad(ads);
            }
        });
    }

    private void answer(final KsScene scene, final Answer answer) {
        final boolean init = KsAdSDK.getContext() != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only these two checks can fail a load here, whereas the real SDK requests ads
                // from its server and can also fail for network errors or no fill.
                if (!init) {
                    answer.error(10001, "sdk not init");
                } else if (scene == null || scene.posId <= 0) {
                    answer.error(10002, "invalid posId");
                } else {
                    answer.load(scene.adNum);
                }
            }
        });
    }
}
