package com.zalbeza.rover.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

class MoreNumericKeyListener extends NumberKeyListener {

    final MoreFragmeng fragment;

    MoreNumericKeyListener(MoreFragmeng moreFragment) {
        super();
        this.fragment = moreFragment;
    }

    protected char[] getAcceptedChars() {
        return "0123456789".toCharArray();
    }

    /**
     * A numeric keyboard with a decimal point; the decimal point is filtered out
     * because only digits are accepted.
     */
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
