/*
 * Stand-in for the premium SDK's splash screen (the SDK is not served and is not rebuilt): it
 * shows the splash layout, then opens the main activity named in the configuration and closes.
 */
package com.telriro.premiumhelper.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.telriro.premiumhelper.PremiumHelper;

import live.wallpaper.phone.battery.info.R;

public class PHSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ph_activity_splash);
        new Handler(Looper.getMainLooper()).post(this::openMainActivity);
    }

    private void openMainActivity() {
        startActivity(new Intent(this, PremiumHelper.getConfiguration().mainActivityClass));
        finish();
    }
}
