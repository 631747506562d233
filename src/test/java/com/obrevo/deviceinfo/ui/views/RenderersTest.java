/*
 * Draws each renderer onto a 480x800 bitmap canvas and uses DrawnText to list the texts drawn and
 * describe the calls made. A renderer passes when its section titles, the texts starting with "►
 * ", appear in the given order and the dark background colour was drawn. DeviceInfo and
 * BasicStatusOverlay draw directly with a font loaded from assets. DeviceInfoView is measured and
 * laid out first.
 */
package com.obrevo.deviceinfo.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.DeviceInfo;
import com.obrevo.deviceinfo.DrawnText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import app.overlay.BasicStatusOverlay;

/** The renderers nothing shows yet draw their widgets when given a canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RenderersTest {

    private static Canvas canvas() {
        return new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    }

    private static void assertTitles(Canvas canvas, String... titles) {
        List<String> texts = DrawnText.texts(canvas);
        // The list of every drawn text is the failure message, and the titles must match both in
        // content and in order.
        assertEquals(texts.toString(), Arrays.asList(titles), texts.stream().filter(t -> t.startsWith("► ")).toList());
        assertTrue(DrawnText.description(canvas).contains("draw color " + App.backgroundColorDark));
    }

    @Test
    public void renderersDrawTheirWidgets() {
        Context app = RuntimeEnvironment.getApplication();
        // The same asset font is passed to both renderers that take one.
        Typeface font = Typeface.createFromAsset(app.getAssets(), "myfont.ttf");
        Canvas canvas = canvas();
        new DeviceInfo(app, font).draw(canvas);
        assertTitles(canvas, "► DATE TIME", "► BATTERY", "► RAM  USAGE", "► STORAGE  USAGE", "► sd-card  USAGE",
                "► SENSOR", "► COMPASS", "► Device Information");

        canvas = canvas();
        new BasicStatusOverlay(app, font).draw(canvas);
        assertTitles(canvas, "► DATE TIME", "► BATTERY", "► Phone battery info");

        // A view draws at its laid-out size, so it is measured with exact specs and laid out to
        // match the canvas before drawing.
        DeviceInfoView view = new DeviceInfoView(app, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        canvas = canvas();
        view.draw(canvas);
        // This view's titles differ in wording and case from DeviceInfo's, so each renderer is
        // checked against its own list.
        assertTitles(canvas, "► Date and time", "► Battery", "► Device information");
    }
}
