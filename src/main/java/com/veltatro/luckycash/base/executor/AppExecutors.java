package com.veltatro.luckycash.base.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for the app's work off the main thread; tasks run in the order given.
 */
public class AppExecutors {

    private static final AppExecutors instance = new AppExecutors();

    private final Executor executor = Executors.newSingleThreadExecutor();

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
