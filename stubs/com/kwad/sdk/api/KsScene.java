/* Stand-in for the Kwai ad SDK: only the members this library calls. */
package com.kwad.sdk.api;

/** A load request: position id, ad count and (feed) size in dp. */
public class KsScene {
    long posId;
    int adNum = 1;
    int width;
    int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public static class Builder {
        private final KsScene scene = new KsScene();

        public Builder(long posId) {
            scene.posId = posId;
        }

        public Builder adNum(int adNum) {
            scene.adNum = adNum;
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
