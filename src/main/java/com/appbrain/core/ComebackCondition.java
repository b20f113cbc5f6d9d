/*
 * Filter for comeback interstitials that accepts only when the time spent stopped reaches the
 * event's minimum stopped time, and never less than 5000 ms; e.g. minimum 2000 with elapsed 4000
 * is rejected.
 */
package com.appbrain.core;

import protos.InterstitialEvent;

final class ComebackCondition implements InterstitialTrigger.InterstitialFilter {
  final ComebackTracker tracker;
  final long elapsed;

  ComebackCondition(ComebackTracker tracker, long elapsed) {
    this.tracker = tracker;
    this.elapsed = elapsed;
  }
  @Override
  public boolean accepts(InterstitialEvent reason) {
    long minStoppedTime = reason.getComebackSettings().getMinStoppedTime();
    if (elapsed < Math.max(minStoppedTime, 5000)) {
      return false;
    }
    return true;
  }
}
