// Stand-in for the Wear OS watch-face framework's WatchFaceStyle (not served): how the system decorates the face.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    private final int statusBarGravity;
    private final boolean acceptsTapEvents;
    private final int accentColor;

    private WatchFaceStyle(Builder builder) {
        statusBarGravity = builder.statusBarGravity;
        acceptsTapEvents = builder.acceptsTapEvents;
        accentColor = builder.accentColor;
    }

    public int getStatusBarGravity() {
        return statusBarGravity;
    }

    public boolean getAcceptsTapEvents() {
        return acceptsTapEvents;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public static class Builder {
        private int statusBarGravity;
        private boolean acceptsTapEvents;
        private int accentColor;

        public Builder(Service service) {
        }

        public Builder setStatusBarGravity(int gravity) {
            statusBarGravity = gravity;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            acceptsTapEvents = accepts;
            return this;
        }

        public Builder setAccentColor(int color) {
            accentColor = color;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
