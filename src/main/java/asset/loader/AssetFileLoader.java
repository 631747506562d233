/*
 * ThreeTenBP zone-rules initializer that, when the library asks for providers, reads the tzdb
 * rules from an APK asset and registers them as the zone rules provider.
 */
package asset.loader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Reads the named file from the APK assets, parses it and registers the result.
 */
final class AssetFileLoader extends ZoneRulesInitializer {

    private final Context context;
    private final String assetName;

    AssetFileLoader(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    protected void initializeProviders() {
        InputStream file = null;
        TzdbZoneRulesProvider provider;
        try {
            file = context.getAssets().open(assetName);
            // The provider must consume the stream inside its constructor, because the finally
            // block closes the stream right afterwards.
            provider = new TzdbZoneRulesProvider(file);
        } catch (IOException e) {
            // initializeProviders declares no checked exceptions, so a missing or unreadable asset
            // becomes an unchecked IllegalStateException and zone lookups fail.
            throw new IllegalStateException(assetName + " missing from assets", e);
        } finally {
            // A failure to close is ignored, because the provider has already been built from the
            // data.
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                // Do nothing
            }
        }
        // Registration happens outside the try block, so an error here is not reported as a
        // missing asset.
        ZoneRulesProvider.registerProvider(provider);
    }
}
