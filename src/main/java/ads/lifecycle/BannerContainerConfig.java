/*
 * Immutable value pairing the view id of a banner container with the ad size to load into it.
 * equals and hashCode both cover the two fields, so equal configs collapse in sets or as map keys.
 */
package ads.lifecycle;

import com.telriro.ads.config.PHAdSize;

import h.y.d.l_2;

public final class BannerContainerConfig {
    private final PHAdSize bannerSize;
    /**
     * Any int is accepted; the constructor does not check that the id exists in a layout.
     */
    private final int containerViewId;

    public BannerContainerConfig(int containerViewId, PHAdSize bannerSize) {
        l_2.e(bannerSize, "bannerSize");
        this.containerViewId = containerViewId;
        this.bannerSize = bannerSize;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BannerContainerConfig)) {
            return false;
        }
        BannerContainerConfig bannerContainerConfig = (BannerContainerConfig) other;
        if (this.containerViewId != bannerContainerConfig.containerViewId) {
            return false;
        }
        if (!l_2.a(this.bannerSize, bannerContainerConfig.bannerSize)) {
            return false;
        }
        return true;
    }

    public final PHAdSize getBannerSize() {
        return this.bannerSize;
    }

    public final int getContainerViewId() {
        return this.containerViewId;
    }

    @Override
    public int hashCode() {
        // The id is multiplied by 31 and the size's hash is added. For example, id 7 and a size
        // hash of 100 give 7*31+100 = 317. Int overflow wraps silently.
        return (this.containerViewId * 31) + this.bannerSize.hashCode();
    }

    @Override
    public String toString() {
        return "BannerContainerConfig(containerViewId=" + this.containerViewId + ", bannerSize=" + this.bannerSize + ')';
    }
}
