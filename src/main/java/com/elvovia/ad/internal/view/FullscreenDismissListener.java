package com.elvovia.ad.internal.view;

import android.content.DialogInterface;

// A dialog dismissed by the system, such as by the back key, closes the ad.
public class FullscreenDismissListener implements DialogInterface.OnDismissListener {
    public final FullscreenDialog fullscreenDialog;

    public FullscreenDismissListener(FullscreenDialog fullscreenDialog) {
        this.fullscreenDialog = fullscreenDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fullscreenDialog.listener.close();
    }
}
