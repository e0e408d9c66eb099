// Stand-in for Facebook Audience Network (an ad service, not rebuilt): an ad placement.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
