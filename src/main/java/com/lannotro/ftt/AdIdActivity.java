/*
 * Abstract base activity that, on creation, stores itself in a static field, fetches the
 * advertising ID on a pool thread, hands the result to FTTDeviceManager and then calls the
 * onAdIdReady hook. Subclasses must supply onPermissionGranted, which runs only when request code
 * 2 comes back granted. The class also deletes a pending file on resume, leaves safe mode through
 * a click method, offers a static zip helper, and kills the process after Back.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class AdIdActivity extends Activity
{
    /**
     * Set in onCreate before the fetch task starts, because doInBackground uses it as the context
     * for the ID lookup.
     */
    public static AdIdActivity currentActivity;
    public File pendingFile = null;

    public final class AdIdFetchTask extends AsyncTask
    {
        @Override
        public final Object doInBackground(Object[] params)
        {
            AdvertisingIdClient.Info adInfo = null;
            String result = "did not find GAID... sorry";
            try
            {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(currentActivity);
                // When ad tracking is limited, the fixed "did not find" text is returned instead
                // of an ID, and setGAID receives that text.
                if (adInfo.isLimitAdTrackingEnabled())
                    return result;
            }
            catch (IOException e)
            {
                e.toString();
                e.printStackTrace();
            }
            catch (GooglePlayServicesNotAvailableException e)
            {
                e.toString();
                e.printStackTrace();
            }
            catch (GooglePlayServicesRepairableException e)
            {
                e.toString();
                e.printStackTrace();
            }
            // adInfo stays null when any of the three caught exceptions fired, which gives an
            // empty string rather than the fallback text.
            if (null != adInfo)
                result = adInfo.getId();
            else
                result = "";
            return result;
        }

        @Override
        public final void onPostExecute(Object data)
        {
            FTTDeviceManager.setGAID((String)data);
            onAdIdReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        currentActivity = this;

        try
        {
            // The thread-pool executor keeps this fetch from queuing behind other AsyncTasks. A
            // failure to start it is swallowed so that init below still runs, and init normally
            // runs before the ID arrives.
            new AdIdFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        catch(Exception e)
        {
            e.toString();
        }
        FTTDeviceManager.init(this);
    }

    @Override
    public final void onDestroy()
    {	
        super.onDestroy();
    }

    @Override
    public final void onStop()
    {	
        super.onStop();
    }

    public void onAdIdReady()
    {
    }

    /**
     * The single View parameter fits the signature a layout onClick attribute requires. The method
     * tells native code to leave safe mode, clears the shared flag and finishes the activity.
     */
    public void ExitSafeMode(View v)
    {    
        FTTJNI.SafeModeExitSafeMode();
        FTTMainActivity.safeMode = false;
        finish();
    }

    /**
     * Writes the whole stream as one entry named fileName, in 1024-byte chunks. The
     * try-with-resources closes the input even on failure. An IOException is not rethrown; it is
     * shown as a toast on the main activity's UI thread.
     */
    public static void addFileToZip(ZipOutputStream zip, FileInputStream file, String fileName)
    {
        try (file)
        {
            zip.putNextEntry(new ZipEntry(fileName));
            byte[] buff = new byte[1024];
            int len;
            while ((len = file.read(buff)) > 0)
            {
                zip.write(buff, 0, len);
            }
            file.close();
        }
        catch (IOException e) {
            e.toString();
            e.printStackTrace();
            String toastString = "Unable to add " + fileName + " to zip.";
            FTTMainActivity.instance.runOnUiThread(new Thread(new ToastRunnable(toastString)));
        }
    }

    @Override
    public final void onResume()
    {	
        super.onResume();

        // Deletes the file once the activity is back in the foreground, then clears the field so
        // each file is deleted only once.
        if (null != pendingFile)
        {
            pendingFile.delete();
            pendingFile = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions, int[] grantResults)
    {
        // Only request code 2 is handled, and only the first permission's result is checked.
        switch (requestCode)
        {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onPermissionGranted();
                }
                break;
            }
        }
    }

    public abstract void onPermissionGranted();

    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
        // After the default Back handling, the whole process is killed instead of being left in
        // the background.
        Process.killProcess(Process.myPid());
    }
}
