/*
 * When the launcher animation finishes, has the activity record app info and then prepare storage,
 * in that order; start and repeat events do nothing.
 */
package com.zalbeza.rover.ui;

import android.view.animation.Animation;

class LauncherAnimationListener implements Animation.AnimationListener {
  final LauncherActivity activity;

  LauncherAnimationListener(LauncherActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    activity.recordAppInfo();
    activity.prepareStorage();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

}
