/*
 * Marks activities and fragments whose banners AdLifecycleHelper shows and hides, each listing its
 * banner containers and sizes.
 */
package ads.lifecycle;

import java.util.List;

public interface BannerConfigSource {
    List<BannerContainerConfig> getBannerConfigs();
}
