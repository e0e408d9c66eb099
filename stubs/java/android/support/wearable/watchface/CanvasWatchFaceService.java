// Stand-in for the Wear OS watch-face framework's CanvasWatchFaceService (not served), built on the real
// WallpaperService. invalidate() draws a frame through onDraw(canvas, bounds) on the engine's surface; the
// minute tick comes from ACTION_TIME_TICK; isVisible() follows onVisibilityChanged; the device enters and
// leaves ambient mode through onCommand(COMMAND_AMBIENT_MODE) with the boolean extra EXTRA_AMBIENT.
package android.support.wearable.watchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends WallpaperService {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;
    public static final String COMMAND_AMBIENT_MODE = "android.support.wearable.watchface.AMBIENT_MODE";
    public static final String EXTRA_AMBIENT = "ambient";

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {
        private final Handler drawHandler = new Handler(Looper.getMainLooper());
        private final Runnable drawRunnable = this::draw;
        private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTimeTick();
            }
        };
        private boolean ambient;
        private boolean visible;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        @Override
        public void onDestroy() {
            drawHandler.removeCallbacks(drawRunnable);
            unregisterReceiver(timeTickReceiver);
            super.onDestroy();
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            if (COMMAND_AMBIENT_MODE.equals(action) && extras != null) {
                boolean inAmbientMode = extras.getBoolean(EXTRA_AMBIENT);
                if (inAmbientMode != ambient) {
                    ambient = inAmbientMode;
                    onAmbientModeChanged(inAmbientMode);
                }
            }
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        /**
         * Nothing in this stub ever calls onTapCommand. The real Engine delivers taps to it when
         * the watch face style accepts tap events.
         */
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public final boolean isInAmbientMode() {
            return ambient;
        }

        /**
         * The style is dropped here, so it changes nothing on screen. The real Engine passes it to
         * the system UI.
         */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        /** Asks for a frame: onDraw runs on the next pass of the main thread. */
        public void invalidate() {
            drawHandler.removeCallbacks(drawRunnable);
            drawHandler.post(drawRunnable);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
            } catch (RuntimeException noSurface) {
                // not attached to a window yet
            }
            if (canvas != null) {
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
