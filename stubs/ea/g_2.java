/*
 * Stand-in for the billing SDK's purchase-validation setting (shrunk name kept as the caller
 * writes it); the SDK is not served and is not rebuilt.
 */
package ea;

public final class g_2 {

    public enum b {
        VALIDATE_INTENT
    }
}
