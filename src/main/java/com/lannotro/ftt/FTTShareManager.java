/*
 * Opens the system share chooser from FTTMainActivity.instance for plain text, an image, an image
 * with text, or any file. File shares turn the path into a content URI through FileProvider with
 * the authority field and grant read access to the app the user picks. Each method returns true
 * once the chooser is started and false when the file is missing or any exception is thrown.
 * authority must name a FileProvider declared for the app, and the file must sit under that
 * provider's configured paths.
 */
package com.lannotro.ftt;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FTTShareManager {
    /**
     * Any exception, for example no activity to start, returns false.
     */
    public boolean ShareText(String text)
    {
        try
        {
            Intent shareTextIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareTextIntent.setType("text/plain");
            shareTextIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            FTTMainActivity.instance.startActivity(Intent.createChooser(shareTextIntent, "Share using"));
            return true;
        }
        catch(Exception ex)
        {
            ex.toString();
            ex.printStackTrace();
        }
        return false;
    }
    
    public boolean ShareImage(String sImagePath)
    {
        // getUriForFile throws for an authority with no matching provider, such as the empty
        // default, or for a file outside the provider's paths; the catch below turns that into
        // false.
        String authority = this.authority;
        try
        {
            Intent shareImageIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareImageIntent.setType("image/*");
            File path = new File(sImagePath);
            // A missing file returns false before any URI is built or chooser shown.
            if(!path.exists())
            {
                return false;
            }
            Uri contentUri = FileProvider.getUriForFile(FTTMainActivity.instance.getApplication(), authority, path);
            shareImageIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Without this grant the receiving app could not open the content URI.
            shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	                
            FTTMainActivity.instance.startActivity(Intent.createChooser(shareImageIntent, "Share image using"));
            return true;
        }
        catch(Exception ex)
        {
            ex.toString();
            ex.printStackTrace();
        }
        return false;
    }

    public boolean ShareImageWithText(String sImagePath, String text)
    {
        String authority = this.authority;
        try
        {
            Intent shareImageIntent = new Intent(android.content.Intent.ACTION_SEND);
            // A wildcard type is used because the share carries both text and a file stream.
            shareImageIntent.setType("*/*");
            File path = new File(sImagePath);
            if(!path.exists())
            {
                return false;
            }
            shareImageIntent.putExtra(Intent.EXTRA_TEXT, text);
            Uri contentUri = FileProvider.getUriForFile(FTTMainActivity.instance.getApplication(), authority, path);
            shareImageIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	                
            FTTMainActivity.instance.startActivity(Intent.createChooser(shareImageIntent, "Share image using"));
            return true;
        }
        catch(Exception ex)
        {
            ex.toString();
            ex.printStackTrace();
        }
        return false;
    }



    /**
     * Shares any file type; the path need not be a movie.
     */
    public boolean ShareFile(String sMoviePath)
    {
        String authority = this.authority;
        try
        {
            Intent shareFileIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The type stays wildcard, so the chooser offers apps for any content.
            shareFileIntent.setType("*/*");
            File path = new File(sMoviePath);
            if(!path.exists())
            {
                return false;
            }	    
            Uri contentUri = FileProvider.getUriForFile(FTTMainActivity.instance.getApplication(), authority, path);
            shareFileIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	
    
            FTTMainActivity.instance.startActivity(Intent.createChooser(shareFileIntent, "Share file using"));
            return true;
        }
        catch(Exception ex)
        {
            ex.toString();
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Empty until set from outside, and every file share reads it.
     */
    public String authority = "";

}
