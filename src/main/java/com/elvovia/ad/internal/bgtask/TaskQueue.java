package com.elvovia.ad.internal.bgtask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs its tasks one at a time, in order, off the main thread.
public class TaskQueue {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
