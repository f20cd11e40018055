package com.valtenor.sdk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>{@link BCOperation}s execute on separate threads. This class provides the Executor
 * on which the tasks run in parallel.</p>
 *
 */
abstract class BCExecutors {

    //Determine number of CPUS
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    //Core thread pool size
    private static final int corePoolSize = cpuCount + 1;

    //Maximum thread pool size
    private static final int maxPoolSize = cpuCount * 2 + 1;

    //Thread factory
    private static final ThreadFactory threadFactory = new ThreadFactory(){
        // Threads are numbered from 1 across the life of the process.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable r){
            return new Thread(r, "BCOperation #" + threadNumber.getAndIncrement());
        }
    };

    //queue for the thread pool
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);

    /**
     * For example, with 4 CPUs there are 5 core and 9 maximum threads. Extra threads start only
     * once the 128-slot queue is full, and after that further submissions are rejected with
     * RejectedExecutionException.
     */
    public static final Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1L, TimeUnit.SECONDS, workQueue, threadFactory);

}
