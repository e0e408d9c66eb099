// Stand-in for the Wear OS watch-face framework's WatchFaceStyle (not served): how the system decorates the face.
// There is no system here to read it, so the builder only keeps the calls' form.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static class Builder {
        public Builder(Service service) {
        }

        public Builder setStatusBarGravity(int gravity) {
            return this;
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            return this;
        }

        public Builder setAccentColor(int color) {
            return this;
        }

        /**
         * Every setting given to the builder is dropped, unlike the real builder, which keeps
         * them.
         */
        public WatchFaceStyle build() {
            return new WatchFaceStyle();
        }
    }
}
