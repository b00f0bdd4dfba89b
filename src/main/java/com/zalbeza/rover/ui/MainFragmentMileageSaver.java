/*
 * Runnable that stores MainFragment's totalMileage as the total_mileage preference, commits it,
 * and reposts itself on the fragment's handler every 20 seconds.
 */
package com.zalbeza.rover.ui;

class MainFragmentMileageSaver implements Runnable
{

    final MainFragment fragment;
    MainFragmentMileageSaver(MainFragment mainFragment)
    {
        fragment = mainFragment;
    }

    @Override
    public void run()
    {
        fragment.prefsEditor.putFloat("total_mileage",
                fragment.totalMileage);
        fragment.prefsEditor.commit();
        fragment.handler.postDelayed(this, 20000L);
    }
}
