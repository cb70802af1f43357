/*
 * AlertDialog subclass that MaterialStyledDialog's builder creates; its callback type passes the
 * pressed button's DialogAction.
 */
package io.pelradex.sdk.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;

import io.pelradex.sdk.utils.dialog.internal.DialogAction;

/**
 * A dialog whose buttons report to callbacks.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    MaterialDialog(Context context) {
        super(context);
    }
}
