/*
 * Wraps a Preference so a host can get the bound row view as a FrameLayout. A listener is
 * registered first; on the first bind after that, onBindViewHolder stores the row's root view and
 * passes it to the listener once.
 */
package com.obrevo.deviceinfo.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class BannerPreference extends Preference {

    private BannerPreference.OnInflatedListener inflatedListener;

    private FrameLayout bannerView;

    public BannerPreference(Context context) {
        super(context);
    }

    public BannerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnInflatedListener(BannerPreference.OnInflatedListener listener) {
        this.inflatedListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The root view is captured only while bannerView is still null and a listener is set. If
        // no listener is set at the first bind, a later bind after setOnInflatedListener still
        // captures it. The cast requires the preference layout's root to be a FrameLayout.
        if (bannerView == null) {
            if (inflatedListener != null) {
                bannerView = (FrameLayout) holder.itemView;
                inflatedListener.onInflated(bannerView);
            }
        }
    }

    public interface OnInflatedListener {
        void onInflated(FrameLayout ad);
    }
}
