/*
 * Restyles the icon and app-name views that PHSplashActivity's layout provides, after
 * super.onCreate has built it. The icon is set to the splash drawable, and the name is made 22dp
 * bold, all caps and white.
 */
package com.obrevo.deviceinfo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telriro.premiumhelper.ui.splash.PHSplashActivity;

import com.obrevo.Logger;

public class SplashActivity extends PHSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView logo = findViewById(R.id.imgAppIcon);
        // A failure to load the drawable is logged, and the rest of the styling still runs.
        try {
            logo.setImageResource(R.drawable.icon_splash);
        } catch (Exception e) {
            Logger.error(e);
        }

        TextView title = findViewById(R.id.tvAppName);
        // The DIP unit scales with screen density but ignores the user's font-size setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        title.setTypeface(null, Typeface.BOLD);
        title.setAllCaps(true);

        int color = ContextCompat.getColor(this, R.color.white);
        title.setTextColor(color);
    }
}
