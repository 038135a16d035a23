package com.tornelor.android.data.widget.kikilalapackage;

import java.util.HashSet;
import java.util.Set;

/**
 * Waits for the plain worker threads (new Thread(Runnable), named "Thread-N") that the app starts
 * while a step runs, so that tests need no fixed sleeps.
 */
public class WorkerThreads {

    public static void runAndJoin(Runnable step) throws InterruptedException {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        step.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(20000);
            }
        }
    }
}
