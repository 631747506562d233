package com.obrevo.deviceinfo;

import android.graphics.Canvas;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * What was drawn onto a Canvas under Robolectric's legacy graphics (which run on every machine):
 * the texts in the order drawn, with their position and paint.
 */
public final class DrawnText {

    private DrawnText() {
    }

    public static List<ShadowCanvas.TextHistoryEvent> events(Canvas canvas) {
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<ShadowCanvas.TextHistoryEvent> events = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            events.add(shadow.getDrawnTextEvent(i));
        }
        return events;
    }

    public static List<String> texts(Canvas canvas) {
        List<String> texts = new ArrayList<>();
        for (ShadowCanvas.TextHistoryEvent event : events(canvas)) {
            texts.add(event.text);
        }
        return texts;
    }

    /** The first text drawn that equals the given one, or null. */
    public static ShadowCanvas.TextHistoryEvent find(Canvas canvas, String text) {
        for (ShadowCanvas.TextHistoryEvent event : events(canvas)) {
            if (event.text.equals(text)) {
                return event;
            }
        }
        return null;
    }

    /** The last circle drawn. */
    public static ShadowCanvas.CirclePaintHistoryEvent circle(Canvas canvas) {
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return shadow.getDrawnCircle(shadow.getCirclePaintHistoryCount() - 1);
    }

    /** The drawing description, which lists the colours the canvas was filled with. */
    public static String description(Canvas canvas) {
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return shadow.getDescription();
    }
}
