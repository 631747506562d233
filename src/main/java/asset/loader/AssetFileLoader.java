package asset.loader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import l.b.a.z.c_2;
import l.b.a.z.h_2;
import l.b.a.z.i_2;

/**
 * Reads the named file from the APK assets, parses it and registers the result.
 */
final class AssetFileLoader extends h_2 {

    private final Context context;
    private final String assetName;

    AssetFileLoader(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    /**
     * Opening and parsing share one try, so a failure in either is rethrown as
     * IllegalStateException naming the asset.
     */
    @Override
    protected void b() {
        InputStream file = null;
        c_2 composition;
        try {
            file = context.getAssets().open(assetName);
            composition = new c_2(file);
        } catch (IOException e) {
            throw new IllegalStateException(assetName + " missing from assets", e);
        } finally {
            // A failure while closing is ignored so that a successful parse is still registered.
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                // Do nothing
            }
        }
        // Runs only after the stream is closed and only when parsing succeeded.
        i_2.e(composition);
    }
}
