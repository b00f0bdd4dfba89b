/*
 * Click handler that finishes the held LauncherActivity, then ends the whole process through
 * System.exit(0).
 */
package com.zalbeza.rover.ui;

import android.view.View;

class LauncherExitListener implements View.OnClickListener
{

    final LauncherActivity launcher ;
    LauncherExitListener(LauncherActivity launcherActivity)
    {
        launcher = launcherActivity;
    }
    @Override
    public void onClick(View v)
    {
        launcher.finish();
        System.exit(0);
    }
}
