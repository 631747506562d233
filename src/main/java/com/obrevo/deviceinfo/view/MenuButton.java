/*
 * Builds a labelled button by inflating menu_button into this FrameLayout and styling its label
 * from the labelText and labelColor XML attributes, in upper case and with a font from the assets.
 * A touch listener swaps the background and plays an animation on press and on release. Only a
 * release calls performClick, so click listeners fire when the finger lifts, never on a cancelled
 * press.
 */
package com.obrevo.deviceinfo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrevo.Logger;

import java.util.Locale;

import live.wallpaper.phone.battery.info.R;

public class MenuButton extends FrameLayout {

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet set) {
        //view
        inflate(context, R.layout.menu_button, this);
        //bg
        setBackgroundResource(R.drawable.menu_button_bg);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "myfont.ttf");
        //self styles
        TypedArray array = context.obtainStyledAttributes(set, R.styleable.MenuButton, 0, 0);
        try {
            // A missing color gives 0, which is fully transparent.
            String text = array.getString(R.styleable.MenuButton_labelText);
            int txtColor = array.getInt(R.styleable.MenuButton_labelColor, 0);
            TextView label = findViewById(R.id.buttonText);
            label.setTypeface(font);
            // Upper-cased with the default locale; a missing labelText gives an empty label.
            label.setText(text != null ? text.toUpperCase(Locale.getDefault()) : "");
            label.setTextColor(txtColor);
            // Returning true for every event consumes the whole gesture, so ACTION_UP is reached
            // after any press and performClick runs even if the finger was lifted outside the
            // button.
            setOnTouchListener((v, event) -> {
                // Any Throwable from loading an animation, or from a click listener reached
                // through performClick, is logged, and the event still counts as handled.
                try {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            label.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim));
                            setBackgroundResource(R.drawable.menu_button_bg_clicked);
                            break;
                        case MotionEvent.ACTION_UP:
                            label.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim2));
                            setBackgroundResource(R.drawable.menu_button_bg);
                            performClick();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled press is released without a click.
                            label.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim2));
                            setBackgroundResource(R.drawable.menu_button_bg);
                            break;
                    }
                } catch (Throwable e) {
                    Logger.error(e);
                }
                return true;
            });
        } finally {
            // The TypedArray is recycled even if setup throws; the listener holds the label
            // itself, so nothing later reads the array.
            array.recycle();
        }
    }
}
