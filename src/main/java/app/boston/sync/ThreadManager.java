/*
 * Keeps one process-wide pair of single-thread executors: one for fire-and-forget tasks and one
 * for tasks whose result the caller waits for. Each executor has one thread, so the tasks on it
 * run one at a time in submission order. shutdown cancels the latest futures, stops both executors
 * and drops the instance, so the next getInstance builds fresh executors.
 */
package app.boston.sync;

import android.util.Log;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import app.rf.link.CommandResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ThreadManager {
    private static ThreadManager instance = null;


    private ExecutorService asyncExecutor;
    private ExecutorService syncExecutor;

    /**
     * Only the latest future of each kind is kept; submitting again replaces it, so shutdown can
     * cancel only that one.
     */
    private Future asyncFuture;
    private Future<CommandResponse> syncFuture;

    /**
     * constructor
     */
    private ThreadManager() {
        // Both executors use this factory, so all their threads carry the same name.
        ThreadFactory skeletonThreadFactory = new ThreadFactoryBuilder().setNameFormat("ACME_NAPI_THREAD").build();
        asyncExecutor = Executors.newSingleThreadExecutor(skeletonThreadFactory);
        syncExecutor = Executors.newSingleThreadExecutor(skeletonThreadFactory);
    }

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }

        return instance;
    }

    public void shutdown() {
        if (syncFuture != null) {
            syncFuture.cancel(true);
            syncFuture = null;
        }
        if (asyncFuture != null) {
            asyncFuture.cancel(true);
            asyncFuture = null;
        }
        asyncExecutor.shutdown();
        syncExecutor.shutdown();
        instance = null;
    }

    public void submitAsync(Callable<Object> task) {
        Log.d("TAG_ACME_THREAD_IMPL", "Name = " + Thread.currentThread().getName() + " count = " + Thread.activeCount());
        this.asyncFuture = asyncExecutor.submit(task);
    }

    public CommandResponse runSync(Callable<CommandResponse> task) throws InterruptedException, ExecutionException {
        this.syncFuture = syncExecutor.submit(task);
        // Blocks the caller until the task ends; an exception thrown by the task comes back
        // wrapped in ExecutionException.
        return syncFuture.get();
    }

}
