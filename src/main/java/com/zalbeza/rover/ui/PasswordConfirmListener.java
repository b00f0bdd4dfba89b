/*
 * Checks three dialog entries: the first must equal passwordState before the other two go to
 * validatePassword. The dialog closes on success or on a wrong first entry, but stays open when
 * validatePassword returns false.
 */
package com.zalbeza.rover.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbeza.rover.R;

class PasswordConfirmListener implements View.OnClickListener {
    private final Dialog dialog;
    final MoreFragmeng fragment;

    PasswordConfirmListener(MoreFragmeng moreFragment, Dialog passwordDialog) {
        super();
        this.fragment = moreFragment;
        this.dialog = passwordDialog;
    }

    public void onClick(View view) {
        if(((EditText) this.dialog.findViewById(R.id.tv_content_p0)).getText().toString().equals(this.fragment.passwordState)) {
            if(this.fragment.validatePassword(((EditText) this.dialog.findViewById(R.id.tv_content_p1)).getText().toString(), ((EditText) this.dialog.findViewById(R.id.tv_content_p2)).getText().toString())) {
                this.dialog.dismiss();
            }
        }
        else {
            // A wrong first entry shows a toast and closes the dialog, so another try means
            // reopening it.
            Toast.makeText(this.fragment.getActivity(), R.string.validation_error_password_not_pare, Toast.LENGTH_SHORT).show();
            this.dialog.dismiss();
        }
    }
}
