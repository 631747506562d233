/*
 * Checks the live wallpaper service by running its engine on a BitmapSurfaceHolder and reading the
 * text, circles and fill colours that Robolectric's legacy canvas records. showWallpaper runs
 * before each test. It posts a sticky battery broadcast, adds an accelerometer, and starts the
 * engine visible at 480x800, so frames are already drawn when a test begins. Each frame is reached
 * by idling the main looper 10 ms and reading the canvas of the latest lockCanvas. Display
 * settings are changed through the shared preferences file, and the frame after the change is
 * checked.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The live wallpaper, started as the system starts it, drawing onto a bitmap-backed surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The file the wallpaper reads its display settings from, as the tests show by changing it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
    private BitmapSurfaceHolder surface;
    /**
     * Captured before any test so restoreZone can put the default time zone back after a test
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void showWallpaper() throws Exception {
        // temperature is in tenths of a degree, so 315 is drawn as "31 ºc". plugged 0 means
        // unplugged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 55)
                .putExtra("temperature", 315).putExtra("voltage", 4012).putExtra("plugged", 0));
        // Added before the engine starts. sendSensorEventToListeners later reaches whatever
        // listener the engine registered.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        surface = BitmapSurfaceHolder.start(Robolectric.setupService(MainActivity.class), 480, 800);
    }

    private List<String> nextFrame() {
        // Only the canvas of the last lockCanvas is kept, so texts from earlier frames in the same
        // idle are lost.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return DrawnText.texts(surface.canvas);
    }

    /** Frames until the given text is drawn; the battery is read from the sticky broadcast once a second. */
    private List<String> frameWith(String text) {
        List<String> texts = nextFrame();
        // Bounded by three seconds of real time. If the text never appears, the last frame's texts
        // are returned and the caller's assertion fails.
        for (long end = System.currentTimeMillis() + 3000; !texts.contains(text) && System.currentTimeMillis() < end; ) {
            texts = nextFrame();
        }
        return texts;
    }

    @Test
    public void wallpaperDrawsTheOverlayEachFrameUntilHidden() throws Exception {
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // The service is found the way the system finds wallpapers, by the WallpaperService
        // intent, and it is guarded by BIND_WALLPAPER.
        assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
        // WallpaperInfo parses the service's wallpaper metadata, so this also checks that metadata
        // is present and readable.
        assertEquals(MainActivity.class.getName(), new WallpaperInfo(app, found.get(0)).getServiceName());

        List<String> texts = frameWith("55 %");
        for (String title : new String[]{"► DATE TIME", "► Phone battery info", "► BATTERY", "55 %", "31 ºc",
                "4012 mv", "► RAM  USAGE", "► STORAGE  USAGE", "► SENSOR", "► COMPASS", "N"}) {
            assertTrue(title + " in " + texts, texts.contains(title));
        }
        assertTrue("the info line types", texts.stream().anyMatch(text -> text.startsWith("W")));
        // While unplugged, the bar shows "55%" with no space and no bolt glyph.
        assertTrue("unplugged: the level on the bar", texts.contains("55%") && !texts.contains("r"));
        // Only level and plugged are sent this time, and plugged 1 marks charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 55).putExtra("plugged", 1));
        texts = frameWith("r");
        assertTrue("charging: the bolt (glyph r) replaces it", texts.contains("r") && !texts.contains("55%"));

        // the accelerometer moves the sensor circle 4 px left per unit of x, eased over frames
        float circleX = DrawnText.circle(surface.canvas).centerX;
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[]{3, 0, 0}).build());
        // Eight frames give the eased movement time to reach its full offset.
        for (int i = 0; i < 8; i++) {
            nextFrame();
        }
        // An x of 3 at 4 px per unit gives 12 px left of the earlier position.
        assertEquals(circleX - 12, DrawnText.circle(surface.canvas).centerX, 0.01);

        // In portrait, 480 wide, the battery block starts in the left third.
        assertTrue(DrawnText.find(surface.canvas, "► BATTERY").x < 480 / 3f);
        surface.resize(800, 480);
        nextFrame();
        // The bitmap follows the new size because lockCanvas reads the surface frame set by
        // resize.
        assertEquals(800, surface.bitmap.getWidth());
        assertTrue("landscape puts the battery right of the memory", DrawnText.find(surface.canvas, "► BATTERY").x > 800 / 3f);

        surface.engine.onVisibilityChanged(false);
        // frames counts lockCanvas calls, so an unchanged count after a second of looper time
        // means nothing was drawn while hidden.
        int frames = surface.frames;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(frames, surface.frames);
    }

    @Test
    public void displaySettingsChangeTheNextFrame() {
        // Positions come from the frames drawn during showWallpaper, before any preference
        // changes.
        float ramY = DrawnText.find(surface.canvas, "► RAM  USAGE").y;
        float clockY = DrawnText.find(surface.canvas, "► DATE TIME").y;
        // backgroundColor fills the canvas, activeColor paints the titles, and the is* flags hide
        // whole sections.
        prefs.edit().putInt("backgroundColor", Color.BLUE).putInt("activeColor", Color.GREEN)
                .putBoolean("isBat", false).putBoolean("isCompass", false).putBoolean("isDate", false).apply();
        List<String> texts = nextFrame();
        // The legacy canvas's description records each drawColor call with its colour value.
        assertTrue(DrawnText.description(surface.canvas).contains("draw color " + Color.BLUE));
        assertEquals(Color.GREEN, DrawnText.find(surface.canvas, "► SENSOR").paint.getColor());
        assertShown(texts, false, "► BATTERY", "► COMPASS", "► DATE TIME");
        assertShown(texts, true, "► Phone battery info", "► RAM  USAGE", "► SENSOR");
        // With the battery hidden, the memory section moves up into its place.
        assertTrue("memory takes the battery's place", DrawnText.find(surface.canvas, "► RAM  USAGE").y < ramY);

        prefs.edit().putBoolean("isBat", true).putBoolean("isCompass", true).putBoolean("isDate", true)
                .putBoolean("isInfo", false).putBoolean("isMem", false).putBoolean("isSensor", false)
                .putBoolean("is24", true).apply();
        texts = nextFrame();
        assertShown(texts, true, "► BATTERY", "► COMPASS", "► DATE TIME");
        // With is24 true, no AM or PM text is drawn.
        assertShown(texts, false, "► Phone battery info", "► RAM  USAGE", "► SENSOR", "AM", "PM");
        assertTrue("the clock moves up", DrawnText.find(surface.canvas, "► DATE TIME").y < clockY);

        prefs.edit().putBoolean("is24", false).apply();
        texts = nextFrame();
        assertTrue(texts.contains("AM") || texts.contains("PM"));

        // Half past midnight reads as 12 (drawn with a leading space) in the 12-hour clock.
        TestSupport.localTimeNow(0, 30);
        texts = nextFrame();
        assertTrue(texts.toString(), texts.contains(" 12") && texts.contains("AM"));
    }

    /**
     * Checks that each title is drawn or not as shown says, and lists the frame's texts in the
     * failure message.
     */
    private static void assertShown(List<String> texts, boolean shown, String... titles) {
        for (String title : titles) {
            assertEquals(title + " in " + texts, shown, texts.contains(title));
        }
    }

    @Test
    public void doubleTapWithin200msSpeaksTheTimeWhenTalkingTimeIsOn() throws Exception {
        // The engine created its TextToSpeech during start-up, so the last instance is the
        // wallpaper's.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tap();
        // 250 ms apart is past the 200 ms window, so these two taps must not speak.
        Thread.sleep(250);
        tap();
        assertNull("taps 250 ms apart", speech.getLastSpokenText());
        // This tap follows the previous one at once, making a double tap. In 12-hour mode the
        // spoken time has a two-digit hour and minute plus AM or PM.
        tap();
        assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().matches("\\d\\d:\\d\\d [AP]M"));

        // The 24-hour time is spoken without AM/PM.
        TestSupport.localTimeNow(14, 30);
        prefs.edit().putBoolean("is24", true).apply();
        // Idled after apply so posted preference work runs before the taps.
        ShadowLooper.idleMainLooper();
        tap();
        tap();
        assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().matches("14:\\d\\d"));

        // Cleared so that a null afterwards shows nothing new was spoken.
        speech.clearLastSpokenText();
        prefs.edit().putBoolean("talking_time", false).apply();
        tap();
        tap();
        assertNull(speech.getLastSpokenText());
    }

    private void tap() {
        // Only ACTION_DOWN is sent, with the down time and event time both set to the current
        // uptime.
        long now = SystemClock.uptimeMillis();
        surface.engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
    }
}
