/*
 * Builds executor services from a thread factory: zaa asks zac for a one-thread pool, and zac
 * creates a fixed-size pool whose idle threads expire.
 */
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class zas implements zaq {
    @Override
    public final ExecutorService zaa(ThreadFactory threadFactory, int i) {
        return zac(1, threadFactory, 1);
    }

    @Override
    public final ExecutorService zac(int i, ThreadFactory threadFactory, int i10) {
        // Core and maximum size are both i, and the queue is unbounded, so at most i threads run
        // and further tasks wait in the queue; i10 is not used.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(i, i, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        // Lets even core threads die after 60 idle seconds, so an unused pool keeps no threads
        // alive.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // Wrapped so callers cannot cast back to ThreadPoolExecutor and change the pool size.
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }

    zas(zar zarVar) {
    }
}
