/*
 * Stand-in for Crashlytics crash reporting, which no registry here serves. It keeps what it is
 * given in memory instead of sending it anywhere.
 */
package com.crashlytics.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics {

    public static final List<String> LOGS = new CopyOnWriteArrayList<>();
    public static final List<Throwable> EXCEPTIONS = new CopyOnWriteArrayList<>();

    public static void log(String message) {
        LOGS.add(message);
    }

    public static void logException(Throwable throwable) {
        EXCEPTIONS.add(throwable);
    }
}
