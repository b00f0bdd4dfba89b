package com.zalbeza.rover.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

class DiscoverDigitKeyListener extends NumberKeyListener {
    final DiscoverActivity activity;

    DiscoverDigitKeyListener(DiscoverActivity discoverActivity) {
        super();
        this.activity = discoverActivity;
    }

    protected char[] getAcceptedChars() {
        char[] chars = new char[10];
        "0123456789".getChars(0, "0123456789".length(), chars, 0);
        return chars;
    }

    /**
     * A numeric keyboard with a decimal point; a typed '.' is still dropped, since
     * only digits are accepted.
     */
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
