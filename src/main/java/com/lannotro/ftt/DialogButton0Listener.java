package com.lannotro.ftt;

import android.view.View;

public final class DialogButton0Listener implements android.view.View.OnClickListener
{

    /**
     * Sends button index 0 to native code; the dialog is not dismissed here.
     */
    @Override
    public void onClick(View buttonView)
    {
        FTTJNI.NativeDialogButton(0);
    }
}
