/*
 * Wraps an AbstractDao so that insert, select and delete run off the caller's thread and return an
 * Async right away. All adapters share one single-thread executor, so database work from every DAO
 * runs one task at a time, in the order it was submitted. DbAsync resolves with the call's result
 * or rejects with an ApiException that wraps the thrown exception.
 */
package jp.co.cyberagent.base.db;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;

/**
 * Runs a DAO's work on one background thread, in the order asked, and hands the results on as
 * {@link Async}s; a database error rejects with code db.error.
 */
public class AsyncDaoAdapter<T extends Entity> {
    /**
     * Static, so it is shared by every adapter instance; work queues behind earlier work from any
     * DAO.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final AbstractDao<T, ?> mDao;

    public AsyncDaoAdapter(AbstractDao<T, ?> dao) {
        mDao = dao;
    }

    public Async<Long, ApiException> insert(final T entity) {
        return run(new Callable<Long>() {
            @Override
            public Long call() {
                return mDao.insert(entity);
            }
        });
    }

    public Async<List<T>, ApiException> select(final int limit) {
        return run(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                return mDao.select(limit);
            }
        });
    }

    public Async<Integer, ApiException> delete(final long id) {
        return run(new Callable<Integer>() {
            @Override
            public Integer call() {
                return mDao.delete(id);
            }
        });
    }

    private static <R> Async<R, ApiException> run(Callable<R> work) {
        // The Async is returned before the work runs, so callers attach their handlers to a step
        // that is still pending.
        DbAsync<R> async = new DbAsync<R>();
        EXECUTOR.execute(async.task(work));
        return async;
    }

    private static class DbAsync<R> extends Async<R, ApiException> {
        Runnable task(final Callable<R> work) {
            return new Runnable() {
                @Override
                public void run() {
                    try {
                        settle(work.call(), null);
                    } catch (Exception e) {
                        // Only Exception subclasses are caught; any of them, including a
                        // SQLException from insertOrThrow, becomes a rejection with code -1.
                        settle(null, new ApiException(-1, "db.error", "localhost", e));
                    }
                }
            };
        }
    }
}
