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
        return "0123456789".toCharArray();
    }

    /**
     * A numeric keyboard with a decimal point; a typed '.' is still dropped, since
     * only digits are accepted.
     */
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
