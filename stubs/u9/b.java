/*
 * Stand-in for the SDK's list of remote-configuration keys (shrunk names kept as the caller
 * writes them); the SDK is not served and is not rebuilt.
 */
package u9;

public final class b {

    public static final b E = new b("E");

    private final String key;

    private b(String key) {
        this.key = key;
    }

    /** The key's name. */
    public String b() {
        return key;
    }
}
