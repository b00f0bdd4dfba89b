package com.zalbeza.rover.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

class MorePinKeyListener extends NumberKeyListener {

    final MoreFragmeng fragment;

    MorePinKeyListener(MoreFragmeng moreFragment) {
        super();
        this.fragment = moreFragment;
    }

    protected char[] getAcceptedChars() {
        return "0123456789".toCharArray();
    }

    /**
     * A numeric keyboard with a decimal point, yet only the ten digits pass
     * getAcceptedChars, so '.' is dropped.
     */
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
