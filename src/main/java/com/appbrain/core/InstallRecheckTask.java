/*
 * Deferred task that reports one package as installed to the install store when run.
 */
package com.appbrain.core;

import com.appbrain.common.InstallStore;

final class InstallRecheckTask implements Runnable {

  final String packageName;

  InstallRecheckTask(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public void run() {
    InstallStore.onPackageInstalled(packageName);
  }

}
