package com.zalbeza.rover.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

class MainDigitKeyListener extends NumberKeyListener {

    final MainFragment fragment;

    MainDigitKeyListener(MainFragment mainFragment) {
        super();
        this.fragment = mainFragment;
    }

    protected char[] getAcceptedChars() {
        return "0123456789".toCharArray();
    }

    /**
     * A numeric keyboard with a decimal point; a typed '.' is still rejected by
     * getAcceptedChars.
     */
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
