/*
 * Runs the night screen through one Robolectric test. It checks the window flags after setup, the
 * text the first content view draws, and that the view asks to be drawn again. It then checks that
 * a double tap speaks the time, that the settings button opens settings, that back finishes the
 * screen, and that the static finishActive call works. The steps share one activity, so their
 * order matters: the back press comes after the settings click, and a second instance is built
 * only once the first is finishing. Legacy graphics mode lets DrawnText read back the strings
 * drawn onto the bitmap canvas.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NightModeActivityTest {

    @Test
    public void nightScreenShowsTheDeviceInfoAndLeadsOn() {
        // The ProcessLifecycleOwnerInitializer provider is set up before the activity is built, so
        // the process lifecycle is initialised when setup() runs.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        NightModeActivity activity = Robolectric.buildActivity(NightModeActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Only these two bits are masked out, so other system UI flags the activity sets do not
        // break the comparison.
        int fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(fullScreen, activity.getWindow().getDecorView().getSystemUiVisibility() & fullScreen);

        // The content frame's first child is the layout root, and the root's first child must be
        // the device info view; reordering the layout breaks this cast chain.
        View screen = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("com.obrevo.deviceinfo.view.DeviceInfoView", screen.getClass().getName());
        // Clearing the flag before drawing means the later wasInvalidated check sees only an
        // invalidate issued during draw().
        shadowOf(screen).clearWasInvalidated();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        screen.draw(canvas);
        List<String> texts = DrawnText.texts(canvas);
        for (String title : new String[]{"► Device information", "► Date and time", "► Battery", "► RAM", "► Sensor", "► Compass"}) {
            assertTrue(title + " in " + texts, texts.contains(title));
        }
        assertTrue("asks for the next frame", shadowOf(screen).wasInvalidated());

        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A single touch down is not enough, so nothing has been spoken yet.
        assertNull(speech.getLastSpokenText());
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A second touch down at the same instant counts as the double tap, and the time is spoken
        // in a two-digit 12-hour form, for example "07:05 PM".
        assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().matches("\\d\\d:\\d\\d [AP]M"));

        activity.findViewById(R.id.btn_night_mode_settings).performClick();
        // Robolectric records the start instead of launching, so the intent's component names the
        // settings screen.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());

        NightModeActivity second = Robolectric.buildActivity(NightModeActivity.class).setup().get();
        // finishActive works on the static activeInstance, which is now the second activity, and
        // it leaves the field null afterwards.
        NightModeActivity.finishActive();
        assertTrue(second.isFinishing());
        assertNull(NightModeActivity.activeInstance);
    }
}
