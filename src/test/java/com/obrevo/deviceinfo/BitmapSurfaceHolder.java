package com.obrevo.deviceinfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;

/**
 * The wallpaper's surface for tests and the launcher: each lockCanvas hands out a Canvas over a
 * new Bitmap of the surface's size, kept as the frame drawn. Robolectric has no window manager to
 * give an engine a real surface, so start() puts this holder where the system keeps the engine's
 * own holder (the one Engine.getSurfaceHolder() returns) and then calls the engine as the system
 * does when the wallpaper is shown.
 */
public class BitmapSurfaceHolder extends BaseSurfaceHolder {

    public WallpaperService.Engine engine;
    /** The last frame drawn, and its canvas. */
    public Bitmap bitmap;
    public Canvas canvas;
    public int frames;

    public static BitmapSurfaceHolder start(WallpaperService service, int width, int height) throws Exception {
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
        holder.engine = service.onCreateEngine();
        Field field = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        field.setAccessible(true);
        field.set(holder.engine, holder);
        holder.engine.onCreate(holder);
        holder.engine.onSurfaceCreated(holder);
        holder.resize(width, height);
        holder.engine.onVisibilityChanged(true);
        return holder;
    }

    /** The surface gets a new size, as on a rotation. */
    public void resize(int width, int height) {
        setSurfaceFrameSize(width, height);
        engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, width, height);
    }

    @Override
    public Canvas lockCanvas() {
        frames++;
        bitmap = Bitmap.createBitmap(getSurfaceFrame().width(), getSurfaceFrame().height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        return canvas;
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public boolean onAllowLockCanvas() {
        return true;
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
