/*
 * Stand-in for the SDK's remote-configuration store (shrunk names kept as the caller writes
 * them); the SDK is not served and is not rebuilt. It keeps the values it is given in memory.
 */
package s9;

import java.util.HashMap;
import java.util.Map;

public final class d_2 {

    /** Test values set before the store is used. */
    public static final Defaults b = new Defaults();

    private static final d_2 instance = new d_2();

    final Map<String, Object> values = new HashMap<>();

    public static d_2 b() {
        return instance;
    }

    public void u(String key, int value) {
        values.put(key, value);
    }

    public static final class Defaults {
        public void a(String key, String value) {
            instance.values.put(key, value);
        }
    }
}
