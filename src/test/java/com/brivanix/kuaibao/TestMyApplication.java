package com.brivanix.kuaibao;

/**
 * The app as the tests run it: MyApplication itself, except that its crash handler, which ends the
 * process with System.exit(0), would end the whole test JVM; an uncaught exception on a background
 * thread is printed instead.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
