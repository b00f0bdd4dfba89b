/*
 * Dismisses the dialog it was built with on any tap of its view, changing no other state.
 */
package com.zalbeza.rover.ui;

import android.app.Dialog;
import android.view.View;

class DismissMoreDialogListener implements View.OnClickListener {
    private final Dialog dialog;
    final MoreFragmeng fragment;

    DismissMoreDialogListener(MoreFragmeng moreFragment, Dialog targetDialog) {
        super();
        this.fragment = moreFragment;
        this.dialog = targetDialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
