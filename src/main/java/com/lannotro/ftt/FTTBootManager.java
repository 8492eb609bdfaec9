package com.lannotro.ftt;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FTTBootManager {
    public static boolean bootCountSet;
    public static boolean threadedShaderLoadingDisabled;

    /**
     * Writes the number as decimal text, for example 3 becomes "3", to the private file
     * "BootAttempts". MODE_PRIVATE replaces the old content. Does nothing before the activity
     * exists. I/O errors are printed and swallowed.
     */
    public static void SetBootNumber(int bootNumber) {
        FileOutputStream bootFileOutput = null;
        try {
            Context applicationContext = FTTMainActivity.instance;
            if (applicationContext != null) {
                applicationContext = applicationContext.getApplicationContext();
                bootFileOutput = applicationContext.openFileOutput("BootAttempts", Context.MODE_PRIVATE);
                if (bootFileOutput != null) {
                    bootFileOutput.write(Integer.valueOf(bootNumber).toString().getBytes());
                    bootFileOutput.close();
                }
            }
        }
        catch( FileNotFoundException fnfe)
        {
            String msg = fnfe.toString();
            fnfe.printStackTrace();
        }
        catch( IOException ioe )
        {
            String msg = ioe.toString();
            ioe.printStackTrace();
        }
        catch( NullPointerException npe )
        {
            String msg = npe.toString();
            npe.printStackTrace();
        }
    }

    public static boolean PreventThreadedShaderLoading() {
        return threadedShaderLoadingDisabled;
    }
}
