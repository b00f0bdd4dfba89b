/*
 * Closes the given dialog whenever the view it is attached to is tapped; no other state is
 * changed.
 */
package com.zalbeza.rover.ui;

import android.app.Dialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener {

    private final Dialog dialog;
    final MainFragment fragment;

    CloseDialogListener(MainFragment mainFragment, Dialog targetDialog) {
        super();
        this.fragment = mainFragment;
        this.dialog = targetDialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
