package com.lannotro.ftt;

import android.content.DialogInterface;

/**
 * Sends button index 1 to native code; the dialog closes itself after the click.
 */
public final class DialogButton1Listener implements DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        FTTJNI.NativeDialogButton(1);
    }
}
