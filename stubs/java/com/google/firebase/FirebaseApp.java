// Stand-in for Firebase's app registry (FirebaseApp): LOCK guards INSTANCES, the apps by name;
// initializeApp(Context, FirebaseOptions) sets up the default app once.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseApp {
    public static final Object LOCK = new Object();
    public static final Map<String, FirebaseApp> INSTANCES = new HashMap<>();

    public final Context context;
    public final String name;
    public final FirebaseOptions options;

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        synchronized (LOCK) {
            if (INSTANCES.containsKey("[DEFAULT]")) {
                throw new IllegalStateException("The default app is set up already.");
            }
            // This stub only records the default app under its name, unlike Firebase, which also
            // sets up the app's components.
            FirebaseApp app = new FirebaseApp(context.getApplicationContext(), "[DEFAULT]", options);
            INSTANCES.put("[DEFAULT]", app);
            return app;
        }
    }
}
