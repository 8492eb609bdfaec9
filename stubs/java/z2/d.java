// Stand-in for the Firebase app registry (obfuscated z2.d): j is the registry lock, l the apps by
// name; e(Context, e_2) initializes the default app once.
package z2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class d {
    public static final Object j = new Object();
    public static final Map<String, d> l = new HashMap<>();

    public final Context context;
    public final String name;
    public final e_2 options;

    private d(Context context, String name, e_2 options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    public static d e(Context context, e_2 options) {
        synchronized (j) {
            if (l.containsKey("[DEFAULT]")) {
                throw new IllegalStateException("The default app is set up already.");
            }
            d app = new d(context.getApplicationContext(), "[DEFAULT]", options);
            l.put("[DEFAULT]", app);
            return app;
        }
    }
}
