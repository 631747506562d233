/*
 * Turns the Mobile Ads SDK initialization status into text, with one "adapter:state" line per
 * adapter.
 */
package ads.lifecycle;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import h.y.d.l_2;

import java.util.Map;

public final class InitializationStatusKt {
    /**
     * Lines follow the map's iteration order, and every line ends with a newline, including the
     * last one. Two adapters give "A:READY\nB:NOT_READY\n". An empty map gives an empty string.
     */
    public static final String formatAdapterStatuses(InitializationStatus status) {
        l_2.e(status, "<this>");
        StringBuilder builder = new StringBuilder();
        Map<String, AdapterStatus> adapterStatusMap = status.getAdapterStatusMap();
        l_2.d(adapterStatusMap, "adapterStatusMap");
        for (Map.Entry<String, AdapterStatus> entry : adapterStatusMap.entrySet()) {
            builder.append(entry.getKey() + ":" + entry.getValue().getInitializationState());
            l_2.d(builder, "append(value)");
            builder.append('\n');
            l_2.d(builder, "append('\\n')");
        }
        String string = builder.toString();
        l_2.d(string, "with(StringBuilder()) {\n…\n        toString()\n    }");
        return string;
    }
}
