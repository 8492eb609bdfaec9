// Stand-in for androidx.lifecycle.x_2, the obfuscated outside helper FTTMainActivity calls with the
// AudioManager on API 29 and later: hands the app's capture policy on to the AudioManager.
package androidx.lifecycle;

import android.media.AudioAttributes;
import android.media.AudioManager;

public class x_2 {
    public static void f(AudioManager audioManager) {
        audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }
}
