package com.lannotro.ftt;

import android.content.DialogInterface;

public final class DialogButton0Listener implements DialogInterface.OnClickListener
{

    /**
     * Sends button index 0 to native code; the dialog closes itself after the click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        FTTJNI.NativeDialogButton(0);
    }
}
