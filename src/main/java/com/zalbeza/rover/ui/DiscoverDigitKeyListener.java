package com.zalbeza.rover.ui;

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
     * 8194 is TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL; a typed '.' is still dropped, since
     * only digits are accepted.
     */
    public int getInputType() {
        return 8194;
    }
}
