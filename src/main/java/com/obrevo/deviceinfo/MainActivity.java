/*
 * Live wallpaper service: it creates one StatusOverlay with a font from the assets, and each
 * wallpaper engine draws that overlay. An engine redraws in a loop while visible, and stops the
 * loop when hidden or when its surface goes away. A quick double tap speaks the current time
 * through App.
 */
package com.obrevo.deviceinfo;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import util.ActivityNavigator;
import com.obrevo.Logger;

import java.util.Calendar;

import app.overlay.StatusOverlay;

@SuppressLint("ServiceCast")
public class MainActivity extends WallpaperService {

    private StatusOverlay statusOverlay;

    @Override
    public void onCreate() {
        super.onCreate();
        // The overlay is created in the service's onCreate, before any engine is created, and
        // every engine draws this same instance.
        this.statusOverlay = new StatusOverlay(this, Typeface.createFromAsset(getAssets(), "myfont.ttf"));
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes later draws skip the overlay, since every use checks it
        // first.
        if (this.statusOverlay != null) {
            this.statusOverlay.stop();
            this.statusOverlay = null;
        }
    }


    class WallpaperEngine extends Engine {

        private final Handler handler = new Handler();

        private boolean visible;
        long lastTapTime;

        private final Runnable drawRunnable = this::drawFrame;

        WallpaperEngine() {
            setTouchEventsEnabled(true);
        }

        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas can return null when the surface is not ready; then nothing is drawn,
                // but the loop still reschedules.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    if (MainActivity.this.statusOverlay != null) {
                        MainActivity.this.statusOverlay.draw(canvas);
                    }
                }
            } finally {
                // Posting in finally releases the canvas even if drawing throws.
                if (canvas != null)
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
            }
            // Removing pending callbacks first keeps at most one redraw queued, even when
            // drawFrame is also called from offset, surface or visibility events.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                // 1000 / 100 is 10 ms, a target of about 100 frames per second.
                handler.postDelayed(drawRunnable, 1000 / 100);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            drawFrame();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (MainActivity.this.statusOverlay != null) {
                // A size change resets the overlay's views before the next frame is drawn for the
                // new surface.
                MainActivity.this.statusOverlay.resetViews();
            }
            this.drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Marks the engine hidden and drops the pending frame, so drawing stops until it
            // becomes visible again.
            this.visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (!App.touchSpeakEnabled) return;
            Calendar c = Calendar.getInstance();
            long t = c.getTimeInMillis();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // a second tap within 200 ms speaks the time
                if (t - this.lastTapTime < 200) {
                    App.getInstance().speakTime();
                }
                // The time is stored on every down event, so taps at 0, 150 and 300 ms speak the
                // time twice.
                this.lastTapTime = t;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (!visible) {
                ActivityNavigator.onWallpaperHidden();
            }
            // visible is set before drawFrame so the frame it draws schedules the next one.
            this.visible = visible;
            if (visible) {
                this.drawFrame();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

    }
}
