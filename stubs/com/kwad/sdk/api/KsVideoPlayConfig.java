/* Stand-in for the Kwai ad SDK: only the members this library calls. */
package com.kwad.sdk.api;

/** How a video ad plays; skipThirtySecond makes the play end in a skip. */
public class KsVideoPlayConfig {
    boolean showLandscape;
    String showScene;
    boolean skipThirtySecond;

    public static class Builder {
        private final KsVideoPlayConfig config = new KsVideoPlayConfig();

        public Builder showLandscape(boolean showLandscape) {
            config.showLandscape = showLandscape;
            return this;
        }

        public Builder showScene(String showScene) {
            config.showScene = showScene;
            return this;
        }

        public Builder skipThirtySecond(boolean skipThirtySecond) {
            config.skipThirtySecond = skipThirtySecond;
            return this;
        }

        public KsVideoPlayConfig build() {
            return config;
        }
    }
}
