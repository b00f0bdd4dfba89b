package com.zalbeza.rover.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

class MoreCodeKeyListener extends NumberKeyListener {

    final MoreFragmeng fragment;

    MoreCodeKeyListener(MoreFragmeng moreFragment) {
        super();
        this.fragment = moreFragment;
    }

    protected char[] getAcceptedChars() {
        return "0123456789".toCharArray();
    }

    /**
     * Asks for a numeric keyboard with a decimal point; getAcceptedChars still lets only 0 to
     * 9 through.
     */
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
