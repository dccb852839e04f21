/*
 * Installs itself as the process-wide handler for uncaught exceptions once init is called. On a
 * crash it saves the error through CrashLogUtils, prints the trace, finishes all activities and
 * kills the process.
 */
package com.galvanix.ichat.util;

import android.app.Activity;

import com.galvanix.ichat.app.MChatApplication;

public class GlobalExceptionListener implements Thread.UncaughtExceptionHandler {
    Activity mcontext;
    private static GlobalExceptionListener INSTANCE = new GlobalExceptionListener();

    private GlobalExceptionListener() {
    }


    public static GlobalExceptionListener getInstance() {
        return INSTANCE;
    }

    public void init(Activity ctx) {
        mcontext = ctx;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashLogUtils.getInstace().saveErrorLogToFile(ex);
        ex.printStackTrace();
        MChatApplication.finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
