/*
 * Keeps ad and banner visibility in step with activity and fragment lifecycles, based on the
 * premium flag in Preferences. trackActivities registers two application-wide activity callbacks,
 * and does so only if the user is not premium at the time of the call. The first shows or hides
 * banners of BannerConfigSource activities and attaches fragment callbacks to each
 * AppCompatActivity. The second is handed, together with the main activity class from the app
 * configuration, to FilteredActivityLifecycleCallbacks, and shows or hides whole-activity ads. The
 * premium flag is re-read on every event, so a switch to premium takes effect at the next resume
 * while the callbacks stay registered.
 */
package ads.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.Preferences;
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter;
import com.telriro.premiumhelper.util.FilteredActivityLifecycleCallbacks;

import h.y.d.l_2;

import java.util.HashMap;

public final class AdLifecycleHelper {
    private final AdManager adManager;
    private final Application application;
    /**
     * Fragment callbacks keyed by the activity's toString(). An entry is added when an
     * AppCompatActivity is created and removed when it is destroyed, so the callback can be
     * unregistered from the same fragment manager. A duplicate key replaces the earlier entry.
     */
    private final HashMap<String, FragmentManager.FragmentLifecycleCallbacks> callbacksByActivity;
    private final Preferences preferences;

    public AdLifecycleHelper(Application application, AdManager adManager, Preferences preferences) {
        l_2.e(application, "application");
        l_2.e(adManager, "adManager");
        l_2.e(preferences, "preferences");
        this.application = application;
        this.adManager = adManager;
        this.preferences = preferences;
        this.callbacksByActivity = new HashMap<>();
    }

    /**
     * Static bridge that gives the anonymous callback classes access to the private map.
     */
    public static final HashMap access$getCallbacksByActivity$p(AdLifecycleHelper helper) {
        return helper.callbacksByActivity;
    }

    /**
     * Static bridge that lets the anonymous activity callback call the private registration
     * method.
     */
    public static final void access$registerFragmentCallbacks(AdLifecycleHelper helper, AppCompatActivity activity) {
        helper.registerFragmentCallbacks(activity);
    }

    /**
     * Builds one callback per activity. It passes false to registerFragmentLifecycleCallbacks, so
     * only fragments of this activity's own fragment manager are observed, not nested child
     * fragments.
     */
    private final void registerFragmentCallbacks(AppCompatActivity activity) {
        FragmentManager.FragmentLifecycleCallbacks callback = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void i(FragmentManager fm, Fragment f) {
                l_2.e(fm, "fm");
                l_2.e(f, "f");
                // Hides a BannerConfigSource fragment's banners while the user is premium.
                if (f instanceof BannerConfigSource && AdLifecycleHelper.this.getPreferences().isPremium()) {
                    AdLifecycleHelper.this.getAdManager().hideFragmentBanners(f);
                }
            }

            @Override
            public void k(FragmentManager fm, Fragment f) {
                l_2.e(fm, "fm");
                l_2.e(f, "f");
                // Shows a BannerConfigSource fragment's banners only while the user is not
                // premium.
                if (f instanceof BannerConfigSource && !AdLifecycleHelper.this.getPreferences().isPremium()) {
                    AdLifecycleHelper.this.getAdManager().showFragmentBanners(f);
                }
            }

            @Override
            public void n(FragmentManager fm, Fragment f) {
                l_2.e(fm, "fm");
                l_2.e(f, "f");
                // Hides banners regardless of the premium flag.
                if (f instanceof BannerConfigSource) {
                    AdLifecycleHelper.this.getAdManager().hideFragmentBanners(f);
                }
            }
        };
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(callback, false);
        this.callbacksByActivity.put(activity.toString(), callback);
    }

    public final AdManager getAdManager() {
        return this.adManager;
    }

    public final Preferences getPreferences() {
        return this.preferences;
    }

    /**
     * If the user is already premium here, nothing is registered and no ad handling happens for
     * this process. Each call registers a fresh pair of callbacks, so calling it twice makes every
     * event be handled twice.
     */
    public final void trackActivities() {
        if (!this.preferences.isPremium()) {
            this.application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    l_2.e(activity, "activity");
                    // Premium is checked again because it may have changed since registration.
                    // Activities that are not AppCompatActivity get no fragment callbacks, because
                    // only AppCompatActivity offers getSupportFragmentManager.
                    if (!AdLifecycleHelper.this.getPreferences().isPremium() && activity instanceof AppCompatActivity) {
                        AdLifecycleHelper.access$registerFragmentCallbacks(AdLifecycleHelper.this, (AppCompatActivity) activity);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    l_2.e(activity, "activity");
                    // Banners are only hidden on destroy when not premium, because for premium
                    // users onActivityResumed has already hidden them.
                    if (activity instanceof BannerConfigSource && !AdLifecycleHelper.this.getPreferences().isPremium()) {
                        AdLifecycleHelper.this.getAdManager().hideActivityBanners(activity);
                    }
                    // Unregistering ignores the premium flag, because the callback may have been
                    // registered before the user became premium. remove returns null when none was
                    // stored, for example when the activity was created while premium.
                    if (activity instanceof AppCompatActivity) {
                        FragmentManager.FragmentLifecycleCallbacks callback = (FragmentManager.FragmentLifecycleCallbacks)
                                AdLifecycleHelper.access$getCallbacksByActivity$p(AdLifecycleHelper.this).remove(activity.toString());
                        if (callback != null) {
                            ((AppCompatActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(callback);
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    l_2.e(activity, "activity");
                    // Chooses the action on every resume. A user who buys premium on another
                    // screen has this activity's banners hidden when they return.
                    if (activity instanceof BannerConfigSource) {
                        if (AdLifecycleHelper.this.getPreferences().isPremium()) {
                            AdLifecycleHelper.this.getAdManager().hideActivityBanners(activity);
                        } else {
                            AdLifecycleHelper.this.getAdManager().showActivityBanners(activity);
                        }
                    }
                }
            });
            // The adapter inside handles full activity ads rather than banners.
            this.application.registerActivityLifecycleCallbacks(new FilteredActivityLifecycleCallbacks(PremiumHelper.Companion.getInstance().getConfiguration().getAppConfig()
                    .getMainActivityClass(), new ActivityLifecycleCallbacksAdapter() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    l_2.e(activity, "activity");
                    if (!AdLifecycleHelper.this.getPreferences().isPremium()) {
                        AdLifecycleHelper.this.getAdManager().hideActivityAds(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    l_2.e(activity, "activity");
                    // The same premium choice as for banners, applied to activity ads on each
                    // resume.
                    if (AdLifecycleHelper.this.getPreferences().isPremium()) {
                        AdLifecycleHelper.this.getAdManager().hideActivityAds(activity);
                    } else {
                        AdLifecycleHelper.this.getAdManager().showActivityAds(activity);
                    }
                }
            }));
        }
    }
}
