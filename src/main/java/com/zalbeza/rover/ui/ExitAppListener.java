/*
 * Ends the whole process through System.exit with status 0, whichever dialog button triggers it.
 */
package com.zalbeza.rover.ui;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {

    final MainFragment fragment;

    ExitAppListener(MainFragment mainFragment) {
        super();
        this.fragment = mainFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
