package com.zalbeza.rover.ui;

import android.text.method.NumberKeyListener;

class MorePinKeyListener extends NumberKeyListener {

    final MoreFragmeng fragment;

    MorePinKeyListener(MoreFragmeng moreFragment) {
        super();
        this.fragment = moreFragment;
    }

    protected char[] getAcceptedChars() {
        char[] chars = new char["0123456789".length()];
        "0123456789".getChars(0, "0123456789".length(), chars, 0);
        return chars;
    }

    /**
     * 8194 is TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL, yet only the ten digits pass
     * getAcceptedChars, so '.' is dropped.
     */
    public int getInputType() {
        return 8194;
    }
}
