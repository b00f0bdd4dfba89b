/*
 * Dismisses the given dialog when its view is tapped; nothing else changes.
 */
package com.zalbeza.rover.ui;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    private final Dialog dialog;
    final MainFragment fragment;

    DismissDialogListener(MainFragment mainFragment, Dialog targetDialog) {
        super();
        this.fragment = mainFragment;
        this.dialog = targetDialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
