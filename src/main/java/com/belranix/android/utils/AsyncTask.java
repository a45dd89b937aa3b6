/*
 * Runs a subclass's doInBackground on a shared thread pool through a FutureTask, then hands
 * progress and the final result back through one static handler. executeOnExecutor moves status
 * from PENDING to RUNNING, calls onPreExecute and submits the future. The worker posts its own
 * result; done posts null only when the task was cancelled before it started. The handler then
 * calls finish, which picks onPostExecute or onCancelled and marks the task FINISHED.
 */
package com.belranix.android.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on a pool thread and delivers progress and the result through sHandler.
 * Each instance can be executed only once.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber =
                new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Holds at most 10 waiting tasks. Once the 5 core threads are busy and the queue is full, the
     * pool grows toward 128 threads. Past that point, execute throws RejectedExecutionException
     * under the default policy.
     */
    private static final BlockingQueue<Runnable> poolWorkQueue =
            new LinkedBlockingQueue<>(10);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, poolWorkQueue, threadFactory);

    /**
     * Built without an explicit Looper, so it binds to the thread that first loads this class.
     * Every onPostExecute, onCancelled and onProgressUpdate call runs on that thread.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;

    private volatile Status status = Status.PENDING;

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,

        /**
         * Indicates that the task is running.
         */
        RUNNING,

        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }

    /**
     * Set as soon as the worker starts. After that the worker posts the result itself, so done
     * posts only for a task cancelled before it ran, and no result is delivered twice.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker =
            new WorkerCallable<Params, Result>() {
                public Result call() {
                    taskInvoked.set(true);
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // Posts the result from the pool thread before returning it to the FutureTask.
                    // If doInBackground throws, nothing is posted and done rethrows the cause.
                    return postResult(doInBackground(params));
                }
            };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        protected void done() {
            try {
                // get does not block here because done runs after completion. A
                // CancellationException means cancel was called. If that happened before call
                // started, postResultIfNotCancelled delivers null to onCancelled. If it happened
                // later, taskInvoked is true and the worker's own post reaches onCancelled through
                // finish.
                Result result = get();
                postResultIfNotCancelled(result);
            } catch (InterruptedException e) {
                // An interrupt is only logged; no result message is posted from here.
                Log.w("AsyncTask", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                postResultIfNotCancelled(null);
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        t);
            }
        }
    };

    private void postResultIfNotCancelled(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = sHandler.obtainMessage(1, new AsyncTaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return status;
    }
    protected Result doInBackground(Params... params) {
        return null;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void onCancelled() {
    }

    /** Set by cancel, also once the work has finished, so a result not yet delivered goes to onCancelled. */
    private final AtomicBoolean cancelled = new AtomicBoolean();

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * With mayInterruptIfRunning true, a running doInBackground is interrupted. The flag also
     * suppresses any later publishProgress messages.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                       Params... params) {
        // Any status other than PENDING throws, so a second execute or executeOnExecutor call
        // never queues the task again.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Set before onPreExecute, so an execute call made from inside onPreExecute throws.
        status = Status.RUNNING;

        // Runs synchronously on the caller's thread, before any work is queued.
        onPreExecute();

        // params must be stored before the submit; the executor hand-off makes them visible to the
        // pool thread.
        worker.params = params;
        exec.execute(future);
        return this;
    }

    public final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            sHandler.obtainMessage(2,
                    new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // FINISHED is set only after the callback returns, so getStatus still reports RUNNING
        // inside onPostExecute or onCancelled.
        status = Status.FINISHED;
    }

    static class InternalHandler extends Handler {
        private InternalHandler() {
        }

        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            // what 2 carries the whole progress array, passed on as the varargs of
            // onProgressUpdate; any other what value is ignored.
            switch (msg.what) {
                case 1:
                    result.task.finish(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;

        private WorkerCallable() {
        }
    }

    static class AsyncTaskResult<Data> {
        final AsyncTask task;
        final Data[] data;

        AsyncTaskResult(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
