/*
 * Static wrappers around the Android ClipboardManager held in clipboardManager, which must be
 * assigned before any call. The reads look only at the first item of the primary clip and return
 * null when the clipboard is empty.
 */
package com.lannotro.ftt;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;

public class FTTClipboardMngr {

    public static ClipboardManager clipboardManager;

    public static String getText() {
        String data = null;
        if (clipboardManager.hasPrimaryClip()) {
            ClipDescription description = clipboardManager.getPrimaryClipDescription();
            // Only plain-text clips are read; any other MIME type returns null.
            if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                Context context = FTTMainActivity.instance.getApplicationContext();
                // coerceToText converts the item to text using the application context, for
                // example by resolving a URI item.
                CharSequence text = item.coerceToText(context);
                data = text.toString();
            }
        }

        return data;
    }

    public static void setText(String textData){
        clipboardManager.setText(textData);
    }

    public static String getPngData() {
        String data = null;
        if (clipboardManager.hasPrimaryClip()) {
            ClipDescription description = clipboardManager.getPrimaryClipDescription();
            ContentResolver cr = FTTMainActivity.instance.getApplicationContext().getContentResolver();
            ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
            // Returns the string form of the clip's description, not the clip content.
            data = description.toString();
        }

        return data;
    }
}
