// Stand-in for androidx.core's NavUtils as obfuscated r.k_2: b gives the parent activity intent the
// manifest names for a component (null when none), handed on to the real NavUtils.
package r;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.NavUtils;

public final class k_2 {
    private k_2() {}

    public static Intent b(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        return NavUtils.getParentActivityIntent(context, componentName);
    }
}
