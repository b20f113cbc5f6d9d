package com.appbrain.util;

/** The ad SDK's serial queue under its util-package name; post() is execute(). */
public class SerialWorker extends com.appbrain.common.SerialExecutor {
    public void post(Runnable task) {
        execute(task);
    }
}
