/*
 * A toggle button made from an inflated layout holding a text label. Each touch press flips its
 * selected state, fires a click and recolours the label: dark grey when selected, light grey
 * otherwise.
 */
package com.obrevo.deviceinfo.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevo.Logger;

import live.wallpaper.phone.battery.info.R;

public class SelectableButton extends RelativeLayout {
    /**
     * Null until init finds it in the inflated layout, which is why setSelected checks it.
     */
    private TextView label;

    public SelectableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.selectable_button, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableButton, 0, 0);
        try {
            final String labelText = a.getString(R.styleable.SelectableButton_buttonLabel);
            label = findViewById(R.id.buttonText);
            // A missing label shows as empty text.
            label.setText(labelText != null ? labelText : "");
            label.setTextColor(getResources().getColor(isSelected() ? R.color.dark_grey : R.color.text_gray_light));
            // Consuming every event toggles on press rather than release, and keeps onTouchEvent
            // from running, so performClick is what notifies click listeners.
            setOnTouchListener((v, event) -> {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setSelected(!isSelected());
                        performClick();
                    }
                } catch (Throwable e) {
                    Logger.error(e);
                }
                return true;
            });
        } finally {
            // The attribute array is recycled even if setup throws.
            a.recycle();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (label != null) {
            label.setTextColor(getResources().getColor(isSelected() ?
                    R.color.dark_grey : R.color.text_gray_light));
        }
    }

}
