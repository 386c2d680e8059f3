// Stand-in for the SafeDK SDK's class of this name: only what this library calls.
package com.safedk.android.internal.special;

import android.app.Dialog;

public final class SpecialsBridge {
    private SpecialsBridge() {}

    public static void dialogShow(Dialog dialog) {
        dialog.show();
    }
}
