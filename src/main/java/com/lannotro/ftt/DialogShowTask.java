/*
 * Builds an AlertDialog from a prepared builder and shows it, with the neutral button reporting
 * index 2 to native code. run needs a Looper thread, normally the UI thread.
 */
package com.lannotro.ftt;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

public final class DialogShowTask implements Runnable {
    public final AlertDialog.Builder builder;
    public Button button;

    public DialogShowTask(AlertDialog.Builder builder)
    {
        this.builder = builder;
    }

    public void run()
    {
        final AlertDialog dialog = this.builder.create();
        // Builds the dialog's views now, so its neutral button exists before it is shown.
        dialog.create();
        button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        // Replacing the button's own listener drops the automatic dismiss, hence the dismiss call.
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
