/*
 * Runs the fragment's prepareSharePicture on its own thread once start is called.
 */
package com.zalbeza.rover.ui;

class MoreFragmentThread extends Thread {

    final MoreFragmeng fragment;

    MoreFragmentThread(MoreFragmeng moreFragment) {
        super();
        this.fragment = moreFragment;
    }

    public void run() {
        this.fragment.prepareSharePicture();
    }
}
