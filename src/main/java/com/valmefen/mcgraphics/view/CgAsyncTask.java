/*
 * Runs onPreExecute synchronously in execute, then doInBackground on a shared worker pool, then
 * posts onPostExecute to the GL thread through the render context. A volatile cancel flag is
 * checked before the background work and again on the GL thread, so cancelling at any point
 * suppresses onPostExecute.
 */
package com.valmefen.mcgraphics.view;

import android.content.Context;

import com.valmefen.mcgraphics.RenderContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Background task for the GL side: onPreExecute runs on the calling (GL) thread, doInBackground on
 * a worker, and onPostExecute is posted back to the GL thread unless the task was cancelled.
 */
public abstract class CgAsyncTask {
    /**
     * Every task shares three daemon threads, so extra tasks wait in the pool's queue and the
     * workers do not keep the process alive.
     */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "CgAsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final RenderContext renderContext;
    /**
     * Written by cancel on one thread and read on the worker and GL threads, hence volatile.
     */
    private volatile boolean cancelled;
    private Future<?> future;

    protected CgAsyncTask(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    public final CgAsyncTask execute(final Object... params) {
        onPreExecute();
        future = WORKERS.submit(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                // A task cancelled before its worker starts skips the work but still posts, with a
                // null result, and the GL-side check then drops it.
                if (!cancelled) {
                    result = doInBackground(params);
                }
                final Object done = result;
                renderContext.postToGl(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because cancel may come after doInBackground has already
                        // finished.
                        if (!cancelled)
                            onPostExecute(done);
                    }
                });
            }
        });
        return this;
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    /**
     * Only the first call returns true; if it comes before execute, future is null, so only the
     * flag is set and a later execute still runs onPreExecute but neither of the other steps.
     */
    public final boolean cancel(boolean mayInterrupt) {
        if (cancelled)
            return false;
        cancelled = true;
        if (future != null)
            future.cancel(mayInterrupt);
        return true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    protected RenderContext getRenderContext() {
        return renderContext;
    }

    protected Context getContext() {
        return renderContext.getContext();
    }
}
