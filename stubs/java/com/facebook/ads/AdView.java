// Stand-in for Facebook Audience Network's banner AdView: an empty view; every load answers no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    /**
     * adSize is ignored, and the view stays empty. The real banner fills the height it names.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        AdRequests.load("banner", this, listener);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
