/*
 * Same table and logic as InstallSourceCheck: true only when the installer package name reported
 * for this app is non-empty and equals the rebuilt name.
 */
package com.lannotro.ftt;

import android.text.TextUtils;

// Compares the installer package name against an encoded name
public abstract class InstallerCheck {
    public static boolean isExpectedInstaller()
    {
        int[] raw = new int[]{792, 888, 872, 368, 776, 880, 800, 912, 888, 840,
                800, 368, 944, 808, 880, 800, 840, 880, 824};
        String result = "";
        boolean res = false;
        try
        {
            // getInstallerPackageName gives null when no installer is recorded, which returns
            // false.
            String s = FTTMainActivity.instance.getPackageManager()
                            .getInstallerPackageName(FTTMainActivity.instance.getPackageName());
            StringBuffer sb = new StringBuffer();
            // Each value shifted right by three bits yields one character.
            for (int i = 0; i < raw.length; i++)
                sb.append((char)(raw[i] >> 3));
            result = sb.toString();
            if (!TextUtils.isEmpty(s) && s.equals(result))
                res = true;
        }
        catch (Throwable localThrowable)
        {
        }
        return res;
    }
}
