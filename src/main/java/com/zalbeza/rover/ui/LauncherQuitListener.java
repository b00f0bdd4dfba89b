/*
 * On click, finishes the LauncherActivity passed in and then stops the entire process with
 * System.exit(0).
 */
package com.zalbeza.rover.ui;

import android.view.View;

class LauncherQuitListener implements View.OnClickListener
{

    final LauncherActivity launcher;
    LauncherQuitListener(LauncherActivity launcherActivity)
    { launcher = launcherActivity; }
    @Override
    public void onClick(View v)
    {
        launcher.finish();
        System.exit(0);
    }



}
