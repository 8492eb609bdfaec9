package com.lannotro.ftt;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * Must run on the UI thread, since it creates and shows the dialog.
 */
public final class DialogShowTask implements Runnable {
    public final AlertDialog.Builder builder;
    public final Button button;

    public DialogShowTask(AlertDialog.Builder builder, Button button)
    {
        this.builder = builder;
        this.button = button;
        return;
    }

    public void run()
    {
        final AlertDialog dialog = this.builder.create();

        // This button sends index 2 to native code, then dismisses the dialog created in this
        // call.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                FTTJNI.NativeDialogButton(2);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
