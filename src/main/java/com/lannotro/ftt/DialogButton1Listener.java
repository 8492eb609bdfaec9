package com.lannotro.ftt;

import android.view.View;

/**
 * Sends button index 1 to native code; the dialog is not dismissed here.
 */
public final class DialogButton1Listener implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View buttonView)
    {
        FTTJNI.NativeDialogButton(1);
    }
}
